/*
 * States of an order, plus the label that each state gives the order row's button.
 */
package com.dalberix.huangjiayihao.library.common.bean;

public enum DriveOrderState {
    Created, RobbedWaitingService, Serving, ServiceEndUnpaid, CustomerRobbedCancel, DriverCancel;

    /**
     * The label of an order row's handle button.
     */
    public static String getOrderString(DriveOrderState state) {
        // A null state gives an empty label.
        if (state == null) {
            return "";
        }
        switch (state) {
            case Created:
                return "抢单";
            case RobbedWaitingService:
                return "去接乘客";
            case Serving:
                return "服务中";
            case ServiceEndUnpaid:
                return "待支付";
            case CustomerRobbedCancel:
                return "乘客已取消";
            // default covers DriverCancel and any constant added later.
            default:
                return "已取消";
        }
    }
}
