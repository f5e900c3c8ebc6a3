/*
 * Sets up process-wide services when the application starts, and keeps mutable static flags and an
 * alarm action name that any code in the process can read or change. onCreate runs the base class
 * setup first. It then points the HTTP client at the API address from Constants, registers the
 * speech SDK with the app id resource, marks SignalR connections as coming from a driver, and sets
 * the image base address. setTestGpsView does not depend on that setup: it fills optional GPS
 * debug text views from a Location fix and from the address held by LocationManagerImpl.
 */
package com.dalberix.huangjiayihao.driver.app;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUtility;
import com.ly.quickdev.library.adapter.ListBaseAdapter;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.bean.Constants;
import com.dalberix.huangjiayihao.library.common.app.YFBaseAppContext;
import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

import microsoft.aspnet.signalr.client.http.java.JavaHttpConnection;

/**
 * Application Context 控制类
 */
public class AppContext extends YFBaseAppContext {

    /**
     * Plain static fields, so each holds its starting value again whenever the process is
     * restarted.
     */
    public static boolean sAccepting = false;
    public static boolean sIsServing = false;
    public static boolean isServingYuYue = false;
    public static String ALARM_ACTION = "TIP_CLOCK";
    public static boolean sCancelByPassenger = false;

    @Override
    public void onCreate() {
        super.onCreate();

        YFHttpClientImpl.getInstance().init(this, Constants.SERVER_URL, true);

        // The SDK receives a parameter string of the form appid=<value of R.string.app_id>.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));

        // This is a static field, so the Driver type applies to the whole process, not to one
        // connection.
        JavaHttpConnection.userType = "Driver";

        // IMG_TOP is not declared here, so it is inherited. It gets the bare host address, without
        // the /api/services/app/ path passed to the HTTP client above.
        IMG_TOP = Constants.SERVEL_URL_IMAGE;
    }

    /**
     * Does nothing if view or loc is null, or if the view has no gps_test_view. Otherwise each of
     * the five text views is looked up and written without a null check.
     */
    public static void setTestGpsView(Context context, View view, Location loc) {
        if (view != null) {
            View gpsTestView = view.findViewById(R.id.gps_test_view);
            if (gpsTestView != null && loc != null) {
                TextView mLat = ListBaseAdapter.ViewHolder.get(view, R.id.test_lat);
                TextView mLng = ListBaseAdapter.ViewHolder.get(view, R.id.test_lng);
                TextView mAddress = ListBaseAdapter.ViewHolder.get(view, R.id.test_address);
                TextView mSpeed = ListBaseAdapter.ViewHolder.get(view, R.id.test_speed);
                TextView mAccuracy = ListBaseAdapter.ViewHolder.get(view, R.id.test_acc);

                mLat.setText(String.format("当前纬度：%s", loc.getLatitude()));
                mLng.setText(String.format("当前经度：%s", loc.getLongitude()));
                // The address comes from LocationManagerImpl, not from loc, so it can belong to a
                // different fix than the coordinates shown.
                mAddress.setText(String.format("当前地址：%s", LocationManagerImpl.getInstance(context).getCurrentAddr()));
                // getSpeed is in metres per second, and multiplying by 3.6 gives km/h. For
                // example, 5 m/s shows as 18.0.
                mSpeed.setText(String.format("当前速度：%s公里/时", loc.getSpeed() * 3.6));
                mAccuracy.setText(String.format("定位精度：%s米", loc.getAccuracy()));
            }
        }
    }
}
