package com.dalberix.huangjiayihao.library.common.bean;

/**
 * Where a balance record comes from; the record's balanceSources is the ordinal.
 */
public enum BalanceRecordSources {
    OrderIncome("订单收入"), WithDraw("提现"), Reward("奖励"), Recharge("充值");

    private String name;

    BalanceRecordSources(String name) {
        this.name = name;
    }

    public static String getBalanceRecordSources(int balanceSources) {
        if (balanceSources < 0 || balanceSources >= values().length) {
            return "其他";
        }
        return values()[balanceSources].name;
    }
}
