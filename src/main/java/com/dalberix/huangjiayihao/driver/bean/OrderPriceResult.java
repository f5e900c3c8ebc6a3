/*
 * Holds a fare breakdown: distance, low-speed time, per-unit prices, start price and increase,
 * integral, total price and a rush-hour flag. There is no arithmetic; every value is stored
 * exactly as set.
 */
package com.dalberix.huangjiayihao.driver.bean;

public class OrderPriceResult {

    private double drivingDistanceKm;

    /**
     * Reads the same field as getIsWorkRushHourTime. Both getters have to change together if the
     * field changes, and setIsWorkRushHourTime is the only setter for them.
     */
    public boolean isWorkRushHourTime() {
        return isWorkRushHourTime;
    }

    private boolean isWorkRushHourTime;
    /**
     * A double here, while OrderOnGoing.Order keeps lowSpeedTime as a String.
     */
    private double lowSpeedTime;
    private double lowSpeedUnitMinutePrice;
    private double startIncreasePrice;
    private double startPrice;
    private double totalIntegral;
    private double totalPrice;
    private double unitKmPrice;


    public double getTotalIntegral() {
        return totalIntegral;
    }

    public void setTotalIntegral(double totalIntegral) {
        this.totalIntegral = totalIntegral;
    }


    public double getDrivingDistanceKm() {
        return drivingDistanceKm;
    }

    public void setDrivingDistanceKm(double drivingDistanceKm) {
        this.drivingDistanceKm = drivingDistanceKm;
    }

    public boolean getIsWorkRushHourTime() {
        return isWorkRushHourTime;
    }

    public void setIsWorkRushHourTime(boolean isWorkRushHourTime) {
        this.isWorkRushHourTime = isWorkRushHourTime;
    }

    public double getLowSpeedTime() {
        return lowSpeedTime;
    }

    public void setLowSpeedTime(double lowSpeedTime) {
        this.lowSpeedTime = lowSpeedTime;
    }

    public double getLowSpeedUnitMinutePrice() {
        return lowSpeedUnitMinutePrice;
    }

    public void setLowSpeedUnitMinutePrice(double lowSpeedUnitMinutePrice) {
        this.lowSpeedUnitMinutePrice = lowSpeedUnitMinutePrice;
    }

    public double getStartIncreasePrice() {
        return startIncreasePrice;
    }

    public void setStartIncreasePrice(double startIncreasePrice) {
        this.startIncreasePrice = startIncreasePrice;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(double startPrice) {
        this.startPrice = startPrice;
    }

    /**
     * Stored, not computed from startPrice, unitKmPrice, lowSpeedTime and the other parts, so it
     * need not equal any combination of them.
     */
    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getUnitKmPrice() {
        return unitKmPrice;
    }

    public void setUnitKmPrice(double unitKmPrice) {
        this.unitKmPrice = unitKmPrice;
    }
}
