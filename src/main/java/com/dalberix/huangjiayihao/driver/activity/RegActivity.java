/*
 * Hosts driver registration by placing the first-step fragment in the content container. After a
 * recreation it skips that step, so the fragment the system restores is kept rather than replaced.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.fragment.RegStep1Fragment;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;

public class RegActivity extends BaseActivity {

    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new RegStep1Fragment()).commit();
        }
    }
}
