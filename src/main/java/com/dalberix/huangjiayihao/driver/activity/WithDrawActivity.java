/*
 * Lets a driver request a cash withdrawal to a bank card. onCreate prefills the bank name, card
 * number and account name from a SharedPreferences file, disables the submit button, and asks the
 * server through ifCanWithDraw whether withdrawing is allowed today. Only a positive answer stores
 * the limit in withDrawResult and enables the button. onClick validates the form and, after a
 * confirmation dialog, applyWithDraw submits it; on success the bank details are saved back to the
 * same preferences file for next time.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.bean.WithDrawResult;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;

/**
 * 提现
 *
 */
public class WithDrawActivity extends BaseActivity {

    private EditText mEdiTextBankNumber;
    private EditText mEditTextBankUserName;
    private EditText mEditTextWithDrawMoney;
    private EditText mEditTextBankName;
    private EditText mEditTextPassword;

    /**
     * Snapshots of the form taken in onClick; the confirmation dialog's listener passes these, not
     * the live fields, to applyWithDraw.
     */
    private String mStringBankNum;
    private String mStringBankUserName;
    private String mStringWithDrawMoney;
    private String mStringPassword;

    private DriverInfoManager manager;
    /**
     * Per-driver preferences holding the last bank name, card number and account name under the
     * keys "bankName", "bankNum" and "userName".
     */
    SharedPreferences sp;
    /**
     * Read only by the amount field's InputFilter; with 1, the field keeps at most one digit after
     * the decimal point.
     */
    private static final int DECIMAL_DIGITS = 1;//小数的位数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw);
        mEditTextBankName = (EditText) findView(R.id.bank_name);
        mEdiTextBankNumber = (EditText) findView(R.id.bank_number);
        mEditTextBankUserName = (EditText) findView(R.id.bank_user_name);
        mEditTextWithDrawMoney = (EditText) findView(R.id.jine);
        mEditTextPassword = (EditText) findView(R.id.password);
        manager = DriverInfoManager.getInstance(this);
        // The file is named after the logged-in driver's phone number, so each driver account on
        // the device keeps its own saved bank details.
        sp=getSharedPreferences(manager.getDriverUserInfo().getDriverInfo().getPhoneNumber(),MODE_PRIVATE);
        // The button stays disabled until the server confirms withdrawal is allowed, which also
        // ensures withDrawResult is set before onClick compares the amount with it.
        findView(R.id.bt_withdraw).setEnabled(false);
        if(sp!=null){
            mEditTextBankName.setText(sp.getString("bankName",""));
            mEdiTextBankNumber.setText(sp.getString("bankNum",""));
            mEditTextBankUserName.setText(sp.getString("userName",""));

        }
        ifCanWithDraw();


