// Stand-in for the Baidu navigation SDK (a host program, not served by any registry): plans nothing, guides nothing;
// it checks the route points, logs the route it would guide and reports the result to the listener.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class BaiduNaviManager {

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final String TAG = "BaiduNaviManager";
    private static BaiduNaviManager sInstance;

    public static synchronized BaiduNaviManager getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduNaviManager();
        }
        return sInstance;
    }

    /**
     * Unlike the Baidu navigation SDK, which plans a route and opens its guidance screen, this
     * stub only checks the nodes (at least two, in range, not both coordinates zero), logs the
     * route and posts the outcome to the listener.
     */
    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGpsNav,
                                   final RoutePlanListener listener) {
        boolean valid = nodes != null && nodes.size() >= 2;
        StringBuilder route = new StringBuilder();
        for (int i = 0; valid && i < nodes.size(); i++) {
            BNRoutePlanNode node = nodes.get(i);
            valid = node != null && Math.abs(node.getLatitude()) <= 90 && Math.abs(node.getLongitude()) <= 180
                    && (node.getLatitude() != 0 || node.getLongitude() != 0);
            if (valid) {
                route.append(i == 0 ? "" : " -> ").append(node.getName()).append(" (").append(node.getLatitude())
                        .append(", ").append(node.getLongitude()).append(", ").append(node.getCoordinateType()).append(")");
            }
        }
        if (valid) {
            Log.i(TAG, "route (preference " + preference + (isGpsNav ? ", GPS" : ", simulated") + "): " + route);
        } else {
            Log.w(TAG, "route plan failed: invalid route points");
        }
        final boolean planned = valid;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (planned) {
                        listener.onJumpToNavigator();
                    } else {
                        listener.onRoutePlanFailed();
                    }
                }
            });
        }
        return planned;
    }
}
