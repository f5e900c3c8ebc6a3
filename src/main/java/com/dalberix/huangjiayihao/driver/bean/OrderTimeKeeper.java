/*
 * Holds an order together with the MockLocationManager passed to its constructor, in
 * package-private fields that other classes in this package can read.
 */
package com.dalberix.huangjiayihao.driver.bean;

import com.dalberix.huangjiayihao.driver.manager.MockLocationManager;

import java.util.Timer;
import java.util.TimerTask;

public class OrderTimeKeeper {
    OrderOnGoing.Order mOrder;
    Timer mTimer;
    TimerTask mTimerTask;
    MockLocationManager mockLocationManager;

    public OrderTimeKeeper(MockLocationManager mockLocationManager, OrderOnGoing.Order mOrder) {
        this.mockLocationManager = mockLocationManager;
        this.mOrder = mOrder;
    }

}
