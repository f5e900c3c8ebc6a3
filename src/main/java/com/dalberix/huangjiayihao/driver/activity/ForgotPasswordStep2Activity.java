/*
 * Reads a new password, checks it with isPassword, and sends it with the phone number and code
 * from the launching Intent to changePasswordByPhoneToken. On a true result it clears the task,
 * opens the login screen and closes itself; on a server error it shows a toast with the server's
 * message.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;

public class ForgotPasswordStep2Activity extends BaseActivity {
	private EditText newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password_step2);
		newPwd = (EditText) findViewById(R.id.newPwd);
		findView(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String newPWD = newPwd.getText().toString();
				if (!isPassword(newPWD)) {
					showMessage("请输入6-16位的新密码");
				} else {
					// The "phone" and "code" extras are read at click time, so the screen that
					// starts this one must put both in its Intent.
					mYFHttpClient.changePasswordByPhoneToken(getIntent()
							.getStringExtra("phone"), getIntent()
							.getStringExtra("code"), newPWD,
							new YFAjaxCallBack<Object>() {

								@Override
								public Class<?> getResultClass() {
									return Object.class;
								}

								@Override
								public void onReceiveData(Object result,
										String msg) {
									// This compares references: Boolean.valueOf(true) is the
									// shared Boolean.TRUE instance, so only that instance counts
									// as success. Any other result leaves the screen open without
									// a message.
									if (result == Boolean.valueOf(true)) {
										showMessage("密码修改成功");
										startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_CLEAR_TASK));
										finish();
									}
								}
								
								@Override
								public void onReceiveError(String result,
										String msg) {
									showToast("修改失败，" + msg);
								}

							});
				}
			}
		});
	}

}
