/*
 * Chooses the first screen after launch. A client that already holds a token goes straight to
 * MainActivity3; otherwise a saved "curTime" string is compared with now, and if it is still in
 * the future the saved refresh token is exchanged for a new token, the driver profile is loaded
 * and the location service started before MainActivity3 opens. Every other outcome, such as no
 * saved time, a past or unparsable time, or a failed refresh or profile load, opens LoginActivity.
 * Each navigation is posted through mHandler with a one-second delay and finishes this activity.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ly.quickdev.library.utils.JsonUtils;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.AuthToken;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.service.LocationProviderService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import microsoft.aspnet.signalr.client.http.java.JavaHttpConnection;

public class SplashActivity extends BaseActivity {

    private DriverInfoManager driverInfoManager;
    private SharedPreferences sharedPre;
    private AuthToken authToken;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "config" preferences supply curTime and refreshToken and receive the refreshed token
        // values.
        sharedPre = getSharedPreferences("config", MODE_PRIVATE);

        driverInfoManager = DriverInfoManager.getInstance(this);
        // The same pattern parses curTime and formats now, so both sides of the comparison have
        // whole-second precision.
        final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // A token already held by the HTTP client skips every other check.
        if (mYFHttpClient.getAuthToken() != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getActivity(), MainActivity3.class));
                    SplashActivity.this.finish();
                }
            }, 1000);
            return;
        }

        // An empty or missing curTime means no saved expiry, so the driver must log in.
        if (TextUtils.isEmpty(sharedPre.getString("curTime", ""))) {//判断token过期时间
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    SplashActivity.this.finish();
                }
            }, 1000);
        }else {
            try {
                Date tokenTime=sdf.parse(sharedPre.getString("curTime", ""));
                // Formatting now and parsing it back drops the milliseconds; a curTime equal to
                // the current second is not "before", so it counts as expired and leads to login.
                Date now=sdf.parse(sdf.format(new Date()));
                if (now.before(tokenTime)) {//现在时间在token过期时间之前
                    refreshToken();
                }else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            SplashActivity.this.finish();
                        }
                    }, 1000);
                }
            } catch (ParseException e) {
                // A curTime not in yyyy-MM-dd HH:mm:ss form is treated like an expired one.
                e.printStackTrace();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        SplashActivity.this.finish();
                    }
                }, 1000);
            }

        }


    }
    /**
     * Posts the saved refresh token; on success the new access token is installed on both the
     * SignalR connection and the HTTP client, saved with its lifetime and new refresh token, and
     * only then is the driver profile requested.
     */
    private void refreshToken(){
        mYFHttpClient.refreshAuth("http://api.example:13327/OAuth/Token", sharedPre.getString("refreshToken", ""), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                authToken = JsonUtils.parse(responseInfo.result, AuthToken.class);
                JavaHttpConnection.token = authToken.getAccess_token();
                mYFHttpClient.setAuthToken(authToken);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putLong("expire_in", authToken.getExpires_in());
                editor.putString("authToken", authToken.getAccess_token());
                editor.putString("refreshToken", authToken.getRefresh_token());
                // commit writes synchronously, so the stored values are in place before
                // loadDriverInfo runs; curTime itself is not rewritten here.
                editor.commit();
                loadDriverInfo();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        SplashActivity.this.finish();
                    }
                }, 1000);
            }
        });
    }

    /**
     * On success the profile is cached in DriverInfoManager, where ServingActivity later reads the
     * driver type, then LocationProviderService starts and MainActivity3 opens after the delay;
     * any error falls back to login.
     */
    private void loadDriverInfo() {
        mYFHttpClient.getCurrentDriverLoginInformations(new YFAjaxCallBack<DriverUserInfo>() {
            @Override
            public Class<?> getResultClass() {
                return DriverUserInfo.class;
            }

            @Override
            public void onReceiveData(DriverUserInfo data, String msg) {
                driverInfoManager.setDriverUserInfo(data);
                    startService(new Intent(getActivity(), LocationProviderService.class));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getActivity(), MainActivity3.class));
                            SplashActivity.this.finish();
                        }
                    }, 1000);
            }

            @Override
            public void onReceiveError(String data, String msg) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        SplashActivity.this.finish();
                    }
                }, 1000);
            }
        });
    }

    public static void directToMain(Context context) {
    }

}
