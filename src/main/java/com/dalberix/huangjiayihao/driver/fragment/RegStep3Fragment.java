/*
 * Final registration step. It shows the name, ID number, plate and car model that earlier steps
 * kept in RegManager, and its button clears that data and returns to LoginActivity.
 */
package com.dalberix.huangjiayihao.driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.activity.LoginActivity;

public class RegStep3Fragment extends BaseRegFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_step3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextViewText(R.id.name, "姓名：" + mRegManager.getName());
        setTextViewText(R.id.id_card, "身份证号：" + mRegManager.getIdcard());
        // Reads the CarInfo stored by RegStep1Fragment; if it were null, this line would throw.
        setTextViewText(R.id.car_number, "车牌号：" + mRegManager.getCarInfo().carNo);
        setTextViewText(R.id.car_model, "汽车品牌：" + mRegManager.getCarInfo().carModel);

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除用户信息，返回到登录页
                mRegManager.setIdcard(null);
                // Phone, name and CarInfo are reset along with the ID card so a new registration
                // starts empty; the city is not cleared.
                mRegManager.setPhone(null);
                mRegManager.setName(null);
                mRegManager.setCarInfo(null);
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // Finishing the activity closes the registration screens and their back stack, so
                // pressing back from login does not return here.
                getActivity().finish();
            }
        });
    }
}
