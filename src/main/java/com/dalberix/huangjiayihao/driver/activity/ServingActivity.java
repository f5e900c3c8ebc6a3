/*
 * Tracks a trip in progress for one order. Location fixes pushed by UploadLocationService go to
 * updateView, which adds up distance and low-speed counts, refreshes the speed, distance and
 * GPS-strength views, and draws each new leg on the map once one is attached. The running totals
 * are read from MockLocationManager at creation and written back to it after every fix. The
 * service is both started and bound; this activity registers as its listener on connection and
 * unregisters in onDestroy. Ending the trip hands the order and totals to PassengerSentActivity.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.Constants;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.driver.manager.MockLocationManager;
import com.dalberix.huangjiayihao.driver.service.UploadLocationService;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class ServingActivity extends BaseNaviActivity implements UploadLocationService.OnPublishLocationListener {

    private MapView mMapView;

    /**
     * Accumulated trip distance, in whatever unit BaseActivity.getDistance returns; it is shown
     * with two decimals.
     */
    private double mDistance;
    /**
     * Count of location updates whose speed was below Constants.LOW_SPEED; the screen and the next
     * activity show it after integer division by 60.
     */
    private int mLowSpeedTime;

    private long mGpsLostTime;

    private DriverUserInfo.DriverInfo userInfo;
    /**
     * Last accepted fix, used as the start point for the next distance increment and map segment.
     */
    private Location mOldLocation;
    private OrderOnGoing.Order mOrder;
    private ImageView mImageViewGpsStatus;

    private UploadLocationService mService;
    /**
     * On connect, the service is told to listen for this order, the order notification is cleared
     * and the service begins pushing fixes to this activity.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            UploadLocationService.LocationBinder binder = (UploadLocationService.LocationBinder) iBinder;
            mService = binder.getService();
            if (mOrder != null) {
                mService.startListen(mOrder);
            }
            mService.cancelOrderNotification(mOrder);
            mService.addOnPublishLocationListener(ServingActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (mService != null) {
                mService.removeOnPublishLocationListener(ServingActivity.this);
            }
        }
    };

    private MockLocationManager mMockLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serving);
        // The order arrives as a Parcelable under "data"; the navigation button and the
        // end-of-trip hand-off both read it later.
        mOrder = getIntent().getParcelableExtra("data");

        mImageViewGpsStatus = findView(R.id.gps_status);

        mMockLocationManager = MockLocationManager.getInstance(this, mOrder);

        // Totals start from the values held by MockLocationManager, and updateView writes them
        // back after each fix, so the two stay in step.
        mDistance = mMockLocationManager.mDistance;
        mLowSpeedTime = mMockLocationManager.mLowSpeedTime;

        userInfo = DriverInfoManager.getInstance(this).getDriverUserInfo().getDriverInfo();

        // Starting the service as well as binding it keeps it running after this activity unbinds
        // in onDestroy.
        startService(new Intent(this, UploadLocationService.class));
        bindService(new Intent(this, UploadLocationService.class), mServiceConnection, BIND_AUTO_CREATE);
        findView(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndServiceDialog();
            }
        });
        // For chauffeur drivers the sign3 label text is replaced.
        if (userInfo.getDriverType() == DriverUserInfo.DriverType.ChauffeurDrive) {// 代驾司机
            setTextViewText(R.id.sign3, "起步价");
        }

        mNaviButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The route runs from the order's start to its end, both given as WGS84
                // longitude/latitude pairs.
                List<BNRoutePlanNode> list = new ArrayList<>();
                BNRoutePlanNode sNode = new BNRoutePlanNode(mOrder.getStartLongitude(), mOrder.getStartDimension(), mOrder.getStartAddress(), null, BNRoutePlanNode.CoordinateType.WGS84);
                BNRoutePlanNode eNode = new BNRoutePlanNode(mOrder.getEndLongitude(), mOrder.getEndDimension(), mOrder.getEndAddress(), null, BNRoutePlanNode.CoordinateType.WGS84);
                list.add(sNode);
                list.add(eNode);

                BaiduNaviManager.getInstance().launchNavigator(getActivity(), list, 1, true, new DemoRoutePlanListener(sNode));
            }
        });
    }

    /**
     * Confirming passes the order, the distance and the low-speed count divided by 60 (e.g. 125
     * becomes 2) to PassengerSentActivity and closes this screen; the negative button only
     * dismisses the dialog.
     */
    private void showEndServiceDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("乘客已送达？")
                .setNegativeButton("否", null).setPositiveButton("已送达", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), PassengerSentActivity.class);
                intent.putExtra("data", mOrder);
                intent.putExtra("distance", mDistance);
                intent.putExtra("lowSpeedTime", mLowSpeedTime / 60);
                startActivity(intent);
                finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding does not call onServiceDisconnected, so the listener is removed here.
        if (mService != null) {
            mService.removeOnPublishLocationListener(this);
        }
        unbindService(mServiceConnection);
    }

    /**
     * The first fix only becomes the reference point. On later fixes, one with a reported accuracy
     * above 20 (meters, per Location) is dropped entirely, so speed and icon are not refreshed
     * either; one with no accuracy adds no distance but still updates the views.
     */
    private void updateView(Location location) {
        if (location == null) {
            return;
        }
        if (mOldLocation == null) {
            mOldLocation = location;
        } else {
            // 更新距离
            if (location.hasAccuracy()) {
                if (location.getAccuracy() > 20) {
                    return;
                }
                // addMapOverlayLine must run before mOldLocation is replaced, because it skips the
                // segment when the two points are equal and would then draw nothing.
                double distance = BaseActivity.getDistance(location.getLatitude(), location.getLongitude(), mOldLocation.getLatitude(), mOldLocation.getLongitude());
                mDistance += distance;
                addMapOverlayLine(location);
                mOldLocation = location;
            }
        }
        // The icon uses the same 20 cutoff as the distance filter above.
        if (location.getAccuracy() > 20) {
            mImageViewGpsStatus.setImageResource(R.drawable.pic_gpsruo);
        } else {
            mImageViewGpsStatus.setImageResource(R.drawable.pic_gpsqiang);
        }

        // 更新速度
        double speed = (int) (location.getSpeed() * 3.6 * 100D) / 100D;
        // Speed above is m/s times 3.6 (km/h) truncated to two decimals: 4.123 m/s gives 14.8428,
        // times 100 is 1484.28, cast to 1484, so 14.84.
        if (speed < Constants.LOW_SPEED) {
            mLowSpeedTime += 1;    // 每次位置更新计一次低速
        }
        setTextViewText(R.id.speed, "" + speed);
        setTextViewText(R.id.distance, String.format("%.2f", mDistance));
        setTextViewText(R.id.low_speed, "" + mLowSpeedTime / 60);

        // Map drawing waits for onAttachMap; conversion or display errors are swallowed so a
        // failed map update does not stop the tracking.
        if (mMapView != null) {
            try {
                LatLng latLng = MapUtils.convertCoordinate(new LatLng(location.getLatitude(), location.getLongitude()));
                MapUtils.showMyLocation(mMapView, latLng, R.drawable.pic_location);
            } catch (Exception e) {
            }
        }
        mMockLocationManager.mDistance = mDistance;
        mMockLocationManager.mLowSpeedTime = mLowSpeedTime;
        AppContext.setTestGpsView(this, findView(R.id.gps_test_view), location);
    }

    /**
     * Until the map is attached, updateView and addMapOverlayLine skip all map work.
     */
    @Override
    public void onAttachMap(MapView mapView) {
        MapUtils.showMyLocation(mapView, R.drawable.pic_location);
        mMapView = mapView;
    }

    @Override
    public void onBackPressed() {
        // Leaving by Back re-shows the order notification that onServiceConnected cancelled.
        if (mService != null) {
            mService.showOrderNotification(mOrder);
        }
        super.onBackPressed();
    }

    @Override
    public void onPublishLocation(Location location) {
        updateView(location);
    }

    @Override
    public void onPublishGpsLostTime(long time) {
        mGpsLostTime = time;
    }

    /**
     * 画路线
     */
    private void addMapOverlayLine(Location location) {
        // Draws one red segment of width 5 from the previous accepted fix to this one, only when
        // the two differ in latitude or longitude and the map is attached; both points go through
        // MapUtils.convertCoordinate first, and overlay errors are ignored.
        if (mOldLocation != null && (mOldLocation.getLatitude() != location.getLatitude() || mOldLocation.getLongitude() != location.getLongitude()) && mMapView != null && mMapView.getMap() != null) {
            LatLng latLng = MapUtils.convertCoordinate(location);
            LatLng latLng1 = MapUtils.convertCoordinate(mOldLocation);
            List<LatLng> lats = new ArrayList<>();
            lats.add(latLng);
            lats.add(latLng1);
            final PolylineOptions overlayOptions = new PolylineOptions();
            overlayOptions.color(getResources().getColor(R.color.red)).width(5).visible(true).points(lats);
            try {
                mMapView.getMap().addOverlay(overlayOptions);
            } catch (Exception e) {
            }
        }
    }
}
