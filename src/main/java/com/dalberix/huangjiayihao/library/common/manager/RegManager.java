/*
 * Holds the registration wizard's answers (city, car, name, ID card number, phone) in one lazily
 * created, process-wide instance. Every wizard screen that calls getInstance reads and writes this
 * same object. The fields start null and change only through their setters.
 */
package com.dalberix.huangjiayihao.library.common.manager;

import com.dalberix.huangjiayihao.library.common.bean.CarInfo;

/**
 * What the registration wizard has collected so far.
 */
public class RegManager {

    private static RegManager sInstance;

    private String mCity;
    private CarInfo mCarInfo;
    private String mName;
    private String mIdcard;
    private String mPhone;

    /**
     * synchronized so that two threads calling this for the first time at once still share a
     * single instance.
     */
    public static synchronized RegManager getInstance() {
        if (sInstance == null) {
            sInstance = new RegManager();
        }
        return sInstance;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public CarInfo getCarInfo() {
        return mCarInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        mCarInfo = carInfo;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getIdcard() {
        return mIdcard;
    }

    public void setIdcard(String idcard) {
        mIdcard = idcard;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }
}