        //小数点后只保留一位小数
        InputFilter lengthfilter = new InputFilter() {
            // Only input after the point is limited. With "12." the split gives one part, so the
            // first decimal digit is accepted. With "12.3" the diff is 1 + 1 - 1 = 1, so a
            // character typed after the point is trimmed to nothing.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 删除等特殊字符，直接返回
                if ("".equals(source.toString())) {
                    // Null tells Android to keep the edit as typed.
                    return null;
                }
                String dValue = dest.toString();
                String[] splitArray = dValue.split("\\.");
                if (splitArray.length > 1) {
                    String dotValue = splitArray[1];
                    int diff = (dotValue.length() + 1) - DECIMAL_DIGITS;
                    // The cursor check limits only the fractional part, so typing before the point
                    // in "12.3", for example to make "512.3", is still accepted.
                    if (diff > 0 && dstart > dValue.indexOf('.')) {
                        return source.subSequence(start, end - diff);
                    }
                }
                return null;
            }
        };
        mEditTextWithDrawMoney.setFilters(new InputFilter[]{lengthfilter});
        findView(R.id.bt_withdraw).setOnClickListener(this);
    }

    /**
     * Set only when the server allows withdrawal today; it holds the daily limit read through
     * getMoneyInDouble.
     */
    WithDrawResult withDrawResult;

    private void ifCanWithDraw() {
        mYFHttpClient.withDrawApplyDetail(new YFAjaxCallBack<WithDrawResult>() {

            @Override
            public Class<?> getResultClass() {
                return WithDrawResult.class;
            }

            @Override
            public void onReceiveData(WithDrawResult data, String msg) {
                // When withdrawal is not allowed, the dialog names the permitted weekday from
                // withdrawalDataWeek and the button stays disabled.
                if (!data.isWithdrawal) {
                    new AlertDialog.Builder(getActivity()).setTitle("提示")
                            .setMessage("周" + data.withdrawalDataWeek + "才可以提现").show();
                } else {
                    withDrawResult = data;
                    // The hint shows today's limit, the same value onClick later checks the amount
                    // against.
                    mEditTextWithDrawMoney.setHint("今日提现上限￥" + withDrawResult.getMoneyInDouble());
                    findView(R.id.bt_withdraw).setEnabled(true);
                }

            }

            @Override
            public void onReceiveError(String data, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        mStringBankNum = mEdiTextBankNumber.getText().toString();
        mStringBankUserName = mEditTextBankUserName.getText().toString();
        mStringWithDrawMoney = mEditTextWithDrawMoney.getText().toString();
        mStringPassword = mEditTextPassword.getText().toString();


        // Checks run in order and only the first failure is reported. For example, "0.5" stops at
        // the one-yuan check, and 600 with a 1000 limit passes the limit check but stops at the
        // 500 cap.
        if (TextUtils.isEmpty(mStringWithDrawMoney)) {
            showToast("请输入提现金额");
        } else {

            double money;
            try {
                money = Double.parseDouble(mStringWithDrawMoney);
            } catch (NumberFormatException e) {
                money = 0; // e.g. a lone "."
            }
            if (money <= 0) {
                showToast("请输入正确的金额");
            } else if (money <= 1) {
                showToast("请输入不小于一元钱的金额");
            } else if (TextUtils.isEmpty(mStringBankNum)) {
                showMessage("银行卡号不能为空");
            } else if (TextUtils.isEmpty(mStringBankUserName)) {
                showMessage("账户姓名不能为空");
            } else if (TextUtils.isEmpty(mStringPassword)) {
                showMessage("提现密码不能为空");
            } else if (mStringBankNum.length() < 16) {
                showToast("请输入正确的银行卡号");
            } else if (TextUtils.isEmpty(mEditTextBankName.getText().toString())) {
                showMessage("请输入开户银行");
            } else if (money > withDrawResult.getMoneyInDouble()) {
                new AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage("您今日仅有" + withDrawResult.getMoneyInDouble() + "元可提现").show();
            } else if (money > 500) {
                showMessage("请输入小于500元的金额");
            } else {
                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定要提现吗").setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request goes out only after the driver taps "是"; "否" just closes the
                        // dialog.
                        applyWithDraw(mStringWithDrawMoney, mStringBankNum, mStringBankUserName, mStringPassword);
                    }
                }).show();
            }
        }
    }

    private void applyWithDraw(String withDrawMoney, final String bankNum, final String userName, String withDrawPassword) {

        // The amount is sent as an int in units of 1/100 of the entered value, rounded. For
        // example, "12.5" becomes 1250 and "2.3" 230.
        double mDoubleWithDrawMoney = Double.parseDouble(withDrawMoney) * 100;
        mYFHttpClient.applyWithDraw(userName, bankNum, (int) Math.round(mDoubleWithDrawMoney), withDrawPassword, new YFAjaxCallBack<Boolean>() {
            @Override
            public Class<?> getResultClass() {
                return Boolean.class;
            }

            @Override
            public void onReceiveData(Boolean data, String msg) {
                if (data != null && data) {
                    // Each key is written with its own commit. The bank name is read from the
                    // field when the response arrives, not taken from the submitted values.
                    sp.edit().putString("bankNum",bankNum).commit();
                    sp.edit().putString("userName",userName).commit();
                    sp.edit().putString("bankName",mEditTextBankName.getText().toString()).commit();

                    showMessage("提现成功");
                    // The screen closes only on a true result; a false or null result leaves the
                    // form open with no message.
                    finish();
                }
            }

            @Override
            public void onReceiveError(String data, String msg) {
                // The error text is compared exactly, so only the server message "密码错误" gets the
                // short toast; any other message is shown after a failure prefix.
                if("密码错误".equals(msg)){
                    showToast("密码错误");
                }else{
                    showToast("提现失败，原因：" + msg);
                }
            }
        });
    }
}
