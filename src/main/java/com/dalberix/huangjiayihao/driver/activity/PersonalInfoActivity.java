/*
 * Shows the logged-in driver's profile. onCreate looks up the profile views once, then asks the
 * server for the current driver's login information and fills the views from the reply. Whether
 * the car rows are hidden or filled depends on the driver type stored in DriverInfoManager, not on
 * the type in the fresh reply.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;

import net.tsz.afinal.FinalBitmap;

public class PersonalInfoActivity extends BaseActivity {

    private ImageView headPhoto;
    private TextView driverName;
    private TextView driverPhone;
    private TextView carType;
    private TextView carNum;
    private TextView carCompany;
    private TextView rank;
    FinalBitmap bitmap;
    private DriverInfoManager driverInfoManager;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        context = getActivity();
        driverInfoManager = DriverInfoManager.getInstance(context);
        FinalBitmap.create(context);

        headPhoto = (ImageView) findView(R.id.headPhoto);
        driverName = (TextView) findView(R.id.name);
        driverPhone = (TextView) findView(R.id.phone);
        carType = (TextView) findView(R.id.car_type);
        carNum = (TextView) findView(R.id.car_number);
        carCompany = (TextView) findView(R.id.company);
        rank = (TextView) findView(R.id.rank);


        displayDriverInfo();
    }

    private void displayDriverInfo() {
        mYFHttpClient.getCurrentDriverLoginInformations(new YFAjaxCallBack<DriverUserInfo>() {
            @Override
            public Class<?> getResultClass() {
                return DriverUserInfo.class;
            }

            @Override
            public void onReceiveData(DriverUserInfo data, String msg) {
                // A null reply, like an error, leaves every view as it was laid out.
                if(data != null){
                    AppContext.displayImg(headPhoto,data.getDriverInfo().getHeadPortraitImg());
                    driverName.setText(data.getDriverInfo().getName());
                    driverPhone.setText(data.getDriverInfo().getPhoneNumber());
                    // Chauffeur drivers have no car to show, so the car number and car type rows
                    // and the two image views with them are set to GONE.
                    if (DriverUserInfo.DriverType.ChauffeurDrive == driverInfoManager.getDriverUserInfo().getDriverInfo().getDriverType()) {
                        findView(R.id.fl_car_num).setVisibility(View.GONE);
                        findView(R.id.fl_car_type).setVisibility(View.GONE);
                        findView(R.id.iv1).setVisibility(View.GONE);
                        findView(R.id.iv2).setVisibility(View.GONE);
                    } else {
                        // Car type codes "0", "1" and "2" map to three display labels. Any other
                        // code leaves the type view's text as laid out, while the car number is
                        // still set.
                        switch (data.getDriverInfo().getCarInfo().getCarType()) {
                            case "0":
                                carType.setText("舒适型");
                                break;
                            case "1":
                                carType.setText("商务型");
                                break;
                            case "2":
                                carType.setText("豪华型");
                                break;
                        }
                        carNum.setText(data.getDriverInfo().getCarInfo().getCarNo());
                    }
                    // Concatenating with an empty string hands setText a string, so a ranking of
                    // 12 shows "12" rather than being taken as a resource id.
                    rank.setText(""+data.getRegisterRanking());
                }
            }
            @Override
            public void onReceiveError(String data, String msg) {

            }
        });
    }


}
