/*
 * Tests the push message stream and how the driver app handles pushed orders, notices and
 * cancellations. operator() posts JSON to the server's operator calls and returns the reply body,
 * and placeOrder() uses it to create an order and pull out its number. notified(), spoken() and
 * listed() read what the app produced: a notification found by its text, the lines spoken by the
 * last TextToSpeech, and MainActivity3's order list. The second test depends on order: the driver
 * must be on work with the push fragment added before the push service starts, and each phase
 * relies on the order status the previous phase left.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.OrderDetailActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.library.common.bean.DriveOrderState;
import com.dalberix.huangjiayihao.library.common.service.LocationProviderService;
import com.dalberix.huangjiayihao.library.common.service.PushMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.State;

public class PushJobsTest extends AppTestBase {

    /** An operator call of the backend stand-in (the passenger app's part). */
    static String operator(String call, String json) throws Exception {
        // Each call opens its own connection, writes the JSON body, then reads the whole reply.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:13327/operator/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole stream as one token; an empty reply would
        // throw NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static String placeOrder(String type) throws Exception {
        // The type argument is placed in the body unquoted, so callers pass bare tokens such as
        // CurrentCar or ReservationCar.
        String r = operator("placeOrder", "{orderType:" + type + ",carType:Cozy,customerName:钱先生,customerPhoneNumber:'13900000099',"
                + "startAddress:国贸,startDimension:39.99,startLongitude:116.4,endAddress:北京南站,endDimension:39.86,endLongitude:116.37,"
                + "reservationDataTime:'2030-01-02 09:30:00'}");
        // The capture keeps only the digits of orderNo. For example, a one-line reply containing
        // "orderNo":"42" gives 42; with no match, or with a line break in the reply, replaceAll
        // returns the reply unchanged.
        return r.replaceAll(".*\"orderNo\":\"(\\d+)\".*", "$1");
    }

    Notification notified(String text) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns missing text into the string "null", so a notification without
            // text never matches real text.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    boolean spoken(String text) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Returns false until the app has created a TextToSpeech instance.
        return tts != null && shadowOf(tts).getSpokenTextList().contains(text);
    }

    boolean listed(MainActivity3 main, String orderNo) {
        for (OrderOnGoing.Order o : main.mOrders) {
            if (o.getOrderNo().equals(orderNo)) {
                return true;
            }
        }
        return false;
    }

    /** The stream ends with the service; a service that cannot connect stops. */
    @Test
    public void pushStreamLastsAsLongAsItsService() throws Exception {
        login("13800000002", "abc123");
        ServiceController<PushMessageService> push = Robolectric.buildService(PushMessageService.class).create();
        // The notice reply counts the drivers it reached: 1 means the stream is connected, and 0
        // after destroy means the stream closed with its service.
        waitUntil(() -> operator("notice", "{title:通知,content:明日限行}").contains("\"sent\":1"));
        push.destroy();
        waitUntil(() -> operator("notice", "{title:通知,content:明日限行}").contains("\"sent\":0"));
        server.stop();
        // After the server stops, a newly created service cannot connect and is expected to stop
        // itself.
        final PushMessageService unreachable = Robolectric.buildService(PushMessageService.class).create().get();
        waitUntil(() -> shadowOf(unreachable).isStoppedBySelf());
    }

    @Test
    public void pushMessagesReachTheOnWorkDriver() throws Exception {
        final MainActivity3 main = (MainActivity3) login("13800000002", "abc123");
        Robolectric.setupService(LocationProviderService.class);
        setLocation(39.9, 116.4);                 // 10 km south of the new orders' start
        click(main, R.id.work);
        // The push fragment is added on going to work, so the wait makes sure it exists before the
        // push service starts.
        waitUntil(() -> main.mAdapter != null && main.getSupportFragmentManager().findFragmentByTag("push") != null);
        Robolectric.setupService(PushMessageService.class);
        // the stream is open (with the driver's token) once a notice reaches one driver
        waitUntil(() -> operator("notice", "{title:通知,content:明日限行}").contains("\"sent\":1"));
        waitUntil(() -> notified("通知") != null);

        final String a = placeOrder("CurrentCar");
        // The spoken distance of about 10 km follows from the fix set above; the order must also
        // show up in mOrders.
        waitUntil(() -> spoken("实时订单，从国贸到北京南站，距离当前约10公里") && listed(main, a));
        assertTrue(notified("您有一个新的实时订单：" + a) != null);
        // A real-time order switches the list to the first tab.
        assertTrue(main.rb1.isChecked());

        // the driver takes it; the minute refresh then lists it as accepted
        State.Order taken = null;
        for (State.Order o : server.state.orders) {
            // If no order carries the number, taken stays null and the next line throws
            // NullPointerException.
            taken = o.orderNo.equals(a) ? o : taken;
        }
        taken.driverId = 2;
        taken.orderStatus = "RobbedWaitingService";
        Object fragment = main.getSupportFragmentManager().findFragmentByTag("push");
        // MyTask is an inner class of the fragment, so its constructor takes the fragment; running
        // it directly does the refresh at once.
        Constructor<?> task = Class.forName(fragment.getClass().getName() + "$MyTask").getDeclaredConstructor(fragment.getClass());
        task.setAccessible(true);
        ((Runnable) task.newInstance(fragment)).run();
        // The app is expected to be in the accepting state once the refresh sees the order held by
        // this driver.
        waitUntil(() -> AppContext.sAccepting && listed(main, a));

        // while accepting, a real-time order is not announced; a reservation is, on the reservation tab
        final String b = placeOrder("CurrentCar");
        final String c = placeOrder("ReservationCar");
        waitUntil(() -> spoken("预约订单，01-02 09:30，从国贸到北京南站，距离当前约10公里") && listed(main, c));
        assertTrue(main.rb3.isChecked());
        // Order b was placed while accepting, so it must have no notification.
        assertEquals(null, notified("您有一个新的实时订单：" + b));

        // the passenger cancels the taken order
        operator("cancelOrder", "{orderNo:'" + a + "',reason:行程有变}");
        waitUntil(() -> notified("取消理由：行程有变") != null);
        // The cancellation notification's pending intent must open OrderDetailActivity, carrying
        // the order as the data extra in the cancelled state.
        OrderOnGoing.Order cancelled = shadowOf(notified("取消理由：行程有变").contentIntent).getSavedIntent().getParcelableExtra("data");
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(notified("取消理由：行程有变").contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(DriveOrderState.CustomerRobbedCancel, cancelled.getOrderStatus());
    }
}
