/*
 * Lets the driver share an invitation in three ways: by SMS link, to a WeChat chat, or to WeChat
 * moments. Each way is keyed to the driver's phone number from DriverInfoManager. The two WeChat
 * buttons use the phone number read once in onCreate, while the SMS button reads it again on every
 * tap. All three share calls pass the logo drawable or the flag true in the same way.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.os.Bundle;
import android.view.View;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.driver.payutils.WeChatContant;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.manager.ShareManager;

public class RecommendDriverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_driver);
        final String phone = DriverInfoManager.getInstance(this).getDriverUserInfo().getDriverInfo().getPhoneNumber();
        findView(R.id.sms_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareManager.shareInviteUrl(getActivity(),
                        DriverInfoManager.getInstance(getActivity()).getDriverUserInfo()
                                .getDriverInfo().getPhoneNumber(), true);
            }
        });
        // scene 0: WeChat chat session
        findView(R.id.weixin_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareManager.shareToWechat(getActivity(), 0, WeChatContant.APP_ID, R.drawable.pic_logo1, phone, true);
            }
        });
        // scene 1: WeChat moments
        findView(R.id.weixin_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareManager.shareToWechat(getActivity(), 1, WeChatContant.APP_ID, R.drawable.pic_logo1, phone, true);
            }
        });
    }
}
