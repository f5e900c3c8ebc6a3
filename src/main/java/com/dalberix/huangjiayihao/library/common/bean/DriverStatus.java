package com.dalberix.huangjiayihao.library.common.bean;

public enum DriverStatus {
    OnWork, OffWork, Disabled;

    /**
     * The work button's text: the action it offers from this status.
     */
    public static String getDriverStatus(DriverStatus status) {
        return status == OnWork ? "下班" : "上班";
    }
}
