/*
 * Reminder screen for a pending reservation. It puts the "msg" extra into a fixed sentence and
 * closes when the submit button is tapped. It extends AppCompatActivity directly, so it has none
 * of BaseActivity's helpers.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.R;

/**
 * Reservation reminder shown over the current screen; "msg" is the reservation time.
 */
public class TransparentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the text view is looked up. A missing "msg" extra would
        // put the word null into the sentence.
        setContentView(R.layout.activity_transparent);
        ((TextView) findViewById(R.id.text)).setText("您在" + getIntent().getStringExtra("msg") + "有条待上车的预约单");
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping submit only closes this screen.
                finish();
            }
        });
    }
}
