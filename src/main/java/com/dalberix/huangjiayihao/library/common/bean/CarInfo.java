/*
 * Car record with the model, the plate number and a car type code kept as a string.
 */
package com.dalberix.huangjiayihao.library.common.bean;

public class CarInfo {

    public String carModel;
    public String carNo;
    // "0", "1" or "2": the ordinal of CarType
    public String carType;

    public String getCarType() {
        return carType;
    }

    public String getCarNo() {
        return carNo;
    }
}
