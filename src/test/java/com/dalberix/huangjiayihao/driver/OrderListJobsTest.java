/*
 * Covers going on and off work, the order list and sending the driver's position, and provides
 * static helpers shared with the other test classes. rows() flattens the list's child views into
 * one comparable string, row() finds a row by start address, and waitForRows() waits until rows()
 * matches a given string. atGuomao() starts the location service and sets a fix, and onWork()
 * chains sign-in, the work button and the wait for the list. The tests change server.state
 * directly, then check both the server's driver record and the screen. pushHandlers() counts
 * HandlePushMessageFragment instances, which the tests expect to appear on work and to be gone off
 * work.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.MeActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.fragment.HandlePushMessageFragment;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.bean.DriverStatus;
import com.dalberix.huangjiayihao.library.common.service.LocationProviderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.State;

/** Jobs 8 (on and off work), 9 (order list) and 30 (driver location). */
@Config(qualifiers = "w360dp-h1200dp")
public class OrderListJobsTest extends AppTestBase {

    /** Driver 1's list, seen from 国贸: the grabbable reservation above the own open orders. */
    static final String MINE = "国贸 抢单 距您0公里, 西单 待支付 距您7公里, 北京大学 去接乘客 距您15公里, 王府井 去接乘客 距您4公里";

    /**
     * Drivers are stored in id order, so id 1 is index 0.
     */
    private State.Driver driver(int id) {
        return server.state.drivers.get(id - 1);
    }

