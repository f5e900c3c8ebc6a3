/*
 * Signs a driver in or up by phone code, then routes them by the audit state of their application.
 * Tapping get_code requests a code, starts the button's countdown and keeps the returned
 * PhoneValidCode. startReg records which form to use and calls join, which needs both fields and a
 * fetched code. Numbers that are already registered go straight to outh, while new ones go through
 * reg first. outh stores the access token, then getShenHeInfo reads the driver record and opens
 * RegActivity, JoinToBeADesignatedDriverActivity or LoginActivity, or shows a waiting dialog.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ly.quickdev.library.utils.JsonUtils;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.AuthToken;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.bean.PhoneValidCode;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.view.CountDownValidCodeButton;

import microsoft.aspnet.signalr.client.http.java.JavaHttpConnection;

public class JoinToDriverActivity extends BaseActivity {

	private EditText code;
	private EditText regMobile; // 手机号
	private String strMobile;// 注册手机号
	private String strCode;// 验证码
	private PhoneValidCode mValidCode;
	/**
	 * startReg sets this before the request chain starts, and getShenHeInfo's callback reads it
	 * later. R.id.driver sets 0, which opens RegActivity; R.id.driver1 sets 1, which opens
	 * JoinToBeADesignatedDriverActivity.
	 */
	int JUDGE_DAIJIA_OR_NOT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_to_driver);
		regMobile = (EditText) findViewById(R.id.driver_phone);
		code = (EditText) findViewById(R.id.regcode);
		findView(R.id.get_code).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.get_code:
			strMobile = regMobile.getText().toString();
			if (TextUtils.isEmpty(strMobile)) {
				showMessage("手机号码不能为空！");
			} else if (!isMobileNO(strMobile)) {
				showMessage("请输入正确的手机号码！");
			} else {
				mYFHttpClient.generatePhoneNumberToken(
						getTextViewText(R.id.driver_phone), "Driver",
						new YFAjaxCallBack<PhoneValidCode>() {
							@Override
							public Class<?> getResultClass() {
								return PhoneValidCode.class;
							}

							@Override
							public void onReceiveError(String result,
									String msg) {
								showMessage(msg);
							}

							@Override
							public void onReceiveData(PhoneValidCode result,
									String msg) {
								// The countdown starts only after the server accepts the request,
								// so a failed request leaves the button usable. v is final so this
								// callback can reach it.
								if (v instanceof CountDownValidCodeButton) {
									((CountDownValidCodeButton) v).startCount();
								}
								mValidCode = result;
							}
						});
			}
			break;

		default:
			break;
		}
	}

	public void startReg(View v) {
		switch (v.getId()) {
		case R.id.driver:
			JUDGE_DAIJIA_OR_NOT = 0;
			join();
			break;
		case R.id.driver1:
			JUDGE_DAIJIA_OR_NOT = 1;
			join();
			break;

		default:
			break;
		}
	}

	private void join() {
		strCode = code.getText().toString();
		strMobile = regMobile.getText().toString();
		if (!TextUtils.isEmpty(strCode) && !TextUtils.isEmpty(strMobile)) {
			// The typed code is not compared with mValidCode here. mValidCode only has to exist,
			// and its isRegistered flag picks sign-in or registration.
			if (mValidCode == null) {
				showMessage("请先获取验证码");
				return;
			}
			if (mValidCode.isRegistered) {
				// Both paths clear the stored token first, so a token from an earlier session is
				// dropped before a new one is fetched.
				mYFHttpClient.setAuthToken(null);
				outh();
			} else {
				mYFHttpClient.setAuthToken(null);
				reg();
			}
		} else {
			showMessage("手机号和验证码都不能为空");
		}

	}

	private void getShenHeInfo() {
		mYFHttpClient
				.getCurrentDriverLoginInformations(new YFAjaxCallBack<DriverUserInfo>() {
					@Override
					public void onReceiveError(String result, String msg) {
						showToast("获取审核信息失败，请重试");
					}

					@Override
					public void onReceiveData(DriverUserInfo result, String msg) {
						// A missing driver record and a record without an audit status are handled
						// like Reject and WaitPapply: the form chosen by JUDGE_DAIJIA_OR_NOT opens
						// and this screen closes.
						if (result.getDriverInfo() == null) {
							if (JUDGE_DAIJIA_OR_NOT == 0) {
								startActivity(new Intent(getActivity(),
										RegActivity.class));
							} else {
								startActivity(new Intent(getActivity(),
										JoinToBeADesignatedDriverActivity.class));
							}
							finish();

						} else {
							if (result.getDriverInfo().getAuditStatus() == null) {
								if (JUDGE_DAIJIA_OR_NOT == 0) {
									startActivity(new Intent(getActivity(),
											RegActivity.class));
								} else {
									startActivity(new Intent(getActivity(),
											JoinToBeADesignatedDriverActivity.class));
								}
								finish();

							} else {
								switch (result.getDriverInfo().getAuditStatus()) {
								case WaitingAudit:// 待审核
									new AlertDialog.Builder(
											getActivity()).setTitle("提示")
											.setMessage("等待审核中").show();
									// Pending applications keep the user on this screen with both
									// inputs cleared. mValidCode is kept, so a code must be typed
									// again but need not be fetched again.
									regMobile.setText("");
									code.setText("");
									break;
								case Passed:// 审核通过
									startActivity(new Intent(getActivity(),
											LoginActivity.class));
									// A toast outlives this screen, which closes at once.
									showToast("审核已通过");
									finish();
									break;
								case Reject:// 驳回
									if (JUDGE_DAIJIA_OR_NOT == 0) {
										startActivity(new Intent(getActivity(),
												RegActivity.class));
									} else {
										startActivity(new Intent(getActivity(),
												JoinToBeADesignatedDriverActivity.class));
									}
									finish();
									break;
								case WaitPapply:
									if (JUDGE_DAIJIA_OR_NOT == 0) {
										startActivity(new Intent(getActivity(),
												RegActivity.class));
									} else {
										startActivity(new Intent(getActivity(),
												JoinToBeADesignatedDriverActivity.class));
									}
									finish();
									break;
								// Any other status does nothing and leaves the screen open without
								// feedback.
								default:
									break;
								}
							}
						}
					}

					@Override
					public Class<?> getResultClass() {
						return DriverUserInfo.class;
					}
				});
	}

	private void reg() {
		// The dialog opened here stays up through outh and is closed there, or here on failure.
		showProgressDialog("正在注册...");
		mYFHttpClient.registerByPhoneToken(
				getTextViewText(R.id.driver_phone),
				getTextViewText(R.id.regcode), "Driver", 0,
				new YFAjaxCallBack<PhoneValidCode>() {

					@Override
					public Class<?> getResultClass() {
						return PhoneValidCode.class;
					}

					@Override
					public void onReceiveData(PhoneValidCode result, String msg) {
						// The registration response replaces the code result, and outh then signs
						// in with the same phone and code.
						mValidCode = result;
						outh();
					}

					@Override
					public void onReceiveError(String result, String msg) {
						cancelProgressDialog();
						showToast("登录信息错误");
					}

				});
	}

	private void outh() {
		mYFHttpClient.outhByCode("http://server.example:13327/OAuth/Token",
				getTextViewText(R.id.driver_phone),
				getTextViewText(R.id.regcode), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AuthToken authToken = JsonUtils.parse(
								responseInfo.result, AuthToken.class);
						// The token goes both to the static JavaHttpConnection.token and to
						// mYFHttpClient. Both are set before getShenHeInfo, whose request comes
						// after sign-in.
						JavaHttpConnection.token = authToken.getAccess_token();
						mYFHttpClient.setAuthToken(authToken);
						getShenHeInfo();
						// The dialog closes as soon as the audit request is sent, not when its
						// answer arrives.
						cancelProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelProgressDialog();
						showToast("注册失败");

					}
				});
	}

}
