/*
 * Holds a driver's balance records as a total count, a total amount and a list of MyFeeDetail
 * entries. Each entry carries one record's type and source codes, its change values, the resulting
 * balance and a creation timestamp. There is no logic beyond plain accessors, apart from the
 * date-trimming getter.
 */
package com.dalberix.huangjiayihao.driver.bean;

import java.util.List;

public class MyFee {

    private int totalCount;
    private int totalAmount;

    /**
     * Stays null until setItems is called, and the getter hands back the stored list itself.
     */
    private List<MyFeeDetail> items;

    public List<MyFeeDetail> getItems() {
        return items;
    }

    public void setItems(List<MyFeeDetail> items) {
        this.items = items;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Static nested, so entries can be created without a MyFee instance. All fields are plain ints
     * apart from the timestamp text.
     */
    public static class MyFeeDetail {
        private String creationTime;
        private int balanceRecordType;
        private int balanceSources;
        private int changedBalance;
        private int changeValue;
        private int currentBalance;
        private int driverId;

        // Date part (yyyy-MM-dd) of the timestamp
        public String getCreationTime() {
            // The setter keeps the full string, so the stored value and the getter differ. This
            // throws NullPointerException if creationTime was never set, and
            // StringIndexOutOfBoundsException if it is shorter than ten characters.
            return creationTime.substring(0,10);
        }

        public void setCreationTime(String creationTime) {
            this.creationTime = creationTime;
        }

        public int getBalanceRecordType() {
            return balanceRecordType;
        }

        public void setBalanceRecordType(int balanceRecordType) {
            this.balanceRecordType = balanceRecordType;
        }

        public int getBalanceSources() {
            return balanceSources;
        }

        public void setBalanceSources(int balanceSources) {
            this.balanceSources = balanceSources;
        }

        public int getChangedBalance() {
            return changedBalance;
        }

        public void setChangedBalance(int changedBalance) {
            this.changedBalance = changedBalance;
        }

        public int getChangeValue() {
            return changeValue;
        }

        public void setChangeValue(int changeValue) {
            this.changeValue = changeValue;
        }

        public int getCurrentBalance() {
            return currentBalance;
        }

        public void setCurrentBalance(int currentBalance) {
            this.currentBalance = currentBalance;
        }

        public int getDriverId() {
            return driverId;
        }

        public void setDriverId(int driverId) {
            this.driverId = driverId;
        }
    }
}
