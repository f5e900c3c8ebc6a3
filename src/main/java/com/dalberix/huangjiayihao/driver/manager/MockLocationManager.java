/*
 * Per-order singleton that, once started, runs a one-second loop on the main thread. Each tick
 * reads LocationManagerImpl's current location and passes it to every registered listener. When
 * there is no location yet, each listener instead gets the milliseconds since the last location or
 * since startTimer. getInstance keeps the instance while the order number matches; otherwise it
 * stops the old loop and builds a new instance. Nothing is published until startTimer runs, and
 * stopTimer ends the loop. This file never changes mDistance or mLowSpeedTime.
 */
package com.dalberix.huangjiayihao.driver.manager;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.service.UploadLocationService;
import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The tracker of one order's trip: publishes the driver's location once a second, or the time
 * without a fix (ms) when there is none. mDistance (km) and mLowSpeedTime are the trip figures.
 */
public class MockLocationManager {

    /**
     * Delay between ticks, in milliseconds.
     */
    private static final long INTERVAL = 1000;

    private static MockLocationManager sInstance;

    public double mDistance;
    public int mLowSpeedTime;

    private Context mContext;
    private String mOrderNo;
    /**
     * elapsedRealtime of the last tick that had a location, or of startTimer if no tick has had
     * one.
     */
    private long mLastFixTime;
    /**
     * Bound to the main looper, so ticks and listener calls run on the main thread whichever
     * thread calls startTimer.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Adding the same listener twice keeps one entry, and listeners are called in the order they
     * were added.
     */
    private Set<UploadLocationService.OnPublishLocationListener> mListeners = new LinkedHashSet<>();

    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            // The cast is needed because getInstance returns the LocationManager interface, which
            // has no getCurrentLocation.
            Location location = ((LocationManagerImpl) LocationManagerImpl.getInstance(mContext)).getCurrentLocation();
            long now = SystemClock.elapsedRealtime();
            if (location != null) {
                mLastFixTime = now;
            }
            // Iterating over a copy lets a listener add or remove listeners inside its callback
            // without a ConcurrentModificationException.
            for (UploadLocationService.OnPublishLocationListener listener : new ArrayList<>(mListeners)) {
                if (location != null) {
                    listener.onPublishLocation(location);
                } else {
                    // LocationManagerImpl never clears a stored location, so this branch only runs
                    // before the first location arrives. Example: startTimer at 10000 ms and no
                    // location by the tick at 13000 ms reports 3000.
                    listener.onPublishGpsLostTime(now - mLastFixTime);
                }
            }
            // Each tick schedules the next one, so removing the pending callback ends the loop.
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    private MockLocationManager(Context context, OrderOnGoing.Order order) {
        // Uses the application context so the long-lived singleton does not hold an activity.
        mContext = context.getApplicationContext();
        mOrderNo = order.getOrderNo();
    }

    public static synchronized MockLocationManager getInstance(Context context, OrderOnGoing.Order order) {
        // TextUtils.equals treats two null order numbers as equal.
        if (sInstance == null || !TextUtils.equals(sInstance.mOrderNo, order.getOrderNo())) {
            if (sInstance != null) {
                // The old loop is stopped so that two loops never tick at once. Its listeners are
                // dropped along with the old instance.
                sInstance.stopTimer();
            }
            sInstance = new MockLocationManager(context, order);
        }
        return sInstance;
    }

    public void startTimer() {
        // Removing any pending tick first means repeated startTimer calls still leave only one
        // loop.
        mHandler.removeCallbacks(mPublishRunnable);
        // Resets the starting point that the lost-location time is measured from.
        mLastFixTime = SystemClock.elapsedRealtime();
        // post runs the first tick right away instead of after INTERVAL.
        mHandler.post(mPublishRunnable);
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mPublishRunnable);
    }

    public void addOnPublishLocationListener(UploadLocationService.OnPublishLocationListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPublishLocationListener(UploadLocationService.OnPublishLocationListener listener) {
        mListeners.remove(listener);
    }
}
