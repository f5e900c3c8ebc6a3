/*
 * Holds process-wide driver registration and vehicle data in public static fields that any class
 * can read or write, and gives carInfo a fresh CarInfo when the application starts.
 */
package com.dalberix.huangjiayihao.driver.utils;

import android.app.Application;

import com.dalberix.huangjiayihao.library.common.bean.CarInfo;

public class MyApplication extends Application {

    public static String code;
    public static String phone;
    public static String name;
    public static String idCard;
    public static String drivingLicenseImg;
    public static String vehiclePermitImg;
    public static int driverType = 0;
    public static String city;
    public static CarInfo carInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Setting it here means carInfo is non-null for any code that runs after the application
        // is created.
        carInfo = new CarInfo();
    }

}
