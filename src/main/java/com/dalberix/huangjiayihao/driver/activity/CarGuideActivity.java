/*
 * Displays the activity_car_guide layout and adds no behavior beyond BaseActivity; nothing here
 * reads input or calls the network.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.os.Bundle;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;

public class CarGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_guide);
    }
}
