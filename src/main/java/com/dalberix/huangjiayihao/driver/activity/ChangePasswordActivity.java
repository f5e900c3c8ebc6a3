/*
 * Changes the password using the old one. The submit button runs changePass, which reads the three
 * fields, stops with a toast at the first failed check, and only then sends the old and new
 * passwords to the server. A true result closes the screen; a false result or an error keeps it
 * open with the server message.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;

public class ChangePasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        findView(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePass();
            }
        });
    }


    void changePass() {

        String oldPass = getTextViewText(R.id.et1);
        String newPass = getTextViewText(R.id.et2);
        String confirmPass = getTextViewText(R.id.et3);

        // The checks run in this order, so the user sees one problem at a time; the isPassword
        // format check applies only to the new password, and its message asks for 6 to 16
        // characters.
        if (TextUtils.isEmpty(oldPass)) {
            showToast("旧密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(newPass)) {
            showToast("新密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(confirmPass)) {
            showToast("重复密码不能为空");
            return;
        }
        if (!isPassword(newPass)) {
            showToast("请输入6-16位的密码");
            return;
        }
        if (!newPass.equals(confirmPass)) {
            showToast("两次密码不一致");
            return;
        }
        showProgressDialog("正在提交...");
        mYFHttpClient.changePasswordByOldPass(oldPass, newPass, new YFAjaxCallBack<Boolean>() {
            @Override
            public Class<?> getResultClass() {
                return Boolean.class;
            }

            @Override
            public void onReceiveData(Boolean data, String msg) {

                // The progress dialog is dismissed on both outcomes, after finish() when the
                // change succeeds.
                if (data) {
                    showToast("修改成功");
                    finish();
                } else {
                    showToast("修改失败，" + msg);

                }
                cancelProgressDialog();
            }

            @Override
            public void onReceiveError(String data, String msg) {
                showToast("修改失败，" + msg);
                cancelProgressDialog();
            }
        });
    }
}
