/*
 * Settings screen with two rows, personal info and change password. onCreate routes both rows'
 * clicks to this activity, and onClick starts the matching screen according to the view id.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;

/**
 * More > 设置: opens personal info and change password.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Passing this works because BaseActivity implements View.OnClickListener.
        findView(R.id.personal_info).setOnClickListener(this);
        findView(R.id.change_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any other id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.personal_info:
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                break;
            case R.id.change_password:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
        }
    }
}
