/*
 * Covers a driver cancelling an order, a passenger cancel pushed to the app, and a complaint sent
 * after it. The driver path goes from the order list through the detail screen and its dialog to
 * the cancel screen, trying an empty reason, a server refusal, and then a reason built from
 * suggestions plus typed text. The passenger path starts the push service, waits for it to
 * register with the server, triggers the cancel through the server's operator endpoint and follows
 * the notification's intent. The tall-screen qualifier applies to every test in the class.
 */
package com.dalberix.huangjiayihao.driver;

import static com.dalberix.huangjiayihao.driver.OrderListJobsTest.MINE;
import static com.dalberix.huangjiayihao.driver.OrderListJobsTest.atGuomao;
import static com.dalberix.huangjiayihao.driver.OrderListJobsTest.onWork;
import static com.dalberix.huangjiayihao.driver.OrderListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.activity.CancelUsingOrder;
import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.OrderDetailActivity;
import com.dalberix.huangjiayihao.driver.activity.TouSuActivity;
import com.dalberix.huangjiayihao.library.common.activity.CancelReasonActivity;
import com.dalberix.huangjiayihao.library.common.service.PushMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;
import backend.State;

/** Jobs 15 (the driver cancels), 16 (the passenger cancels) and 17 (complain). */
@Config(qualifiers = "w360dp-h1200dp")
public class CancelAndComplainJobsTest extends AppTestBase {

    /**
     * The order the driver test cancels, the sixth in the server's list.
     */
    private State.Order order6() {
        return server.state.orders.get(5);
    }

    /** Taps suggestion i of the screen's grid. */
    private static void suggest(Activity screen, int i) {
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(i).findViewById(R.id.text).performClick();
    }

    /**
     * Like next(), but it only takes the intent off the queue, for a screen that is checked by
     * class and not started.
     */
    private Intent nextIntent() throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void driverCancelsWithSuggestedAndTypedReason() throws Exception {
        atGuomao(this);
        Activity main = onWork(this, "13800000001", MINE);
        // row, atGuomao and onWork come from OrderListJobsTest; the tap opens the order's detail
        // screen.
        row(main, "王府井").performClick();
        Activity detail = next(OrderDetailActivity.class);
        shadowOf(detail).clickMenuItem(R.id.cancel);
        // The cancel dialog must show the phone 13900000006 before the test goes on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("13900000006", ((TextView) dialog.findViewById(R.id.driver_phone)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        final Activity cancel = next(CancelUsingOrder.class);
        // Opening the cancel screen closes the detail screen.
        assertTrue(detail.isFinishing());

        shadowOf(cancel).clickMenuItem(R.id.confirm);
        // An empty reason is refused with a toast.
        waitForToast("取消理由不能为空");
        // a refused cancel is told once and not sent again
        order6().orderStatus = "ServiceEndUnpaid";
        suggest(cancel, 0);
        shadowOf(cancel).clickMenuItem(R.id.confirm);
        waitForToast("取消失败，订单无法取消");
        // Half a second of looper time gives any retry or second dialog the chance to appear, and
        // none must.
        idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        order6().orderStatus = "RobbedWaitingService";
        // The status is cancellable again; after these taps the saved reason holds a single
        // suggested phrase before the typed text, as asserted below.
        suggest(cancel, 0);
        suggest(cancel, 0);
        suggest(cancel, 1);
        suggest(cancel, 0);
        ((EditText) cancel.findViewById(R.id.reason)).append("，已电话确认");
        shadowOf(cancel).clickMenuItem(R.id.confirm);
        waitUntil(cancel::isFinishing);
        // The server records the driver's cancel and the full reason.
        assertEquals("DriverCancel", order6().orderStatus);
        assertEquals("与乘客协商后取消订单，已电话确认", order6().cancelGrounds);
        // showedToast also finds a toast shown before the screen finished.
        waitForToast("已成功取消");
    }

    @Test
    public void passengerCancelNotifiesAndLeadsToReasonComplaintOrMain() throws Exception {
        atGuomao(this);
        onWork(this, "13800000001", MINE);
        // The created push service connects to the server, and the listeners list fills once it
        // has.
        Robolectric.buildService(PushMessageService.class).create();
        Field listeners = BackendServer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        waitUntil(() -> !((List<?>) listeners.get(server)).isEmpty());
        // The operator endpoint cancels order 201705200006 as the passenger, with the given
        // reason.
        HttpURLConnection operator = (HttpURLConnection) new URL("http://127.0.0.1:13327/operator/cancelOrder").openConnection();
        operator.setDoOutput(true);
        operator.getOutputStream().write("{\"orderNo\":\"201705200006\",\"reason\":\"行程有变\"}".getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request, and 200 means the server took it.
        assertEquals(200, operator.getResponseCode());
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts the cancel as notification id 120.
        waitUntil(() -> shadowOf(notifications).getNotification(120) != null);
        Notification notification = shadowOf(notifications).getNotification(120);
        assertEquals("取消理由：行程有变", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's PendingIntent holds the intent the app built; launching it opens the
        // detail screen as a tap would.
        Activity detail = launch(OrderDetailActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // All three buttons are tapped on the same dialog, which stays open across the first two.
        dialog.findViewById(R.id.cancel_reason).performClick();
        assertEquals("行程有变", text(next(CancelReasonActivity.class), R.id.text));
        dialog.findViewById(R.id.tousu).performClick();
        final Activity complain = next(TouSuActivity.class);
        // Only confirm_cancel sends the driver back to the main screen and finishes the detail
        // screen.
        dialog.findViewById(R.id.confirm_cancel).performClick();
        assertEquals(MainActivity3.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(detail.isFinishing());

        // job 17
        shadowOf(complain).clickMenuItem(R.id.confirm);
        // An empty complaint is refused with a toast.
        waitForToast("请输入投诉内容");
        suggest(complain, 2);
        ((EditText) complain.findViewById(R.id.et_request)).append("，未付车费");
        shadowOf(complain).clickMenuItem(R.id.confirm);
        waitUntil(complain::isFinishing);
        assertEquals(1, server.state.feedbacks.size());
        assertEquals("201705200006", server.state.feedbacks.get(0).get("orderNo").getAsString());
        // The content sent starts with two spaces before the suggested phrase and ends with the
        // typed text.
        assertEquals("  乘客逗我玩，未付车费", server.state.feedbacks.get(0).get("content").getAsString());
        // After sending, the screen returns to the main screen.
        assertEquals(MainActivity3.class.getName(), nextIntent().getComponent().getClassName());
        waitForToast("已投诉");
    }
}
