/*
 * First step of password recovery: the driver enters a phone number, requests a code and submits
 * it for checking. The get-code button validates the number, then judgeRegOrNot asks the server to
 * generate a token for a "Driver" account and starts the button countdown only if the reply says
 * the number is registered. The next button sends the phone number and code for verification. When
 * the reply is the string "true", it opens ForgotPasswordStep2Activity with both values and closes
 * this screen.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.PhoneValidCode;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.view.CountDownValidCodeButton;

public class ForgotPasswordStep1Activity extends BaseActivity {

    private EditText regMobile, code;
    private String strMobile;
    private String strCode;
    private PhoneValidCode mValidCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        regMobile = (EditText) findViewById(R.id.driver_phone);
        code = (EditText) findViewById(R.id.valid_code);

        findView(R.id.get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strMobile = regMobile.getText().toString();
                // Empty and malformed numbers are caught locally before any request; the progress
                // dialog shown next is dismissed in judgeRegOrNot's callbacks.
                if (TextUtils.isEmpty(strMobile)) {
                    showMessage("手机号码不能为空！");

                } else if (!isMobileNO(strMobile)) {
                    showMessage("请输入正确的手机号码！");
                } else {
                    showProgressDialog("正在提交数据，请稍候...");
                    judgeRegOrNot(v);
                }
            }
        });

        findView(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                strCode = code.getText().toString();
                // The phone number is read from the field at click time, so a number edited after
                // the code was requested is the one that gets verified.
                if (TextUtils.isEmpty(strCode) || TextUtils.isEmpty(getTextViewText(R.id.driver_phone))) {
                    showMessage("手机号和验证码都不能为空");
                    return;
                }
                showProgressDialog("请稍候...");

                mYFHttpClient.verifyPhoneNumberToken(regMobile.getText().toString(), strCode, new YFAjaxCallBack<String>() {
                    @Override
                    public Class<?> getResultClass() {
                        return String.class;
                    }

                    @Override
                    public void onReceiveData(String data, String msg) {
                        cancelProgressDialog();
                        // The server answers with a string, so only the exact text "true" counts
                        // as success; any other value, null included, is treated as a wrong code.
                        if ("true".equals(data)) {
                            // Phone number and code are handed to the next step, and this screen
                            // finishes so it is not left behind in the back stack.
                            Intent intent = new Intent(getActivity(), ForgotPasswordStep2Activity.class);
                            intent.putExtra("phone", getTextViewText(R.id.driver_phone));
                            intent.putExtra("code", getTextViewText(R.id.valid_code));
                            startActivity(intent);
                            finish();
                        } else {
                            showToast("验证码错误");
                        }
                    }

                    @Override
                    public void onReceiveError(String data, String msg) {
                        cancelProgressDialog();
                        showToast("bad request");
                    }
                });

            }
        });


    }

    /**
     * The view is the clicked button; the countdown starts only when that view is a
     * CountDownValidCodeButton, and any other view just gets the token request.
     */
    private void judgeRegOrNot(final View view) {
        mYFHttpClient.generatePhoneNumberToken(getTextViewText(R.id.driver_phone), "Driver", new YFAjaxCallBack<PhoneValidCode>() {
            @Override
            public void onReceiveData(PhoneValidCode data, String msg) {
                cancelProgressDialog();
                // The reply is kept in mValidCode, and its isRegistered flag decides whether the
                // code flow continues.
                mValidCode = data;

                if (mValidCode.isRegistered) {
                    if (view instanceof CountDownValidCodeButton) {
                        ((CountDownValidCodeButton) view).startCount();
                    }

                } else {
                    showToast("该手机号还未注册，请先注册");
                }
            }

            @Override
            public Class<?> getResultClass() {
                return PhoneValidCode.class;
            }

            @Override
            public void onReceiveError(String data, String msg) {
                cancelProgressDialog();
                // On error the server message is shown with a prompt to request the code again.
                showToast(msg + "请重新获取");
            }
        });

    }
}
