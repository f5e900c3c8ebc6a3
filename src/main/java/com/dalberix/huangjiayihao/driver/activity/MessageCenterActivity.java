/*
 * Lists this app's notifications that are still in the status bar, newest first, each row showing
 * its title and text. onCreate reads the active notifications from the NotificationManager once,
 * sorts them by post time descending, turns each one into a map keyed "title" and "text", and
 * binds those maps through a SimpleAdapter to the platform two-line row layout. The list is built
 * only at creation, so notifications posted or cleared later appear only after the screen is
 * created again.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * More > 消息通知: the app's notifications still showing, newest first.
 */
public class MessageCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ListView listView = findView(R.id.message_list);
        // When the adapter has no rows, the ListView hides itself and shows R.id.empty in its
        // place.
        listView.setEmptyView(findView(R.id.empty));

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getActiveNotifications returns only the notifications posted by the calling app that are
        // still showing.
        List<StatusBarNotification> notifications = new ArrayList<>(Arrays.asList(manager.getActiveNotifications()));
        Collections.sort(notifications, new Comparator<StatusBarNotification>() {
            @Override
            public int compare(StatusBarNotification a, StatusBarNotification b) {
                // The arguments are reversed (b before a) so that larger post times come first:
                // notifications posted at 1000 and 2000 ms end up in the order 2000, 1000.
                return Long.compare(b.getPostTime(), a.getPostTime());
            }
        });
        List<Map<String, Object>> data = new ArrayList<>();
        for (StatusBarNotification sbn : notifications) {
            Bundle extras = sbn.getNotification().extras;
            Map<String, Object> item = new HashMap<>();
            // A notification without a title or text stores null under that key.
            item.put("title", extras.getCharSequence(Notification.EXTRA_TITLE));
            item.put("text", extras.getCharSequence(Notification.EXTRA_TEXT));
            data.add(item);
        }
        // The "from" keys and "to" ids pair by position: "title" fills text1 and "text" fills
        // text2.
        listView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
