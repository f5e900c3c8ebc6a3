/*
 * Withdrawal result with public fields, including one that converts the money text to a double.
 */
package com.dalberix.huangjiayihao.driver.bean;

public class WithDrawResult {

    public boolean isWithdrawal;
    public String withdrawalDataMoney;
    public int withdrawalDataWeek;

    // Amount is sent in cents
    public double getMoneyInDouble(){
        // For example, "1250" gives 12.5. Null or non-numeric text throws.
        return Double.parseDouble(withdrawalDataMoney) / 100;
    }
}
