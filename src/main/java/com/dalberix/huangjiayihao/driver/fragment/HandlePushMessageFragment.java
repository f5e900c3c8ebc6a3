/*
 * A fragment with no view that reacts to push broadcasts and keeps the host's order list current.
 * onCreate registers a receiver for PushMessageService.PUSH_ACTION, builds a Handler and starts a
 * Timer that posts message 1 every minute, and onDestroy unregisters and cancels them. The
 * receiver parses each broadcast into a PushMessage and acts by PushType: it may post a
 * notification, fetch order detail to speak it or notify a cancel, or switch the host's tab and
 * reload its orders. The host must be MainActivity3, because onAttach casts to it and later code
 * uses its rb1, rb3, mAdapter and mOrders fields.
 */
package com.dalberix.huangjiayihao.driver.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.ly.quickdev.library.utils.JsonUtils;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.OrderDetailActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.utils.SpeechUtil;
import com.dalberix.huangjiayihao.library.common.bean.DriverOrderType;
import com.dalberix.huangjiayihao.library.common.fragment.BaseFragment;
import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.service.PushMessageService;

import java.util.Timer;
import java.util.TimerTask;

public class HandlePushMessageFragment extends BaseFragment {
    private LocationManagerImpl mLocationManager;
    /**
     * Set in onCreate, and both notification paths post through it.
     */
    NotificationManager mgr=null;
    MainActivity3 mMainActivity;
    android.os.Handler mHandler;
    PushMessageReceiver mReceiver;
   /**
    * Set by the receiver from the title of a type 110 or 111 push, then handed to getOrderInfo
    * within the same broadcast.
    */
   String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means no view; the fragment lives only for its lifecycle hooks and
        // receiver.
        return null;
    }

    Timer timer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any activity other than MainActivity3 throws ClassCastException here.
        mMainActivity = (MainActivity3) context;
        mLocationManager = (LocationManagerImpl) LocationManagerImpl.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpeechUtil.create().init(getContext());
        mgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mReceiver = new PushMessageReceiver();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().registerReceiver(mReceiver, new IntentFilter(PushMessageService.PUSH_ACTION));

        // Created in onCreate, so it handles messages on the main thread; the Timer thread posts
        // here so that view work stays off the background thread.
        mHandler = new android.os.Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Message 1 comes from MyTask once a minute. It selects the first tab and
                    // reloads the order list with a null type.
                    case 1:
                        mMainActivity.rb1.performClick();
                        mMainActivity.getMyOrderList(null);
                        break;
                }

                super.handleMessage(msg);
            }
        };
        timer = new Timer();
        // First run comes after 1 ms, then every 60,000 ms (1000 * 60). Fixed-rate scheduling runs
        // missed ticks in quick succession after a delay.
        timer.scheduleAtFixedRate(new MyTask(), 1, 1000 * 60);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpeechUtil.create().destroy();
        getActivity().unregisterReceiver(mReceiver);
        // Cancelling stops further MyTask runs; clearing the field marks the timer as gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The id is both the PendingIntent request code and the notification id, so a later call with
     * the same id replaces the earlier one. For example, every type 100 push uses id 100 and
     * overwrites the previous notification.
     */
    private void showNotification(Context context,int id,String title) {

        PendingIntent i = PendingIntent.getActivity(context, id,
                new Intent(context, MainActivity3.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notify = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("煌家一号")
                    .setContentText(title)
                    .setContentIntent(i).build();
            // Auto-cancel removes the notification once the driver taps it.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            mgr.notify(id, notify);
    }


    /**
     * Fetches order detail and picks the output by listener. With a listener, used for new-order
     * pushes, it speaks the push content plus the distance from the current position to the
     * order's start point. With null, used for cancel pushes, it posts a notification that opens
     * OrderDetailActivity with the order.
     */
    private void getOrderInfo(Context ctx,String orderNo,final PushMessage pushMessage, final com.iflytek.cloud.SynthesizerListener listener) {
        mYFHttpClient.getDrivingOrderDetail(orderNo, new YFAjaxCallBack<OrderOnGoing.Order>() {
            @Override
            public Class<?> getResultClass() {
                return OrderOnGoing.Order.class;
            }

            @Override
            public void onReceiveData(OrderOnGoing.Order data, String msg) {

                if (listener != null) {

                    // getDistance gives meters. Dividing by 1000 and casting truncates, so 2,750 m
                    // is spoken as 2 km and anything under 1,000 m as 0.
                    double distance = DistanceUtil.getDistance(new LatLng(mLocationManager.getCurrentLat(), mLocationManager.getCurrentLng()),
                            new LatLng(data.getStartDimension(), data.getStartLongitude()));
                    SpeechUtil.create().startSpeaking(pushMessage.Content + "距离当前约" + (int) (distance / 1000) + "公里", listener);
                }else {
                    // The fixed code and id 120 mean each cancel notification replaces the last
                    // one, and FLAG_UPDATE_CURRENT refreshes its "data" extra to the newest order.
                    PendingIntent i = PendingIntent.getActivity(ctx, 120,
                            new Intent(ctx, OrderDetailActivity.class)
                                    .putExtra("data",data)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification notify = new NotificationCompat.Builder(ctx)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("煌家一号")
                            .setContentText("取消理由："+data.getCancelGrounds())
                            .setContentIntent(i).build();
                    notify.flags |= Notification.FLAG_AUTO_CANCEL;
                    mgr.notify(120, notify);
                }
            }

            @Override
            public void onReceiveError(String data, String msg) {
                // Without the detail the push's own title still reaches the driver.
                showNotification(ctx, pushMessage.Id, pushMessage.Title);
            }
        });
    }

    /**
     * Every callback is empty; passing this non-null listener is what sends getOrderInfo down the
     * speech branch.
     */
    SynthesizerListener listener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    /**
     * Filled by JsonUtils.parse from the broadcast's "data" extra; PushType chooses the receiver's
     * branch.
     */
    static class PushMessage{

        int Id;
        int  PushType;
        String Title;
        String Content;
    }
    class PushMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for PUSH_ACTION, so this check passes for every
            // broadcast it is given.
            if (intent.getAction().equals(
                    PushMessageService.PUSH_ACTION)) {

                // 消息类型
                String data = intent.getStringExtra("data");
                PushMessage pushMsg = JsonUtils.parse(data, PushMessage.class);
                // A failed parse yields null and the broadcast is ignored.
                if (pushMsg != null) {

                    if (pushMsg.PushType == 110||pushMsg.PushType==111) {//111 预约/110 实时 订单号
                        String title=pushMsg.Title;
                        // Takes the text after the first full-width colon, so a title "X：123"
                        // gives "123". With no such colon, indexOf returns -1, substring starts at
                        // 0, and the whole title is used.
                        orderId = title.substring(title.indexOf("：")+1, title.length());
                    }
                    switch (pushMsg.PushType) {
                        case 100:

                            // The push type itself, 100, serves as the notification id here.
                            showNotification(context,pushMsg.PushType,pushMsg.Title);
                            break;
                        case 110://实时
                            // Real-time orders are skipped while either global flag in AppContext
                            // is set, accepting or serving.
                            if(!AppContext.sAccepting&&!AppContext.sIsServing) {//接单和服务中不显示推送
                                getOrderInfo(getActivity(),orderId,pushMsg,listener);
                               // The notification is posted at once; the speech follows later,
                               // when the detail request returns.
                               showNotification(getActivity(),pushMsg.Id,pushMsg.Title);
                                mMainActivity.rb1.performClick();
                                mMainActivity.getMyOrderList(null);
                                mMainActivity.mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 111://预约
                            // Reservations are held back only while serving, not while accepting,
                            // and the third tab is selected with the reservation order type.
                            if(!AppContext.sIsServing) {//服务中不显示
                                getOrderInfo(getActivity(),orderId,pushMsg,listener);
                                mMainActivity.rb3.performClick();
                                mMainActivity.getMyOrderList(DriverOrderType.ReservationCar);
                                mMainActivity.mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 120:
                            // Empties the host's order list first; this push carries the order
                            // number in Content rather than in the title.
                            mMainActivity.mOrders.clear();//用户订单取消消息推送
                            getOrderInfo(context,pushMsg.Content,pushMsg,null);

                            break;
                    }


                }

            }

        }
    }

      /**
       * Runs on the Timer's own thread, so it only sends a message to mHandler and never touches
       * views.
       */
      private class MyTask extends TimerTask{

        @Override
        public void run() {
            android.os.Message message = new android.os.Message();

            message.what =1;
            mHandler.sendMessage(message);
        }

    }

}
