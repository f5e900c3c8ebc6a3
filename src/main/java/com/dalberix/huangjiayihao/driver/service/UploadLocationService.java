/*
 * Relays location updates from a MockLocationManager to registered listeners and keeps one ongoing
 * notification per order showing distance and low-speed time. Clients bind, reach the service
 * through LocationBinder.getService, then call startListen with an order. startListen obtains the
 * manager and starts its timer, and it must run before any listener is added or removed. Each add
 * or remove updates both the local listener set and the manager. showOrderNotification registers a
 * NotificationLocationListener, which posts the notification and refreshes it whenever a location
 * is published. cancelOrderNotification removes that notification and unregisters its listener.
 */
package com.dalberix.huangjiayihao.driver.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.activity.ServingActivity;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.manager.MockLocationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class UploadLocationService extends Service {
    /**
     * Null until startListen runs.
     */
    MockLocationManager mockLocationManager;
    private LocationBinder mBinder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created lazily and returned for every bind.
        if (mBinder == null) {
            mBinder = new LocationBinder();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here, so listeners can only be added once the service exists.
        mListeners = new HashSet<>();
    }

    public class LocationBinder extends Binder {
        public UploadLocationService getService() {
            return UploadLocationService.this;
        }
    }


    /**
     * Mirrors the listeners passed to the manager; as a HashSet, it ignores adding the same
     * listener twice.
     */
    private Set<OnPublishLocationListener> mListeners;

    public void addOnPublishLocationListener(OnPublishLocationListener locationListener) {
        mListeners.add(locationListener);
        mockLocationManager.addOnPublishLocationListener(locationListener);
    }

    public void removeOnPublishLocationListener(OnPublishLocationListener locationListener) {
        mListeners.remove(locationListener);
        mockLocationManager.removeOnPublishLocationListener(locationListener);
    }

    public void startListen(OrderOnGoing.Order order) {
        // Fetched anew for the given order on every call, so a later call can switch the manager
        // that add and remove use.
        mockLocationManager = MockLocationManager.getInstance(getApplicationContext(), order);
        mockLocationManager.startTimer();
    }

    /**
     * Keeps the listener shown for each order number. A repeat showOrderNotification first
     * cancels the one shown before.
     */
    private HashMap<String, OnPublishLocationListener> mMaps = new HashMap<>();

    public void showOrderNotification(OrderOnGoing.Order order) {
        cancelOrderNotification(order);
        NotificationLocationListener notificationLocationListener = new NotificationLocationListener(this, order);
        addOnPublishLocationListener(notificationLocationListener);
        // Keyed by order number, so the lookup in cancelOrderNotification finds the listener
        // again.
        mMaps.put(order.getOrderNo(), notificationLocationListener);
    }

    public void cancelOrderNotification(OrderOnGoing.Order order) {
        // Only NotificationLocationListener instances are put in mMaps, so the cast holds.
        NotificationLocationListener notificationLocationListener = (NotificationLocationListener) mMaps.get(order.getOrderNo());
        if (notificationLocationListener != null) {
            notificationLocationListener.cancel();
            removeOnPublishLocationListener(notificationLocationListener);
            mMaps.remove(order.getOrderNo());
        }
    }


    public interface OnPublishLocationListener {
        void onPublishLocation(Location bdLocation);

        void onPublishGpsLostTime(long gpsLostTime);
    }


    /**
     * Owns one notification for one order and refreshes its text from the manager on each
     * published location.
     */
    static class NotificationLocationListener implements OnPublishLocationListener {
        NotificationManagerCompat notificationManagerCompat;
        NotificationCompat.Builder builder;
        MockLocationManager manager;
        private OrderOnGoing.Order mOrder;
        private Context mContext;

        NotificationLocationListener(Context context, OrderOnGoing.Order order) {
            mOrder = order;
            mContext = context;
            notificationManagerCompat = NotificationManagerCompat.from(context);

            builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(false);
            builder.setContentTitle("订单服务中");
            // Obtained for the same order, so the text reads that manager's mDistance and
            // mLowSpeedTime.
            manager = MockLocationManager.getInstance(context.getApplicationContext(), order);
            builder.setContentText("展开查看详情");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // mDistance is in kilometres, mLowSpeedTime in seconds.
            bigTextStyle.bigText("订单号：" + mOrder.getOrderNo() + "\n当前行驶距离：" + manager.mDistance + "公里" + "\n低速时间：" + manager.mLowSpeedTime + "秒");
            builder.setStyle(bigTextStyle);
            // The order number's hash as request code gives each order its own PendingIntent, so
            // tapping a notification opens ServingActivity with that order.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mOrder.getOrderNo().hashCode(), new Intent(mContext, ServingActivity.class).putExtra("data", mOrder), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            // Ongoing notifications cannot be swiped away; only cancel removes this one.
            builder.setOngoing(true);
            // The order number as tag plus id 300 identifies the notification. The same pair lets
            // onPublishLocation update it in place and cancel remove it.
            notificationManagerCompat.notify(mOrder.getOrderNo(), 300, builder.build());
        }

        @Override
        public void onPublishLocation(Location bdLocation) {
            // The location argument is not read; the text is rebuilt from the manager's current
            // totals.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            builder.setContentText("展开查看详情");
            bigTextStyle.bigText("订单号：" + mOrder.getOrderNo() + "\n当前行驶距离：" + manager.mDistance + "公里" + "\n低速时间：" + manager.mLowSpeedTime + "秒");
            builder.setStyle(bigTextStyle);
            notificationManagerCompat.notify(mOrder.getOrderNo(), 300, builder.build());
        }

        @Override
        public void onPublishGpsLostTime(long gpsLostTime) {

        }

        public void cancel() {
            // Cancels by the same tag and id pair used to post it.
            notificationManagerCompat.cancel(mOrder.getOrderNo(), 300);
        }
    }

}
