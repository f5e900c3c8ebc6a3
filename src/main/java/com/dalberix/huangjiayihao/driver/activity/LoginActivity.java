/*
 * Runs the driver login screen. It checks the typed phone number and password, then asks the
 * server for an OAuth token by password. It saves the token, the refresh token, the username and a
 * computed expiry time in the "config" preferences. It then fetches the current driver's profile.
 * The profile request runs only after the token has been set on mYFHttpClient, and only its
 * success stores the profile, starts location tracking, opens MainActivity3 and closes this
 * screen.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ly.quickdev.library.utils.JsonUtils;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.AuthToken;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.service.LocationProviderService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import microsoft.aspnet.signalr.client.http.java.JavaHttpConnection;

public class LoginActivity extends BaseActivity {

    private EditText mEditTextuserId, mEditTextPassword;

    private DriverInfoManager driverInfoManager;
    /**
     * Hold the phone number and password as read by the most recent login() call.
     */
    String mStringUserID, mStringPWD;
    /**
     * Token parsed from the most recent successful token reply; stays null until then.
     */
    private AuthToken authToken;
    /**
     * The "config" preferences, shared by getAuthToken and savePass.
     */
    private SharedPreferences sharedPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mEditTextuserId = (EditText) findView(R.id.input_userId);
        mEditTextPassword = (EditText) findView(R.id.password);

        driverInfoManager = DriverInfoManager.getInstance(this);
        sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Read once here; it is used below only after the same getter is checked for non-null.
        DriverUserInfo.DriverInfo driverInfo = driverInfoManager.getDriverUserInfo().getDriverInfo();
        findView(R.id.join).setOnClickListener(this);
        findView(R.id.login).setOnClickListener(this);
        findView(R.id.forgot_pass).setOnClickListener(this);

        // Leaves DISPLAY_SHOW_TITLE out of the options, so the bar shows the logo instead of a
        // title.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setLogo(R.drawable.title);
        setTextViewText(R.id.version, "V" + getVersionName());
        //有用户信息 初始化视图
        if (driverInfoManager.getDriverUserInfo().getDriverInfo() != null) {
            mEditTextuserId.setText(driverInfo.getPhoneNumber());
        }

        sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forgot_pass:
                startActivity(new Intent(getActivity(), ForgotPasswordStep1Activity.class));
                break;
            case R.id.login:
                login();
                break;
            //点击 加盟司机
            case R.id.join:
                startActivity(new Intent(getActivity(), JoinToDriverActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and the first failure shows its message and stops. For example, an
     * empty password reports the empty-field message before any format check runs. Only input that
     * passes all three checks shows the dialog and sends a request.
     */
    private void login() {
        mStringUserID = mEditTextuserId.getText().toString();
        mStringPWD = mEditTextPassword.getText().toString();
        if (TextUtils.isEmpty(mStringUserID) || TextUtils.isEmpty(mStringPWD)) {
            showMessage("帐号和密码都不能为空");
        } else if (!isMobileNO(mStringUserID)) {
            showMessage("请输入正确的手机号！");
        } else if (!isPassword(mEditTextPassword.getText().toString())) {
            showMessage("请输入6-16位字母或数字的密码！");
        } else {
            showProgressDialog("正在登陆...");
            getAuthToken(mStringUserID, mStringPWD);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void getAuthToken(final String username, final String password) {
        mYFHttpClient.outhByPassword("http://api.example:13327/OAuth/Token", username, password,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        //这是获取token验证的地方
                        authToken = JsonUtils.parse(responseInfo.result, AuthToken.class);
                        // Gives the new access token both to SignalR's static
                        // JavaHttpConnection.token and to mYFHttpClient, so both hold the same
                        // value.
                        JavaHttpConnection.token = authToken.getAccess_token();
                        mYFHttpClient.setAuthToken(authToken);
                        final Date now = new Date();
                        // Expiry is now plus expires_in seconds. For example, a token issued at
                        // 10:00:00 with expires_in 3600 is stored under "curTime" as 11:00:00 of
                        // the same day.
                        final Date expireTime = addSeconds(now, authToken.getExpires_in());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        //获取共享参数编辑器
                        final SharedPreferences.Editor editor = sharedPre.edit();
                        editor.putString("curTime", sdf.format(expireTime));
                        // 存入数据、获取临时令牌、刷新令牌（密码不存）
                        editor.putString("username", username);
                        editor.putString("authToken", authToken.getAccess_token());
                        editor.putString("refreshToken", authToken.getRefresh_token());
                        // commit() writes synchronously, so the token and username are saved
                        // before the profile request starts.
                        editor.commit();//提交数据
                        loadDriverInfo();
                        cancelProgressDialog();
                    }

                    //这里是获取token失败的方法
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed token request stores nothing and only reports the error and
                        // closes the dialog.
                        showToast("连接失败");
                        cancelProgressDialog();
                    }
                });
    }

    /**
     * Calendar.add carries overflow into larger fields, so 90 seconds added to 23:59:00 gives
     * 00:00:30 of the next day. A negative value moves the time back.
     */
    public Date addSeconds(Date time, int seconds) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        c.add(Calendar.SECOND, seconds);
        return c.getTime();
    }

    /**
     * The request runs with the token that getAuthToken has just placed on mYFHttpClient.
     */
    private void loadDriverInfo() {
        mYFHttpClient.getCurrentDriverLoginInformations(new YFAjaxCallBack<DriverUserInfo>() {

            @Override
            public Class<?> getResultClass() {
                // Tells the callback which type to parse the reply into before onReceiveData is
                // called.
                return DriverUserInfo.class;
            }

            @Override
            public void onReceiveData(DriverUserInfo data, String msg) {
                showMessage("登录成功！");
                driverInfoManager.setDriverUserInfo(data);
                startService(new Intent(getActivity(), LocationProviderService.class));
                startActivity(new Intent(getActivity(), MainActivity3.class));
                cancelProgressDialog();
                // Finishing removes the login screen, so Back from MainActivity3 does not return
                // to it.
                finish();
            }

            @Override
            public void onReceiveError(String errorCode, String errorMsg) {
                // On error the saved token stays in preferences, but the stored driver info is
                // left unchanged and the screen stays open.
                showToast("连接失败");
                cancelProgressDialog();
            }
        });
    }

    @Override
    protected boolean showHomeAsUp() {
        // Returns false for the base activity's home-as-up option on this screen.
        return false;
    }

    //存储用户名和密码
    public void savePass(String username, String pwd) {
        //获取编辑器
        SharedPreferences.Editor editor = sharedPre.edit();
        // Uses the same "username" key as getAuthToken, so whichever of the two writes last wins.
        editor.putString("username", username);
        editor.putString("password", pwd);
        editor.commit();
    }
}
