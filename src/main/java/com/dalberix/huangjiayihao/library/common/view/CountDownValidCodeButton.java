/*
 * Button that, once startCount is called, shows a countdown in its text and becomes clickable
 * again with a resend label when the count reaches zero. A Timer thread decrements the count every
 * interval and posts each value to a Handler, which updates the text and notifies the listener,
 * and stopCount cancels the timer. Duration, interval in seconds, text format and whether the
 * button stays enabled while counting come from XML attributes, defaulting to 90, one second, a
 * one-placeholder format and disabled.
 */
package com.dalberix.huangjiayihao.library.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalberix.huangjiayihao.library.common.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Button that counts down before a verification code can be sent again.
 */
public class CountDownValidCodeButton extends Button {

    public interface OnCountDownListener {
        void onCountDown(CountDownValidCodeButton button, int countDownTime);
    }

    private OnCountDownListener mOnCountDownListener;
    private boolean mEnabledOnCountingDown;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Built without an explicit Looper, so messages run on the thread that created the view,
     * normally the UI thread, where text changes are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick carries its own count, so a late one still sees its value.
            if (mOnCountDownListener != null) {
                mOnCountDownListener.onCountDown(CountDownValidCodeButton.this, msg.arg1);
            }
            // The listener still receives the final 0 before the countdown ends and the button is
            // re-enabled.
            if (msg.arg1 <= 0) {
                stopCount();
                setEnabled(true);
                setText("重新发送");
                return;
            }
            // The format takes exactly one argument; for example 89 gives "89秒后重新发送".
            setText(String.format(mStringFormat, msg.arg1));
        }
    };

    private String mStringFormat = "%s秒后重新发送";
    private int mCountDownTimeByUser = 90;
    /**
     * Decremented by the timer thread and reset from mCountDownTimeByUser on each start.
     */
    private int mCountDownTime = 90;
    private int mInterval = 1000;
    private int mIntervalByUser = 1000;

    public CountDownValidCodeButton(Context context) {
        super(context);
        init(null, 0);
    }

    public CountDownValidCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CountDownValidCodeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CountDownValidCodeButton, defStyle, 0);

        mCountDownTime = a.getInt(R.styleable.CountDownValidCodeButton_countDownTime, mCountDownTime);
        // Kept so that every startCount restarts from the configured length rather than whatever
        // the last run left.
        mCountDownTimeByUser = mCountDownTime;
        // The attribute is in seconds, so 2 becomes 2000 ms; when it is absent the interval is
        // 1000 ms.
        mInterval = a.getInt(R.styleable.CountDownValidCodeButton_countDownInterval, 1) * 1000;
        mIntervalByUser = mInterval;
        String stringFormat = a.getString(R.styleable.CountDownValidCodeButton_countDownStringFormat);
        if (!TextUtils.isEmpty(stringFormat)) {
            mStringFormat = stringFormat;
        }
        mEnabledOnCountingDown = a.getBoolean(R.styleable.CountDownValidCodeButton_enabledOnCountingDown, false);
        a.recycle();
    }

    public void startCount() {
        // Cancels any running countdown first, so a second call restarts the count instead of
        // running two timers.
        stopCount();
        mInterval = mIntervalByUser;
        mCountDownTime = mCountDownTimeByUser;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Pre-decrement: starting from 90, the first tick, which fires at once, sends 89,
                // and 0 arrives 89 intervals later.
                mHandler.obtainMessage(0, --mCountDownTime, 0).sendToTarget();
            }
        };
        mTimer = new Timer();
        setEnabled(mEnabledOnCountingDown);
        // No initial delay, then one run every mInterval milliseconds.
        mTimer.schedule(mTimerTask, 0, mInterval);
    }

    public void stopCount() {
        // A cancelled Timer cannot be scheduled again, which is why startCount always creates a
        // new one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.mOnCountDownListener = onCountDownListener;
    }

    public OnCountDownListener getOnCountDownListener() {
        return mOnCountDownListener;
    }
}
