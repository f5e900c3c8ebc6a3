package com.dalberix.huangjiayihao.library.common.activity;

import android.os.Bundle;

import com.dalberix.huangjiayihao.library.common.R;

/**
 * Shows why the passenger cancelled the order (the "reason" extra).
 */
public class CancelReasonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_reason);
        setTextViewText(R.id.text, getIntent().getStringExtra("reason"));
    }
}
