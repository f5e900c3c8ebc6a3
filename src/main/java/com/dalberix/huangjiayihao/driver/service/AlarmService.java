/*
 * Schedules the pickup reminder for a reservation order. onStartCommand stores the reminder time
 * string, the trigger time and the order from the intent, then requests the order's current
 * detail. When that detail arrives, the callback replaces the stored order with it, builds a
 * broadcast PendingIntent to AlarmReceiver carrying the time string and the fresh order, and sets
 * a wake-up alarm. Because of this order, the alarm exists only after a successful detail
 * response. onDestroy cancels the alarm.
 */
package com.dalberix.huangjiayihao.driver.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.receiver.AlarmReceiver;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClient;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

public class AlarmService extends Service {
    protected AlarmManager mAlarmManager;
    protected PendingIntent mUploadIntent;
    private String reservationStr = "";
    private OrderOnGoing.Order mOrder;
    /**
     * Passed straight to AlarmManager.set as the RTC_WAKEUP trigger, so it is an absolute
     * wall-clock time in milliseconds. It defaults to 0 when the extra is missing.
     */
    private long timeDifference;
    public YFHttpClient mYFHttpClient;

    public AlarmService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mYFHttpClient = YFHttpClientImpl.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of the sticky service brings no intent; the alarm already set stays.
        if (intent == null) {
            return START_STICKY;
        }
        reservationStr = intent.getStringExtra("alarmTime");
        timeDifference = intent.getLongExtra("timeDifference", 0);
        mOrder = intent.getParcelableExtra("orderInfo");

        // The detail request answers later through its callback, which sets the alarm.
        getOrderCurrentDetail(mOrder.getOrderNo());

        // The default Service result is START_STICKY, which matches the null-intent branch above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void getOrderCurrentDetail(final String orderNo) {
        mYFHttpClient.getDrivingOrderDetail(orderNo, new YFAjaxCallBack<OrderOnGoing.Order>() {
            @Override
            public Class<?> getResultClass() {
                return OrderOnGoing.Order.class;
            }

            @Override
            public void onReceiveData(OrderOnGoing.Order data, String msg) {
                mOrder=data;
                mUploadIntent = onCreatePendingIntent();
                // Setting an alarm with an equal PendingIntent replaces the earlier alarm, so only
                // the latest reservation is pending.
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeDifference, mUploadIntent);
            }

            // On error no alarm is set, so no reminder fires for this start.
            @Override
            public void onReceiveError(String data, String msg) {

            }
        });
    }


    public PendingIntent onCreatePendingIntent() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(AppContext.ALARM_ACTION);
        intent.putExtra("msg", reservationStr);
        intent.putExtra("orderInfo", mOrder);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with the latest time and order.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending reminder, so stopping the service also drops the scheduled alarm.
        mAlarmManager.cancel(mUploadIntent);
    }
}
