/*
 * Drives the More screen and the screens it opens, using the AppTestBase helpers (login, next,
 * launch, click, idle) and MoneyJobsTest.text to read labels. The first test walks the four grid
 * tiles in order, checks each label, clicks it and expects the matching activity, then reads the
 * guide screen's first text. The second checks that the SMS share intent carries the signed-in
 * phone and that each WeChat button only raises a toast. The third checks the empty view, then
 * posts three notifications a second apart and expects them newest first.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.activity.CarGuideActivity;
import com.dalberix.huangjiayihao.driver.activity.MessageCenterActivity;
import com.dalberix.huangjiayihao.driver.activity.MoreActivity;
import com.dalberix.huangjiayihao.driver.activity.RecommendDriverActivity;
import com.dalberix.huangjiayihao.driver.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MoreJobsTest extends AppTestBase {

    @Test
    public void moreTilesOpenTheirScreensAndTheGuideShows() throws Exception {
        Activity main = login("13800000001", "abc123");
        shadowOf(main).clickMenuItem(R.id.more);
        MoreActivity more = next(MoreActivity.class);
        GridView grid = more.findView(R.id.gridview);
        // The names and screens lists are aligned by index, so tile i must carry names[i] and open
        // screens[i]; if the grid order changes, the label check fails before any click.
        List<String> names = List.of("推荐司机", "专车指南", "消息通知", "设置");
        List<Class<? extends Activity>> screens = List.of(RecommendDriverActivity.class, CarGuideActivity.class,
                MessageCenterActivity.class, SettingActivity.class);
        Activity guide = null;
        for (int i = 0; i < 4; i++) {
            // A null convertView makes the adapter build a fresh tile, so the label can be read
            // without the grid being laid out.
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(names.get(i), MoneyJobsTest.text(tile, R.id.name));
            grid.performItemClick(tile, i, i);
            // Each tile's screen is checked right after its click, before the next tile is
            // clicked, so every started screen is matched to the tile that opened it.
            Activity opened = next(screens.get(i));
            // Only index 1, the guide tile, sets guide; every other pass keeps the value already
            // held.
            guide = i == 1 ? opened : guide;
        }
        // The guide text is reached through fixed positions: the first child of the content frame,
        // then that child's first view, which must be a TextView.
        ViewGroup page = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("专车指南\n\n1. 上班"));
    }

    @Test
    public void recommendSendsThePhoneBySmsAndTellsWechatIsMissing() throws Exception {
        login("13800000001", "abc123");
        RecommendDriverActivity r = launch(RecommendDriverActivity.class, null);
        click(r, R.id.sms_share);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("13800000001"));
        // The toast count is taken before the taps so the check is relative: each WeChat button
        // must add exactly one toast, and the latest must carry the not-installed text.
        int toasts = ShadowToast.shownToastCount();
        click(r, R.id.weixin_style);
        click(r, R.id.weixin_circle);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageCenterListsNotificationsNewestFirstOrSaysNone() throws Exception {
        MessageCenterActivity none = launch(MessageCenterActivity.class, null);
        // No notifications have been posted yet, so the empty view must be showing.
        assertTrue(none.findViewById(R.id.empty).isShown());
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The ids are posted as 2, 3, 1 with idle(1000) between posts, so the post times differ;
        // newest first then reads 1, 3, 2, which matches neither id order nor post order.
        for (int id : new int[]{2, 3, 1}) {
            nm.notify(id, new NotificationCompat.Builder(app).setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("煌家一号").setContentText("通知" + id).build());
            idle(1000);
        }
        MessageCenterActivity m = launch(MessageCenterActivity.class, null);
        ListView list = m.findView(R.id.message_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by the adapter and its text2 read, with a space after each value,
            // hence the trailing space in the expected string.
            shown.append(MoneyJobsTest.text(list.getAdapter().getView(i, null, list), android.R.id.text2)).append(' ');
        }
        assertEquals("通知1 通知3 通知2 ", shown.toString());
        assertFalse(m.findViewById(R.id.empty).isShown());
    }
}
