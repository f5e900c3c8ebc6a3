/*
 * Exercises grabbing an order, the order detail screen and beginning service, checked against the
 * server's in-memory state in server.state. Before each test, atGuomao gives the device a position
 * fix. The OrderListJobsTest helpers then sign in, go on work and find list rows by start address.
 * order() reads orders by 1-based id, and refused() asserts that a tap is turned down with the
 * serving toast. Within a test, a driver moves through accepting and serving, so later taps see
 * the status left by earlier steps.
 */
package com.dalberix.huangjiayihao.driver;

import static com.dalberix.huangjiayihao.driver.OrderListJobsTest.MINE;
import static com.dalberix.huangjiayihao.driver.OrderListJobsTest.atGuomao;
import static com.dalberix.huangjiayihao.driver.OrderListJobsTest.onWork;
import static com.dalberix.huangjiayihao.driver.OrderListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.dalberix.huangjiayihao.driver.activity.OrderDetailActivity;
import com.dalberix.huangjiayihao.driver.activity.ServingActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.library.common.fragment.BaiduMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** Jobs 10 (grab), 11 (order detail), 12 (begin service) and the grab and begin refusals. */
@Config(qualifiers = "w360dp-h1200dp")
public class OrderDetailJobsTest extends AppTestBase {

    /**
     * The list a driver with no open orders sees from the atGuomao position, in display order. The
     * first test checks that a second driver's list equals this one minus the grabbed row.
     */
    private static final String ALL = "国贸 抢单 距您0公里, 天安门广场 抢单 距您5公里, 北京站 抢单 距您2公里";

    @Before
    public void located() {
        atGuomao(this);
    }

    /**
     * Orders are kept in id order, so id 1 is index 0; an id past the end throws
     * IndexOutOfBoundsException.
     */
    private State.Order order(int id) {
        return server.state.orders.get(id - 1);
    }

    /**
     * The null check comes first because driverId is boxed: comparing a null Integer with an int
     * unboxes it and throws NullPointerException. The order counts only when it has that driver
     * and is in RobbedWaitingService.
     */
    private boolean grabbedBy(int order, int driver) {
        return order(order).driverId != null && order(order).driverId == driver
                && "RobbedWaitingService".equals(order(order).orderStatus);
    }

    /** Taps the button and checks it is refused on the spot. */
    private void refused(View button) {
        // The reset means showedToast sees only toasts raised by this one click.
        ShadowToast.reset();
        button.performClick();
        assertTrue(ShadowToast.showedToast("当前正在服务乘客"));
    }

    @Test
    public void grabbedFromTheListBecomesTheDriversAndLeavesOthersLists() throws Exception {
        Activity main = onWork(this, "13800000002", ALL);
        // Tapping the row's handle area grabs at once, while tapping the row itself only opens the
        // detail, as the next test does.
        row(main, "北京站").findViewById(R.id.handle_area).performClick();
        Activity detail = next(OrderDetailActivity.class);
        assertTrue(grabbedBy(1, 2));
        waitForToast("抢单成功");
        assertEquals("乘客：陈先生", text(detail, R.id.customerName));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.navi).getVisibility());

        // A second driver who goes on work must see ALL without the grabbed row, so the grab has
        // removed the order from other drivers' lists.
        onWork(this, "13800000006", "国贸 抢单 距您0公里, 天安门广场 抢单 距您5公里");
    }

    @Test
    public void immediateOrdersAreRefusedWhileAcceptingOrServing() throws Exception {
        Activity main = onWork(this, "13800000002", ALL);
        row(main, "国贸").performClick();
        // Only the intents are kept from these two clicks; launch later replays them, under a
        // different signed-in driver, to open the same orders.
        Intent reservation = shadowOf(app).getNextStartedActivity();
        row(main, "天安门广场").performClick();
        Intent immediate = shadowOf(app).getNextStartedActivity();
        row(main, "北京站").performClick();
        final Activity first = next(OrderDetailActivity.class);
        assertEquals("抢", text(first, R.id.submit));
        click(first, R.id.submit);
        // The submit label changes only after the grab completes, so waiting on it orders the
        // server-state check after the grab.
        waitUntil(() -> text(first, R.id.submit).equals("乘客已上车"));
        assertTrue(grabbedBy(1, 2));
        // accepting: the list row behind and the detail screen refuse another immediate order
        refused(row(main, "天安门广场").findViewById(R.id.handle_area));
        refused(launch(OrderDetailActivity.class, immediate).findViewById(R.id.submit));

        // Driver 5 signs in and, as the wait shows, is serving; the stored intents are then
        // replayed under that driver.
        login("13800000005", "abc123");
        waitUntil(() -> AppContext.sIsServing);
        refused(launch(OrderDetailActivity.class, immediate).findViewById(R.id.submit));
        // serving: a reservation can be grabbed, but not begun
        final Activity later = launch(OrderDetailActivity.class, reservation);
        click(later, R.id.submit);
        waitUntil(() -> text(later, R.id.submit).equals("乘客已上车"));
        assertTrue(grabbedBy(3, 5));
        // Order 2 keeps its Created status because every attempt on it was refused.
        assertEquals("Created", order(2).orderStatus);
        // Once the reservation is grabbed, a second submit would begin the service, and that is
        // refused while serving.
        refused(later.findViewById(R.id.submit));
    }

    @Test
    public void detailDialsShowsThePositionNavigatesAndBeginsService() throws Exception {
        Activity main = onWork(this, "13800000001", MINE);
        // holding an immediate order, a reservation cannot begin
        row(main, "北京大学").performClick();
        // Driver 1 holds an immediate order, so submitting on the reservation opened first is
        // refused.
        refused(next(OrderDetailActivity.class).findViewById(R.id.submit));

        row(main, "王府井").performClick();
        final OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertEquals("乘客：孙先生", text(detail, R.id.customerName));
        assertEquals("电话：13900000006", text(detail, R.id.customerPhoneNumber));
        assertEquals("上车地点：王府井", text(detail, R.id.startAddress));
        assertEquals("目的地：朝阳公园", text(detail, R.id.endAddress));
        click(detail, R.id.iv_dial);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000006", call.getDataString());
        LatLng center = ((BaiduMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.maps))
                .getMapView().getMap().getCenter();
        // The map is centred on the fix set by atGuomao, within loose tolerances.
        assertEquals(39.9088, center.latitude, 0.01);
        assertEquals(116.4605, center.longitude, 0.02);

        click(detail, R.id.navi);
        waitForToast("开始导航");
        // The route is the first log line under that tag; passing it as the assertion message
        // shows it if the check fails.
        String route = ShadowLog.getLogsForTag("BaiduNaviManager").get(0).msg;
        assertTrue(route, route.endsWith("(39.9088, 116.4605, WGS84) -> 王府井 (39.9149, 116.4109, WGS84)"));

        click(detail, R.id.submit);
        // Beginning service finishes the detail screen; the order then reads Serving and
        // ServingActivity is the next screen started.
        waitUntil(detail::isFinishing);
        assertEquals("Serving", order(6).orderStatus);
        assertEquals(ServingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
