/*
 * Process-wide singleton holding one OrderOnGoing.Order. setmOrder replaces it, and the context
 * given to getInstance is not used.
 */
package com.dalberix.huangjiayihao.driver.manager;

import android.content.Context;

import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;

/**
 * Holds the order last set.
 */
public class DriverOrderInfoManager {

    private static DriverOrderInfoManager sInstance;

    private OrderOnGoing.Order mOrder;

    public static synchronized DriverOrderInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DriverOrderInfoManager();
        }
        return sInstance;
    }

    public void setmOrder(OrderOnGoing.Order order) {
        // Overwrites any earlier order, null included.
        mOrder = order;
    }
}