    /** Each row: start address, handle label and distance, as the driver reads them. */
    static String rows(Activity main) {
        // Only the RecyclerView's current child views are read, so the string covers the rows that
        // are laid out, not every item in the adapter.
        RecyclerView list = main.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // substring(3) drops a fixed three-character prefix from the start-address text. The
            // row's parts are joined by single spaces, and String.join puts ", " between rows; no
            // rows give an empty string.
            rows.add(((TextView) row.findViewById(R.id.start_addr)).getText().toString().substring(3) + " "
                    + ((TextView) row.findViewById(R.id.handle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.distance)).getText());
        }
        return String.join(", ", rows);
    }

    static View row(Activity main, String start) {
        RecyclerView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching uses endsWith, so the label prefix is ignored; if several rows end with the
            // same text, the upper one is returned.
            if (((TextView) list.getChildAt(i).findViewById(R.id.start_addr)).getText().toString().endsWith(start)) {
                return list.getChildAt(i);
            }
        }
        // When no row matches, the error message lists the current rows, so the failure shows what
        // was there.
        throw new AssertionError("no row " + start + " in " + rows(main));
    }

    static void waitForRows(AppTestBase test, final Activity main, final String expected) throws Exception {
        try {
            test.waitUntil(() -> rows(main).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(main));
        }
    }

    /** The device has a position fix at 国贸 (job 30: LocationProviderService keeps LocationManagerImpl fed). */
    static void atGuomao(AppTestBase test) {
        Robolectric.buildService(LocationProviderService.class).create();
        test.setLocation(39.9088, 116.4605);
    }

    /** Signs in, goes on work and waits for the list. */
    static Activity onWork(AppTestBase test, String phone, String rows) throws Exception {
        Activity main = test.login(phone, "abc123");
        click(main, R.id.work);
        waitForRows(test, main, rows);
        return main;
    }

    /**
     * Pulls the list down: runs the layout's refresh listener, as the end of the pull gesture does (here the
     * gesture starts the spinner, but its animation never ends since nothing draws the views).
     */
    private void pull(Activity main) throws Exception {
        // The refresh listener is held in a private field with no getter, so it is read by
        // reflection; if the field is renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    private void confirmServingDialog() {
        // Takes the most recent dialog, checks that it is showing with the serving message, then
        // confirms it with the positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您正在服务乘客中，确定下班嘛？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void workButtonsChangeStatusAndAskWhileServing() throws Exception {
        final Activity main = login("13800000005", "abc123");
        // Driver 5 starts out serving, so the work button first shows the off-work label.
        waitUntil(() -> AppContext.sIsServing);
        assertEquals("下班", text(main, R.id.work));
        click(main, R.id.work);
        // While serving, the tap only opens the confirmation; the server keeps OnWork until the
        // dialog is confirmed.
        assertEquals("OnWork", driver(5).driverStatus);
        confirmServingDialog();
        waitUntil(() -> "OffWork".equals(driver(5).driverStatus) && text(main, R.id.work).equals("上班"));
        // Off work hides the list and leaves no push handler; going back on work shows the list
        // and adds exactly one handler, not a second.
        assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
        assertEquals(0, pushHandlers(main));
        click(main, R.id.work);
        waitUntil(() -> "OnWork".equals(driver(5).driverStatus) && text(main, R.id.work).equals("下班"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.list).getVisibility());
        assertEquals(1, pushHandlers(main));

        // The home item opens the Me screen, whose work button goes through the same confirmation
        // while serving.
        shadowOf(main).clickMenuItem(android.R.id.home);
        final Activity me = next(MeActivity.class);
        assertEquals("下班", text(me, R.id.btWorkStatus));
        click(me, R.id.btWorkStatus);
        confirmServingDialog();
        waitUntil(() -> "OffWork".equals(driver(5).driverStatus) && text(me, R.id.btWorkStatus).equals("上班"));
        click(me, R.id.btWorkStatus);
        waitUntil(() -> "OnWork".equals(driver(5).driverStatus) && text(me, R.id.btWorkStatus).equals("下班"));
    }

    /** Lets the loads in flight (own orders, then grabbable ones) land. */
    private void settle() throws Exception {
        // Two rounds, one for each load: the real sleep lets background replies arrive, and
        // idle(50) then runs the work they posted to the main thread.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(300);
            idle(50);
        }
    }

    /** The push-handling fragments the main screen holds. */
    private static int pushHandlers(Activity main) {
        int n = 0;
        List<Fragment> all = ((FragmentActivity) main).getSupportFragmentManager().getFragments();
        // A null fragment list is treated as empty, which gives 0.
        for (Fragment f : all == null ? new ArrayList<Fragment>() : all) {
            n += f instanceof HandlePushMessageFragment ? 1 : 0;
        }
        return n;
    }

    /** The work-status reply may come after the screen is gone or stopped. */
    @Test
    public void workStatusReplyAfterLeavingTheScreen() throws Exception {
        login("13800000001", "abc123");
        // setup() runs the screen through create, start and resume, and the controller then drives
        // the later lifecycle steps by hand.
        ActivityController<MainActivity3> gone = Robolectric.buildActivity(MainActivity3.class).setup();
        click(gone.get(), R.id.work);
        // The screen is destroyed before the work-status reply lands; the test only requires that
        // handling the reply does not throw.
        gone.pause().stop().destroy();
        waitUntil(() -> "OnWork".equals(driver(1).driverStatus));
        Thread.sleep(200);
        // The sleep and idle give the late reply time to arrive and its main-thread work time to
        // run against the destroyed screen.
        idle(1000);

        // Both the server record and the app's cached driver info are put back to OffWork, so the
        // next tap goes on work again rather than asking to go off.
        driver(1).driverStatus = "OffWork";
        DriverInfoManager.getInstance(app).getDriverUserInfo().getDriverInfo().setDriverStatus(DriverStatus.OffWork);
        ActivityController<MainActivity3> stopped = Robolectric.buildActivity(MainActivity3.class).setup();
        click(stopped.get(), R.id.work);
        // State is saved and the screen stopped before the reply arrives; the wait then expects
        // the push fragment to be added once all the same.
        stopped.pause().saveInstanceState(new Bundle()).stop();
        waitUntil(() -> pushHandlers(stopped.get()) == 1);
    }

    @Test
    public void listShowsGrabbableAboveOwnOrdersFromTheDriversPosition() throws Exception {
        // Orders at indexes 5 and 6 and balance record 6 get today's noon as their time, so they
        // fall in today's figures; the checks on the count and today's money rely on these values.
        String noon = LocalDate.now() + " 12:00:00";
        server.state.orders.get(5).grabTime = server.state.orders.get(6).grabTime = noon;
        server.state.balanceRecords.stream().filter(r -> r.id == 6).findFirst().get().creationTime = noon;
        atGuomao(this);
        final Activity main = login("13800000001", "abc123");
        // job 30: the position goes to the server when the main screen resumes
        waitUntil(() -> driver(1).latitude == 39.9088 && driver(1).longitude == 116.4605);
        waitUntil(() -> text(main, R.id.count_qiangdan).equals("2"));
        assertEquals("￥22.00", text(main, R.id.today_money));
        // getValue() runs from 1 for Monday to 7 for Sunday, so subtracting one indexes the seven
        // characters; Wednesday, for example, is 3 and picks index 2.
        assertEquals(LocalDate.now() + "\t星期" + "一二三四五六日".charAt(LocalDate.now().getDayOfWeek().getValue() - 1),
                text(main, R.id.date));
        assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());

        click(main, R.id.work);
        // holding an immediate order, only reservations are offered above the own open orders
        waitForRows(this, main, MINE);
        settle();   // the push handler's first refresh is in flight too
        // Each tab filters the same list, so both expected strings are subsets of MINE.
        click(main, R.id.rb2);
        waitForRows(this, main, "西单 待支付 距您7公里, 王府井 去接乘客 距您4公里");
        click(main, R.id.rb3);
        waitForRows(this, main, "国贸 抢单 距您0公里, 北京大学 去接乘客 距您15公里");
        // Index 2 is order 3, the grabbable reservation. Cancelling it on the server and then
        // pulling to refresh drops its row from this tab's list.
        server.state.orders.get(2).orderStatus = "CustomerRobbedCancel";
        pull(main);
        waitForRows(this, main, "北京大学 去接乘客 距您15公里");
        click(main, R.id.work);   // not serving: off work at once
        waitUntil(() -> "OffWork".equals(driver(1).driverStatus) && text(main, R.id.work).equals("上班"));
    }
}
