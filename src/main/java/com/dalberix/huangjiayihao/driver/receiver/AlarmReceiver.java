/*
 * Handles the reservation alarm broadcast that AlarmService schedules, reminding the driver of an
 * upcoming pickup. It reads the order from the "orderInfo" extra and does nothing when the order
 * is cancelled, serving or ended but unpaid. For any other status and the ALARM_ACTION action, it
 * builds the reminder text from the time string in "msg". If isBackground says the app is not in
 * the foreground, it posts a notification that opens MainActivity3. Otherwise it starts
 * TransparentActivity with the same time string.
 */
package com.dalberix.huangjiayihao.driver.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.TransparentActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    /**
     * Set again on every broadcast, since a receiver instance is not reused between broadcasts.
     */
    private NotificationManager mgr = null;
    private OrderOnGoing.Order mOrder;

    @Override
    public void onReceive(Context context, Intent intent) {
        mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mOrder = intent.getParcelableExtra("orderInfo");

        // The statuses listed here need no reminder; every other status falls to the default
        // branch.
        switch (mOrder.getOrderStatus()) {
            case CustomerRobbedCancel:
            case DriverCancel:
            case Serving:
            case ServiceEndUnpaid:
                break;
            default:
                String action = intent.getAction();

                // Only broadcasts carrying ALARM_ACTION produce a reminder; any other action is
                // ignored.
                if (AppContext.ALARM_ACTION.equals(action)) {
                    String reservationStr = intent.getStringExtra("msg");
                    String content = "您在"+reservationStr+"有条待上车的预约单";
                    //判断应用是否在后台
                    if (isBackground(context)) {
                        // The new-task flag is needed because the intent starts from a receiver
                        // context, not an activity.
                        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity3.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification myNotify = new Notification.Builder(context).setSmallIcon(R.drawable.pic_logo1).setContentTitle("煌家一号").setContentText(content).setContentIntent(pi).build();
                        // Auto-cancel removes the notification once the driver taps it.
                        myNotify.flags |= Notification.FLAG_AUTO_CANCEL;
                        // The fixed id 0 makes a newer reminder replace one still shown instead of
                        // stacking.
                        mgr.notify(0, myNotify);
                    } else {
                        // In the foreground, the reminder is shown by an activity instead of a
                        // notification; the new-task flag is needed for the same reason as above.
                        context.startActivity(new Intent(context, TransparentActivity.class).putExtra("msg", reservationStr).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                break;
        }
    }


    /**
     * Returns true when this app's process is listed below IMPORTANCE_FOREGROUND, so visible,
     * service and cached levels count as background. A process missing from the list gives false.
     */
    public static boolean isBackground(Context context) {
        boolean bool = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    bool = true;
                } else {
                    bool = false;
                }
                // Only the first process whose name matches the package is checked.
                break;
            }
        }
        return bool;
    }
}
