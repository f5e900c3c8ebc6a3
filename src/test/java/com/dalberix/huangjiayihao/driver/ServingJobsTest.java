/*
 * Tests serving a trip from the first GPS fix to fare settlement. ServingActivity gets fixes
 * through LocationProviderService and UploadLocationService and shows speed, distance, whole
 * low-speed minutes, GPS strength and a route line. Leaving the screen keeps an ongoing
 * notification until the trip screen reopens. PassengerSentActivity then fetches the tariff, shows
 * the fare and, on confirmation, writes the distance, low-speed time and amount into the test
 * server's order. Reflection helpers read private map overlays and location listeners, and a last
 * test round-trips an order through a Parcel.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.PassengerSentActivity;
import com.dalberix.huangjiayihao.driver.activity.ServingActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.manager.MockLocationManager;
import com.dalberix.huangjiayihao.driver.service.UploadLocationService;
import com.dalberix.huangjiayihao.library.common.service.LocationProviderService;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import backend.State;

public class ServingJobsTest extends AppTestBase {

    /**
     * The start point of the trip; the navigation log names it 东直门 with these coordinates.
     */
    static final double LAT = 39.9413, LNG = 116.4346;

    State.Order order(String no) {
        for (State.Order o : server.state.orders) {
            if (o.orderNo.equals(no)) {
                return o;
            }
        }
        // An unknown order number fails the test, with the number as the message.
        throw new AssertionError(no);
    }

    /** A GPS fix with a speed (m/s) and an accuracy (m). */
    void fix(double lat, double lng, float speed, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Speed is in m/s: 20 m/s is the 72.0 km/h the screen shows.
        l.setSpeed(speed);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        // The fix carries both wall-clock and elapsed-realtime stamps set to now.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Android runs the services the app starts and binds. */
    void runServices() throws Exception {
        // Robolectric starts no services by itself, so both are created here. The upload service's
        // binder is registered so the app's bindService connects to it.
        Robolectric.setupService(LocationProviderService.class);
        UploadLocationService upload = Robolectric.setupService(UploadLocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadLocationService.class), upload.onBind(null));
    }

    /** Taps the row of that order once the main list shows it. */
    static void tapRow(AppTestBase t, final MainActivity3 main, final String orderNo) throws Exception {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        final RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        t.waitUntil(() -> {
            // The adapter and mOrders fill asynchronously. A ViewHolder exists only once its row
            // is laid out after scrolling, so waitUntil retries until one is found.
            for (int i = 0; i < main.mOrders.size() && list.getAdapter() != null; i++) {
                if (main.mOrders.get(i).getOrderNo().equals(orderNo)) {
                    list.scrollToPosition(i);
                    row[0] = list.findViewHolderForAdapterPosition(i);
                }
            }
            return row[0] != null;
        });
        row[0].itemView.performClick();
    }

    /** The route lines the map stand-in keeps. */
    static int routeLines(MapView map) throws Exception {
        // Counts the entries in BaiduMap's private mOverlays whose mOptions is a PolylineOptions,
        // which are the drawn route lines.
        Field f = BaiduMap.class.getDeclaredField("mOverlays");
        f.setAccessible(true);
        int n = 0;
        for (Object o : (List<?>) f.get(map.getMap())) {
            Field opt = o.getClass().getDeclaredField("mOptions");
            opt.setAccessible(true);
            n += opt.get(o) instanceof PolylineOptions ? 1 : 0;
        }
        return n;
    }

    /** Who hears the trip's locations. */
    static Set<?> locationListeners() throws Exception {
        // sInstance is static, so it is read with a null target; its mListeners set holds whatever
        // currently receives trip locations.
        Field instance = MockLocationManager.class.getDeclaredField("sInstance");
        Field listeners = MockLocationManager.class.getDeclaredField("mListeners");
        instance.setAccessible(true);
        listeners.setAccessible(true);
        return (Set<?>) listeners.get(instance.get(null));
    }

    @Test
    public void backBeforeTheTripServiceConnectsLeaves() throws Exception {
        login("13800000005", "abc123");
        // With the upload service unbindable, the connection never completes, and back must still
        // finish the screen.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UploadLocationService.class));
        ServingActivity serving = launch(ServingActivity.class, new Intent(app, ServingActivity.class)
                .putExtra("data", new Gson().fromJson(new Gson().toJson(order("201705200008")), OrderOnGoing.Order.class)));
        serving.onBackPressed();
        assertTrue(serving.isFinishing());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void serveTripThenSettleFare() throws Exception {
        State.Order o8 = order("201705200008");
        // Set before login so the order the app loads already has a noon start time.
        o8.startDateTime = LocalDate.now() + " 12:00:00";   // outside rush hours
        MainActivity3 main = (MainActivity3) login("13800000005", "abc123");
        runServices();
        fix(LAT, LNG, 0, 5);
        tapRow(this, main, "201705200008");
        ServingActivity serving = next(ServingActivity.class);
        // 90 seconds at speed 0 counts as one whole low-speed minute; the remaining 30 seconds are
        // dropped from the minute count.
        idle(90000);                           // 90 s standing still: one whole low-speed minute
        fix(LAT + 0.054, LNG, 20, 5);          // 6.0045 km north at 72 km/h
        idle(1000);
        fix(LAT + 1, LNG, 20, 50);             // an inaccurate fix adds nothing
        idle(1000);
        assertEquals("72.0", text(serving, R.id.speed));
        // The screen rounds to two decimals, while the notification shows the raw 6.0045… km.
        assertEquals("6.00", text(serving, R.id.distance));
        assertEquals("1", text(serving, R.id.low_speed));
        // An accuracy of 5 m gives the strong-GPS icon.
        assertEquals(R.drawable.pic_gpsqiang, shadowOf(((ImageView) serving.findViewById(R.id.gps_status)).getDrawable()).getCreatedFromResId());
        assertEquals(1, routeLines((MapView) serving.findViewById(R.id.maps)));

        click(serving, R.id.navi);
        waitForToast("开始导航");
        // The first log line of that tag holds the route passed to navigation.
        String route = ShadowLog.getLogsForTag("BaiduNaviManager").get(0).msg;
        assertTrue(route, route.contains("东直门 (39.9413, 116.4346, WGS84) -> 798艺术区 (39.9842, 116.495, WGS84)"));

        // leaving keeps an ongoing notification with the trip figures; tapping it comes back
        serving.onBackPressed();
        idle(1000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is tagged with the order number and uses id 300.
        Notification n = shadowOf(nm).getNotification("201705200008", 300);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        String big = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // (?s) lets .* span lines. Low-speed time appears here as two-digit seconds, not minutes.
        assertTrue(big, big.matches("(?s).*当前行驶距离：6\\.0045\\d*公里\n低速时间：\\d\\d秒"));
        ActivityController<ServingActivity> again = Robolectric.buildActivity(ServingActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        serving = again.get();
        idle(1000);
        // Reopening the trip screen cancels the ongoing notification, while the distance carries
        // over.
        assertNull(shadowOf(nm).getNotification("201705200008", 300));
        assertEquals("6.00", text(serving, R.id.distance));

        click(serving, R.id.submit);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(PassengerSentActivity.class);
        // After the screen is destroyed it must no longer be among the location listeners.
        again.pause().stop().destroy();
        assertFalse(locationListeners().contains(serving));
        waitForToast("点击确定完成订单");
        // Luxury: 30 for 5 km, 4.5 a km after, 1.0 a low-speed minute
        assertEquals("￥：35.5", dialogText(R.id.all_price));
        assertEquals("￥：1.0", dialogText(R.id.disu_feiyong));
        dialog().findViewById(R.id.submit).performClick();
        waitUntil(() -> !dialog().isShowing());
        assertEquals("ServiceEndUnpaid", o8.orderStatus);
        assertEquals("6004", o8.drivingDistance);
        assertEquals("1", o8.lowSpeedTime);
        // 30 + 4.5 × (6.0045 − 5) = 34.52, plus one low-speed minute at 1.0, gives 35.52. The
        // dialog shows one decimal, while the stored amount keeps two, and the distance is stored
        // as 6004 whole metres.
        assertEquals("35.52", o8.settlementAmount);
    }

    @Test
    public void chauffeurFareByDistanceRetriedAfterFailure() throws Exception {
        State.Order o4 = order("201705200004");
        o4.driverId = 3;
        o4.orderStatus = "Serving";
        o4.startDateTime = LocalDate.now() + " 12:00:00";   // day start price 39 for 10 km
        login("13800000003", "abc123");
        runServices();
        fix(LAT, LNG, 0, 5);
        State.Chauffeur tariff = server.state.tariff.chauffeur;
        // Without a chauffeur tariff the fare request fails, and the tariff is put back before the
        // retry.
        server.state.tariff.chauffeur = null;                  // the fare request fails
        // The activity is launched directly, so the serving flag is set by hand; settlement must
        // clear it again.
        AppContext.sIsServing = true;
        Intent intent = new Intent(app, PassengerSentActivity.class).putExtra("distance", 30.0356).putExtra("lowSpeedTime", 3)
                .putExtra("data", new Gson().fromJson(new Gson().toJson(o4), OrderOnGoing.Order.class));
        launch(PassengerSentActivity.class, intent);
        waitForToast("加载价格信息失败，点击确定重试");
        server.state.tariff.chauffeur = tariff;
        dialog().findViewById(R.id.submit).performClick();    // retry
        waitForToast("点击确定完成订单");
        // 39.0 covers the first 10 km. The remaining 40.07 comes from the other 20.0356 km and 3
        // low-speed minutes at the tariff's rates.
        assertEquals("￥：79.1", dialogText(R.id.all_price));
        assertEquals("￥：39.0", dialogText(R.id.qibu));
        dialog().findViewById(R.id.submit).performClick();
        waitUntil(() -> !dialog().isShowing());
        assertEquals("ServiceEndUnpaid", o4.orderStatus);
        assertEquals("30035", o4.drivingDistance);               // metres, truncated
        assertEquals("79.07", o4.settlementAmount);            // 7907 cents, not truncated to 7906
        // The end coordinates come from the last GPS fix.
        assertEquals(LAT, o4.endDimension, 1e-9);
        assertEquals(LNG, o4.endLongitude, 1e-9);
        assertFalse(AppContext.sIsServing);
    }

    /** Every field comes back from a parcel in its own place. */
    @Test
    public void orderParcelRoundTrip() {
        // Each field has a distinct value, so a field read back into another's slot changes the
        // JSON.
        String json = "{cancelGrounds:a,carType:Luxury,customerIsUser:true,customerName:b,customerPhoneNumber:c,driverId:d,"
                + "drivingDistance:e,endAddress:f,endDateTime:g,endDimension:1.1,endLongitude:2.2,estimateAmount:h,id:7,"
                + "lowSpeedTime:i,orderNo:j,orderType:ReservationCar,payBy:k,remark:l,reservationDataTime:m,settlementAmount:n,"
                + "startAddress:o,startDateTime:p,startDimension:3.3,orderStatus:DriverCancel,startLongitude:4.4,userId:8}";
        Gson gson = new Gson();
        OrderOnGoing.Order order = gson.fromJson(json, OrderOnGoing.Order.class);
        Parcel parcel = Parcel.obtain();
        order.writeToParcel(parcel, 0);
        // The parcel is rewound so reading starts where writing began.
        parcel.setDataPosition(0);
        assertEquals(gson.toJson(order), gson.toJson(OrderOnGoing.Order.CREATOR.createFromParcel(parcel)));
        // Gson leaves out null fields, so 26 keys shows that every field of the order was set and
        // compared.
        assertEquals(26, gson.toJsonTree(order).getAsJsonObject().size());
    }
}
