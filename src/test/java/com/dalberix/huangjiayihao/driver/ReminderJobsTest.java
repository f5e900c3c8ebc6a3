/*
 * Tests the reminder for a grabbed reservation. Opening its order details starts AlarmService with
 * the reservation time, and the service schedules an RTC_WAKEUP alarm one hour before that time.
 * When the alarm fires, AlarmReceiver opens TransparentActivity if the app is in the foreground,
 * or posts a notification that leads to MainActivity3 if it is in the background. It does nothing
 * unless the order is still waiting for service. alarmServiceStart drains the queue of started
 * services to find the AlarmService start among other service starts.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.OrderDetailActivity;
import com.dalberix.huangjiayihao.driver.activity.TransparentActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.receiver.AlarmReceiver;
import com.dalberix.huangjiayihao.driver.service.AlarmService;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import backend.State;

public class ReminderJobsTest extends AppTestBase {

    /**
     * The same pattern as the server's reservationDataTime and the alarmTime extra. Times are
     * turned into epoch millis in the system default zone.
     */
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The intent of the next AlarmService start, skipping other services. */
    Intent alarmServiceStart() {
        Intent i;
        // getNextStartedService consumes each intent it returns, so skipped starts are lost. When
        // the queue is exhausted this returns null, which proves that no AlarmService start
        // happened.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(AlarmService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void grabbedReservationRemindsAnHourBefore() throws Exception {
        final MainActivity3 main = (MainActivity3) login("13800000001", "abc123");
        click(main, R.id.work);
        ServingJobsTest.tapRow(this, main, "201705200007");
        next(OrderDetailActivity.class);
        // Robolectric does not run started services, so the captured intent is delivered to a
        // service built here, with flags 0 and startId 1.
        Robolectric.buildService(AlarmService.class, alarmServiceStart()).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(alarms()).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        String reservation = null;
        for (State.Order o : server.state.orders) {
            // Non-matching orders keep the previous value, so reservation ends up holding the time
            // of the order numbered 201705200007.
            reservation = o.orderNo.equals("201705200007") ? o.reservationDataTime : reservation;
        }
        // For a reservation at 10:00:00, due is 09:00:00 local time, in epoch millis.
        long due = LocalDateTime.parse(reservation, FMT).minusHours(1).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(due, alarm.getTriggerAtMs());
        // the app is in the foreground when it fires: the reminder screen
        alarm.operation.send();
        TransparentActivity reminder = next(TransparentActivity.class);
        assertEquals("您在" + reservation + "有条待上车的预约单", text(reminder, R.id.text));
        // the system restarts the sticky service with no intent
        assertEquals(Service.START_STICKY, Robolectric.buildService(AlarmService.class).create().get().onStartCommand(null, 0, 2));
    }

    @Test
    public void reminderOnlyForWaitingOrders() throws Exception {
        Gson gson = new Gson();
        // Dropping nanos makes the formatted time exact to the second. Two hours ahead keeps the
        // one-hour-early alarm in the future.
        String time = LocalDateTime.now().plusHours(2).withNano(0).format(FMT);
        // a reservation two hours ahead sets its alarm an hour before; one 30 minutes ahead none
        launch(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra("data",
                gson.fromJson("{orderNo:'1',orderType:ReservationCar,orderStatus:RobbedWaitingService,reservationDataTime:'"
                        + time.replace(' ', 'T') + ".123+08:00'}", OrderOnGoing.Order.class)));
        Intent start = alarmServiceStart();
        assertEquals(time, start.getStringExtra("alarmTime"));
        // Despite its key, the timeDifference extra carries the absolute trigger time in epoch
        // millis: the reservation time minus one hour.
        assertEquals(LocalDateTime.parse(time, FMT).minusHours(1).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                start.getLongExtra("timeDifference", 0));
        launch(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra("data",
                gson.fromJson("{orderNo:'2',orderType:ReservationCar,orderStatus:RobbedWaitingService,reservationDataTime:'"
                        + LocalDateTime.now().plusMinutes(30).withNano(0).format(FMT) + "'}", OrderOnGoing.Order.class)));
        // For a reservation 30 minutes ahead, one hour before is already past, so no AlarmService
        // start is queued.
        assertNull(alarmServiceStart());

        // when the alarm fires: nothing for cancelled, serving or ended orders
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The four cancelled, serving and ended statuses come first and must produce nothing. The
        // waiting status is last because the background process info set for it stays in place.
        for (String status : new String[]{"CustomerRobbedCancel", "DriverCancel", "Serving", "ServiceEndUnpaid", "RobbedWaitingService"}) {
            if (status.equals("RobbedWaitingService")) {   // the app in the background (its service runs): a notification instead of the screen
                ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
                // IMPORTANCE_SERVICE marks the app's process as running only a service, which the
                // receiver treats as background.
                p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
            }
            new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).setAction(AppContext.ALARM_ACTION).putExtra("msg", time)
                    .putExtra("orderInfo", gson.fromJson("{orderNo:'1',orderStatus:" + status + "}", OrderOnGoing.Order.class)));
            // No activity starts for any status, not even the waiting one, because the app is in
            // the background by then.
            assertNull(status, shadowOf(app).getNextStartedActivity());
        }
        // The single notification, id 0, is the one for the waiting order. The size check shows
        // the other four statuses posted nothing.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("您在" + time + "有条待上车的预约单", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, shadowOf(nm).size());
        // Tapping the notification opens MainActivity3.
        assertEquals(MainActivity3.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
