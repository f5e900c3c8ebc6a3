/*
 * Walks the driver's money screens: the balance on the profile screen, the balance-record list
 * with its pull-to-refresh, and the withdrawal screen with its weekday rule, daily limit, input
 * checks, confirmation and password. The server's withdrawWeekday is set from today's ISO weekday
 * to open or close withdrawals, and amounts are in cents on the server but in yuan on screen.
 * BillJobsTest reuses text(View, int). Checks made right after a tap without waiting are ones the
 * screen settles during the tap.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.activity.MeActivity;
import com.dalberix.huangjiayihao.driver.activity.MyFeeActivity;
import com.dalberix.huangjiayihao.driver.activity.WithDrawActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;

import backend.State;

public class MoneyJobsTest extends AppTestBase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on top, or "" when there is none. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the message view of the latest dialog, the standard message slot of an
        // AlertDialog; a dismissed dialog counts as none.
        return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView(), android.R.id.message);
    }

    private int today() {
        // ISO numbering, where Monday is 1 and Sunday 7.
        return LocalDate.now().getDayOfWeek().getValue();
    }

    private WithDrawActivity fill(WithDrawActivity w, String amount, String card, String password) {
        type(w, R.id.jine, amount);
        type(w, R.id.bank_number, card);
        type(w, R.id.bank_user_name, "张三");
        type(w, R.id.bank_name, "工商银行");
        type(w, R.id.password, password);
        // The click runs the screen's input checks straight away, so callers read the toast or
        // dialog at once.
        click(w, R.id.bt_withdraw);
        return w;
    }

    @Test
    public void balanceRecordsThenWithdraw() throws Exception {
        // Withdrawals are opened for today's weekday, so the limit loads and the button is
        // enabled.
        server.state.withdrawWeekday = today();
        Activity main = login("13800000001", "abc123");
        shadowOf(main).clickMenuItem(android.R.id.home);
        final Activity me = next(MeActivity.class);
        // 1280.50 is the driver's balance of 128050 cents.
        waitUntil(() -> text(me, R.id.my_yue).equals("1280.50"));
        click(me, R.id.my_fee);
        MyFeeActivity fee = next(MyFeeActivity.class);
        assertEquals("￥ 1280.50", text(fee, R.id.balance));
        PullToRefreshListView pull = (PullToRefreshListView) ((ViewGroup) fee.findViewById(android.R.id.content)).getChildAt(0);
        final ListView list = pull.getRefreshableView();
        // Position 0 is not a record, since rows are read from 1, so 1 + 7 means seven records.
        waitUntil(() -> list.getAdapter().getCount() == 1 + 7);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(server.state.balanceRecords.get(0).creationTime.substring(0, 10) + " 奖励 ¥10.00",
                text(row, R.id.date) + " " + text(row, R.id.from) + " " + text(row, R.id.price));
        // a record arrives on the server; pulling the list down shows it
        State.Record r = new State.Record();
        r.driverId = 1;
        r.creationTime = "2030-01-02 03:04:05";
        r.balanceSources = 3;
        r.changeValue = 5000;
        server.state.balanceRecords.add(0, r);
        long t = SystemClock.uptimeMillis();
        // Down near the top, then down the screen by 890 px, far enough to pull the list into
        // refreshing; the events are 20 ms apart.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 900},
                {MotionEvent.ACTION_UP, 900}};
        for (int i = 0; i < moves.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, moves[i][0], 100, moves[i][1], 0));
        }
        // Robolectric does not draw, so the end of the spinner's animation is signalled by hand
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The pull layout's two children are the list and one other view; 1 - index picks the
        // other one, whichever order they are in.
        end.invoke(pull.getChildAt(1 - pull.indexOfChild(list)));
        // The refresh fetches again, and there are now eight records with the new one first.
        waitUntil(() -> list.getAdapter().getCount() == 1 + 8);
        row = list.getAdapter().getView(1, null, list);
        // Source 3 shows with its top-up label, and 5000 cents shows as ¥50.00.
        assertEquals("2030-01-02 充值 ¥50.00", text(row, R.id.date) + " " + text(row, R.id.from) + " " + text(row, R.id.price));

        click(fee, R.id.tixian);
        // Going to withdraw finishes the fee screen.
        assertTrue(fee.isFinishing());
        final WithDrawActivity w = next(WithDrawActivity.class);
        // The hint shows today's limit once the server's answer is in.
        waitUntil(() -> "今日提现上限￥500.0".equals(String.valueOf(((EditText) w.findViewById(R.id.jine)).getHint())));
        fill(w, "2.3", "6222020200112233445", "123456");
        assertEquals("您确定要提现吗", dialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("提现成功");
        // Success closes the screen.
        assertTrue(w.isFinishing());
        // 2.3 yuan takes 230 cents off the balance: 128050 - 230 = 127820.
        assertEquals(128050 - 230, server.state.drivers.get(0).balance);
        State.Record rec = server.state.balanceRecords.get(0);
        // The withdrawal is logged at the head of the list as driver 1, source 1, -230 cents.
        assertEquals("1 1 -230", rec.driverId + " " + rec.balanceSources + " " + rec.changeValue);
        SharedPreferences sp = app.getSharedPreferences("13800000001", 0);
        // The card is kept in a preferences file named after the driver's phone.
        assertEquals("6222020200112233445", sp.getString("bankNum", null));
        // the bank details come back on the next withdrawal, and today's limit has gone down
        final WithDrawActivity again = launch(WithDrawActivity.class, null);
        assertEquals("6222020200112233445 张三 工商银行", text(again, R.id.bank_number) + " "
                + text(again, R.id.bank_user_name) + " " + text(again, R.id.bank_name));
        // The limit drops by today's withdrawal: 500.0 - 2.3 = 497.7.
        waitUntil(() -> "今日提现上限￥497.7".equals(String.valueOf(((EditText) again.findViewById(R.id.jine)).getHint())));
    }

    @Test
    public void withdrawRefusesWrongDayAndBadInput() throws Exception {
        // today % 7 + 1 is always tomorrow, with Sunday 7 wrapping to Monday 1, so withdrawals are
        // closed today.
        server.state.withdrawWeekday = today() % 7 + 1;
        login("13800000001", "abc123");
        final WithDrawActivity closed = launch(WithDrawActivity.class, null);
        // The refusal dialog names the weekday number on which withdrawals open.
        waitUntil(() -> dialog().equals("周" + server.state.withdrawWeekday + "才可以提现"));
        assertFalse(closed.findViewById(R.id.bt_withdraw).isEnabled());

        server.state.withdrawWeekday = today();
        final WithDrawActivity w = launch(WithDrawActivity.class, null);
        // The button turns on only after the server's answer allows today.
        waitUntil(() -> w.findViewById(R.id.bt_withdraw).isEnabled());
        fill(w, "500.1", "6222020200112233445", "123456");
        // 500.1 is over the 500.0 limit and is refused with a dialog.
        assertEquals("您今日仅有500.0元可提现", dialog());
        fill(w, "1", "6222020200112233445", "123456");
        assertEquals("请输入不小于一元钱的金额", ShadowToast.getTextOfLatestToast());
        fill(w, ".", "6222020200112233445", "123456");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        fill(w, "100", "622202020011223", "123456");
        // A 15-digit card number is refused, while the 19-digit one above passes.
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        // one decimal place at most
        type(w, R.id.jine, "100.5");
        ((EditText) w.findViewById(R.id.jine)).append("5");
        // A second decimal digit is dropped as it is typed.
        assertEquals("100.5", text(w, R.id.jine));

        fill(w, "100", "6222020200112233445", "654321");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password is refused by the server only after the driver confirms.
        waitForToast("密码错误");
        // The balance is unchanged and no card is saved, so bank details are stored only after a
        // successful withdrawal.
        assertEquals(128050, server.state.drivers.get(0).balance);
        assertFalse(app.getSharedPreferences("13800000001", 0).contains("bankNum"));
    }
}
