/*
 * Checks the driver's bill screen: its day, week and month ranges, the previous and next buttons
 * across leap days, week boundaries and year ends, the type filter, and the listed count and
 * total. Records go straight into the server's state, and shows works out the expected count and
 * sum from that same state. Before each test the HTTP client's executor is swapped for one that
 * counts requests in flight, and settled waits for that count to reach zero before it checks,
 * because some range changes send two requests whose answers can arrive in either order. The
 * original executor is put back afterwards.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalberix.huangjiayihao.driver.activity.BillActivity;
import com.dalberix.huangjiayihao.driver.activity.MeActivity;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.State;

public class BillJobsTest extends AppTestBase {

    /**
     * Adds a record for driver 1 at the head of the list; type sets both the record type and the
     * source, and cents are hundredths, so -12340 shows as -123.4.
     */
    private void record(String time, int type, int cents) {
        State.Record r = new State.Record();
        r.driverId = 1;
        r.creationTime = time;
        r.balanceRecordType = type;
        r.balanceSources = type;
        r.changeValue = cents;
        server.state.balanceRecords.add(0, r);
    }

    /** Waits until the screen lists the driver's records from..to of the type (-1 all) and their total. */
    private void shows(final BillActivity b, LocalDate from, LocalDate to, int type) throws Exception {
        final ListView list = ((PullToRefreshListView) b.findViewById(R.id.list)).getRefreshableView();
        int n = 0, sum = 0;
        // Matching compares time strings; this works because every time has the fixed-width
        // yyyy-MM-dd HH:mm:ss form, so 00:00:00 to 23:59:59 takes whole days with both ends
        // included.
        for (State.Record r : server.state.balanceRecords) {
            if (r.driverId == 1 && (type < 0 || r.balanceRecordType == type)
                    && r.creationTime.compareTo(from + " 00:00:00") >= 0 && r.creationTime.compareTo(to + " 23:59:59") <= 0) {
                n++;
                sum += r.changeValue;
            }
        }
        // The count is joined with the money label; sum / 100.0 is a double, so one record of
        // -12340 cents gives "1 ￥：-123.4".
        final String expected = n + " ￥：" + sum / 100.0;
        settled(() -> expected.equals(list.getAdapter().getCount() + " " + text(b, R.id.money)));
    }

    /** Clicks previous or next with the screen's cursor on y-m-d; waits for the range label and total. */
    private void move(BillActivity b, int y, int m, int d, int button, String label, String total) throws Exception {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based, hence m - 1, and clear() leaves the time at midnight.
        c.set(y, m - 1, d);
        Field cursor = BillActivity.class.getDeclaredField("mCalendar");
        cursor.setAccessible(true);
        // Puts the screen's private cursor on the given day, so the click moves from there instead
        // of from today.
        cursor.set(b, c);
        click(b, button);
        // The range label is set during the click itself, so it is checked at once; only the total
        // waits on the network.
        assertEquals(label, text(b, R.id.date));
        settled(() -> total.equals(text(b, R.id.money)));
    }

    /** Waits until every request the screen made is answered and handled, then checks the condition. */
    private void settled(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // A request still on a worker thread may yet change the screen, so the check waits for
            // it.
            if (pending.get() > 0) {
                return false;
            }
            // The worker has finished, but its result may still be posted to the main thread;
            // idle() runs those posts before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        });
    }

    /**
     * Counts requests handed to the client's executor and not yet finished; workers write it and
     * the test thread reads it, hence atomic.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Holds the client's own executor so it can be put back, since the client instance is shared
     * with later tests.
     */
    private Object pool;

    /** Counts the HTTP client's requests in flight (some screen changes ask twice; answers may cross). */
    @Before
    public void countRequests() throws Exception {
        pool = executor().get(YFHttpClientImpl.getInstance());
        // No core threads and a SynchronousQueue make the pool start a thread for each task at
        // once, so no request waits behind another.
        executor().set(YFHttpClientImpl.getInstance(), new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>()) {
            @Override
            public void execute(Runnable task) {
                // The count rises before the task is handed over, so a fast task cannot finish and
                // decrement first.
                pending.incrementAndGet();
                super.execute(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable t) {
                // This runs on the worker after the task returns, so the count falls only when the
                // request's background work is done.
                pending.decrementAndGet();
            }
        });
    }

    @After
    public void restoreRequests() throws Exception {
        // Without this, the counting executor would stay in the shared client for later tests.
        executor().set(YFHttpClientImpl.getInstance(), pool);
    }

    private static Field executor() throws Exception {
        Field f = YFHttpClientImpl.class.getDeclaredField("mExecutor");
        f.setAccessible(true);
        return f;
    }

    @Test
    public void billListsDayWeekMonthWithFilterAndTotal() throws Exception {
        LocalDate today = LocalDate.now();
        // At 23:59:59 today the record sits on the day's upper edge and must still be listed.
        record(today + " 23:59:59", 1, -12340);
        Activity main = login("13800000001", "abc123");
        shadowOf(main).clickMenuItem(android.R.id.home);
        click(next(MeActivity.class), R.id.my_bill);
        BillActivity b = next(BillActivity.class);
        assertEquals(today.toString(), text(b, R.id.date));
        shows(b, today, today, -1);
        ListView list = ((PullToRefreshListView) b.findViewById(R.id.list)).getRefreshableView();
        View row = list.getAdapter().getView(0, null, list);
        // Type 1 shows in the row with its label, and -12340 cents shows as -123.4.
        assertEquals(today + " 提现 -123.4", MoneyJobsTest.text(row, R.id.date) + " "
                + MoneyJobsTest.text(row, R.id.from) + " " + MoneyJobsTest.text(row, R.id.price));

        click(b, R.id.rb5);
        // Weeks run Monday to Sunday, and previous shifts the whole range back seven days.
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        assertEquals(monday + "到\n" + monday.plusDays(6), text(b, R.id.date));
        shows(b, monday, monday.plusDays(6), -1);
        click(b, R.id.previous);
        assertEquals(monday.minusDays(7) + "到\n" + monday.minusDays(1), text(b, R.id.date));
        shows(b, monday.minusDays(7), monday.minusDays(1), -1);

        click(b, R.id.rb6);
        LocalDate first = today.withDayOfMonth(1), last = today.with(TemporalAdjusters.lastDayOfMonth());
        assertEquals(first + "到\n" + last, text(b, R.id.date));
        shows(b, first, last, -1);
        click(b, R.id.rb3);
        // rb3 keeps the month range but lists only type 1.
        shows(b, first, last, 1);
    }

    @Test
    public void billRangesKeepLeapDaysWeeksAndYearEnds() throws Exception {
        String[] times = {"2024-01-31 23:59:59", "2024-02-01 00:00:00", "2024-02-29 23:59:59", "2024-03-01 00:00:00",
                "2024-12-29 23:59:59", "2024-12-30 00:00:00", "2025-01-05 23:59:59", "2025-01-06 00:00:00"};
        for (int i = 0; i < times.length; i++) {
            // Amounts 100 << i come to 1, 2, 4 and up to 128 yuan, one bit each, so any total
            // shows which records a range took; each pair of times straddles a boundary.
            record(times[i], 0, 100 << i);
        }
        login("13800000001", "abc123");
        BillActivity b = launch(BillActivity.class, null);
        LocalDate today = LocalDate.now();
        shows(b, today, today, -1);
        // Going back from 2024-03-01 lands on the leap day, which holds only the 4-yuan record.
        move(b, 2024, 3, 1, R.id.previous, "2024-02-29", "￥：4.0");
        move(b, 2024, 2, 29, R.id.next, "2024-03-01", "￥：8.0");

        click(b, R.id.rb5);
        shows(b, today.with(DayOfWeek.MONDAY), today.with(DayOfWeek.SUNDAY), -1);
        // The week 2024-12-30 to 2025-01-05 takes 32 + 64 = 96; the 16 on Sunday 12-29 falls in
        // the week before.
        move(b, 2025, 1, 12, R.id.previous, "2024-12-30到\n2025-01-05", "￥：96.0");
        // From Sunday 12-29, next reaches the week that starts Monday 12-30, the same range.
        move(b, 2024, 12, 29, R.id.next, "2024-12-30到\n2025-01-05", "￥：96.0");
        move(b, 2025, 1, 5, R.id.next, "2025-01-06到\n2025-01-12", "￥：128.0");

        click(b, R.id.rb6);
        shows(b, today.withDayOfMonth(1), today.with(TemporalAdjusters.lastDayOfMonth()), -1);
        // From 31 March, previous gives February 2024 with its 29 days: 2 + 4 = 6.
        move(b, 2024, 3, 31, R.id.previous, "2024-02-01到\n2024-02-29", "￥：6.0");
        // From 31 January, next also gives February rather than spilling into March.
        move(b, 2024, 1, 31, R.id.next, "2024-02-01到\n2024-02-29", "￥：6.0");
        // 2100 is not a leap year, so February ends on the 28th, and no records fall in it.
        move(b, 2100, 3, 15, R.id.previous, "2100-02-01到\n2100-02-28", "￥：0.0");
        // Next from December crosses into January 2025: 64 + 128 = 192.
        move(b, 2024, 12, 1, R.id.next, "2025-01-01到\n2025-01-31", "￥：192.0");
    }
}
