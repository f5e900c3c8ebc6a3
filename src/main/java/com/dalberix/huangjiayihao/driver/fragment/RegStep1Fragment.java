/*
 * First registration step. It collects the city, car model and plate number, checks them, stores
 * them in RegManager and moves on to RegStep2Fragment. The car model is not typed: tapping the
 * model area opens RegChooseCarActivity with request code 300, and onActivityResult writes the
 * chosen name into the field.
 */
package com.dalberix.huangjiayihao.driver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.activity.RegChooseCarActivity;
import com.dalberix.huangjiayihao.library.common.bean.CarBranch;
import com.dalberix.huangjiayihao.library.common.bean.CarInfo;

public class RegStep1Fragment extends BaseRegFragment {
    private TextView city, carModel;
    private EditText carNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_step1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        city = (TextView) view.findViewById(R.id.city);
        carModel = (TextView) view.findViewById(R.id.car_model);
        carNum = (EditText) view.findViewById(R.id.car_number);

        //车系选择
        view.findViewById(R.id.model_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 300 must match the check in onActivityResult, or the choice is
                // dropped.
                startActivityForResult(new Intent(getActivity(), RegChooseCarActivity.class), 300);
            }
        });
        //下一步按钮
        view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty before the plate format is tested.
                if (TextUtils.isEmpty(city.getText().toString()) ||
                        TextUtils.isEmpty(carModel.getText().toString()) ||
                        TextUtils.isEmpty(carNum.getText().toString())) {
                    showToast("车型与车牌号都不能为空");
                    return;
                }

                // The plate is trimmed first, so leading or trailing spaces pass, but spaces
                // inside the plate fail the pattern.
                if (!isCarNumberNO(carNum.getText().toString().trim())){
                    showToast("请输入合法的车牌号");
                    return;
                }

                // The city goes to RegManager on its own, while the model and trimmed plate go
                // into one CarInfo stored by setCarInfo.
                CarInfo carinfo = new CarInfo();
                mRegManager.setCity(city.getText().toString());
                carinfo.carModel = carModel.getText().toString();
                carinfo.carNo = carNum.getText().toString().trim();
                if (TextUtils.isEmpty(carinfo.carNo)) {
                    showToast("请选择汽车品牌");
                    return;
                }
                mRegManager.setCarInfo(carinfo);
                // switchFragment adds a back stack entry, so pressing back from step 2 returns
                // here with the fields intact.
                switchFragment(new RegStep2Fragment());
            }
        });
    }


    //车系选择返回结果处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a missing intent are ignored, which keeps the
        // last chosen model.
        if (resultCode == Activity.RESULT_OK && requestCode == 300 && data != null) {
            CarBranch.CarBranches carBranches = data.getParcelableExtra("data");
            carModel.setText(carBranches.getName());

        }
    }

}
