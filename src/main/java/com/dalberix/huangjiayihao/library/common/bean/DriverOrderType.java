/*
 * The two order kinds: CurrentCar and ReservationCar.
 */
package com.dalberix.huangjiayihao.library.common.bean;

public enum DriverOrderType {
    CurrentCar, ReservationCar
}
