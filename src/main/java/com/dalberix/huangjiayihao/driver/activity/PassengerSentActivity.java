/*
 * Closes out a trip after the passenger is dropped off. It reads the order, trip distance and
 * low-speed time from the launching Intent, fetches a price from the server, and shows that price
 * in a dialog that cannot be cancelled. The dialog's submit button works in two stages, keyed on
 * the shared mOrderPriceResult field. While that field is null, a tap asks for the price again.
 * Once a price has arrived, a tap sends the end-of-order request. Chauffeur-drive drivers and
 * other drivers get separate dialog layouts, separate price requests and separate end requests.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.bean.OrderPriceResult;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.driver.manager.MockLocationManager;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.manager.LocationManager;
import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;

public class PassengerSentActivity extends OrderDetailActivity {

    /**
     * Trip distance from the Intent, 0 if absent. Every request sends it as (int) (mDistance *
     * 1000), so 3.4567 becomes 3456, with the fraction truncated.
     */
    private double mDistance;
    /**
     * Low-speed time from the Intent, 0 if absent. The special-train price request sends it as a
     * string, and the non-chauffeur end request sends it as an int.
     */
    private int mLowSpeedTime;
    private OrderOnGoing.Order mOrder;
    /**
     * Null until a price request succeeds. Its state decides whether the submit button retries the
     * price or ends the order, and endOrder reads its total price and integral.
     */
    private OrderPriceResult mOrderPriceResult;
    private String carType;
    private MockLocationManager mMockLocationManager;
    private DriverUserInfo.DriverInfo userInfo;
    private LocationManager locationManager;

    /**
     * Ignores the given layout id and always inflates activity_passenger_sent. It then does the
     * whole setup for this screen, so the Intent extras and driver info are loaded and the price
     * dialog appears whenever setContentView is called.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_passenger_sent);
        mOrder = getIntent().getParcelableExtra("data");
        mDistance = getIntent().getDoubleExtra("distance", 0);
        mLowSpeedTime = getIntent().getIntExtra("lowSpeedTime", 0);

        // Driver info comes from the record held by DriverInfoManager. carType is read from it but
        // used only by the special-train price request.
        userInfo = DriverInfoManager.getInstance(this).getDriverUserInfo().getDriverInfo();
        carType = userInfo.getCarInfo().getCarType();
        mMockLocationManager = MockLocationManager.getInstance(this, mOrder);
        locationManager = LocationManagerImpl.getInstance(this);
        // The dialog reads userInfo, mOrder and the managers, so it has to be opened after they
        // are set.
        showPriceInfoDialog();
    }


    /**
     * Returns true without inflating a menu resource, so this screen adds no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Picks the dialog layout by driver type, shows the dialog and starts the first price request
     * at once. The dialog has a transparent window background and cannot be cancelled, so it stays
     * up until endOrder's success callback dismisses it.
     */
    private void showPriceInfoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (userInfo.getDriverType() == DriverUserInfo.DriverType.ChauffeurDrive) {
            builder.setView(R.layout.dialog_show_daijia_price);
        } else {
            builder.setView(R.layout.dialog_show_price);
        }

        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // The lookups happen after show(), because an AlertDialog installs the builder's view into
        // its window only when the dialog is shown.
        final View contentView = dialog.getWindow().getDecorView();
        View submitView = contentView.findViewById(R.id.submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderPriceResult == null) {
                    getPriceDetailForOrder(contentView);
                } else {
                    endOrder(dialog);
                }
            }
        });
        getPriceDetailForOrder(contentView);
    }

    /**
     * Shows the progress area, then requests a price for the current distance. On success it
     * stores the result, writes one-decimal amounts into the dialog, stops the mock-location timer
     * and prompts a submit tap. On error it hides the progress area and leaves mOrderPriceResult
     * unchanged, so the next submit tap retries.
     */
    private void getPriceDetailForOrder(View v) {

        final TextView allPrice = (TextView) v.findViewById(R.id.all_price);
        // dispatching and nightPrice are written only in the special-train branch, so the
        // chauffeur layout does not need those views.
        final TextView dispatching = (TextView) v.findViewById(R.id.disu_feiyong);
        final TextView nightPrice = (TextView) v.findViewById(R.id.jiashou);
        final TextView disu = (TextView) v.findViewById(R.id.gongli_feiyong);
        final TextView qibu = (TextView) v.findViewById(R.id.qibu);
        final View progress = v.findViewById(R.id.progress_area);

        progress.setVisibility(View.VISIBLE);
        if (userInfo.getDriverType() == DriverUserInfo.DriverType.ChauffeurDrive) {
            // Chauffeur pricing sends only the distance and the order's start time.
            mYFHttpClient.getChauffeurDriveDenominatedDetails(String.valueOf((int) (mDistance * 1000)), mOrder.getStartDateTime(),
                    new YFAjaxCallBack<OrderPriceResult>() {

                        @Override
                        public Class<?> getResultClass() {
                            return OrderPriceResult.class;
                        }

                        @Override
                        public void onReceiveData(OrderPriceResult data, String msg) {

                            mOrderPriceResult = data;
                            // %.1f rounds half-up, so a total of 79.07 shows as ￥：79.1.
                            allPrice.setText(String.format("￥：%s", String.format("%.1f", data.getTotalPrice())));
                            qibu.setText(String.format("￥：%s", String.format("%.1f", data.getStartPrice())));
                            // This line is computed rather than read from the result: a total of
                            // 85.0 with a start price of 20.0 shows 65.0.
                            disu.setText(String.format("￥：%s", String.format("%.1f", data.getTotalPrice() - data.getStartPrice())));

                            progress.setVisibility(View.INVISIBLE);

                            // The timer stops only once a price has arrived; an error leaves it
                            // running.
                            mMockLocationManager.stopTimer();
                            showToast("点击确定完成订单");
                        }

                        @Override
                        public void onReceiveError(String data, String msg) {
                            progress.setVisibility(View.INVISIBLE);
                            showToast("加载价格信息失败，点击确定重试");
                        }
                    });
        } else {
            // Special-train pricing also sends the car type and low-speed time, both converted to
            // strings.
            mYFHttpClient.getSpecialTrainDenominatedDetails(carType, String.valueOf((int) (mDistance * 1000)), String.valueOf(mLowSpeedTime), mOrder.getStartDateTime(), new YFAjaxCallBack<OrderPriceResult>() {
                @Override
                public void onReceiveData(OrderPriceResult data, String msg) {

                    mOrderPriceResult = data;
                    allPrice.setText(String.format("￥：%s", String.format("%.1f", data.getTotalPrice())));
                    // The low-speed fee is time multiplied by the per-minute price, e.g. 12 × 0.5
                    // shows ￥：6.0.
                    dispatching.setText(String.format("￥：%s", String.format("%.1f", data.getLowSpeedTime() * data.getLowSpeedUnitMinutePrice())));
                    nightPrice.setText(String.format("￥：%s", String.format("%.1f", data.getStartIncreasePrice())));
                    qibu.setText(String.format("￥：%s", String.format("%.1f", data.getStartPrice())));
                    disu.setText(String.format("￥：%s", String.format("%.1f", data.getTotalPrice() - data.getStartPrice())));

                    progress.setVisibility(View.INVISIBLE);

                    mMockLocationManager.stopTimer();
                    showToast("点击确定完成订单");
                }

                @Override
                public Class<?> getResultClass() {
                    return OrderPriceResult.class;
                }

                @Override
                public void onReceiveError(String data, String msg) {
                    progress.setVisibility(View.INVISIBLE);
                    showToast("加载价格信息失败，点击确定重试");
                }
            });
        }
    }

    /**
     * Called only after mOrderPriceResult is set. It sends the order number, 1, the distance, the
     * price in cents and the integral. On success the dialog closes; on failure a toast appears
     * and the dialog stays open, so submit can be tapped again.
     */
    private void endOrder(final Dialog dialog) {
        if (DriverUserInfo.DriverType.ChauffeurDrive.equals(userInfo.getDriverType())) {

            // The chauffeur path needs the current address and coordinates. If any of them is
            // missing, it shows a message and sends nothing.
            if (LocationManagerImpl.getInstance(this).getCurrentAddr() != null && locationManager.getCurrentLatlng() != null && !TextUtils.isEmpty(locationManager.getCurrentLat() + "")) {
                // Price is sent in cents, rounded, e.g. 79.07 becomes 7907. Integral is truncated
                // to an int.
                mYFHttpClient.beginOrEndDrivingOrder2(mOrder.getOrderNo(), 1, (int) (mDistance * 1000),
                        locationManager.getCurrentAddr(),
                        locationManager.getCurrentLng(),
                        locationManager.getCurrentLat(),
                        (int) Math.round(mOrderPriceResult.getTotalPrice() * 100), (int) mOrderPriceResult.getTotalIntegral(), new YFAjaxCallBack<Object>() {
                            @Override
                            public Class<?> getResultClass() {
                                return Object.class;
                            }

                            @Override
                            public void onReceiveData(Object data, String msg) {
                                // Of the two end paths, only the chauffeur path clears
                                // AppContext.sIsServing.
                                AppContext.sIsServing = false;
                                dialog.dismiss();
                            }

                            @Override
                            public void onReceiveError(String data, String msg) {
                                showToast("确认失败，请重试");
                            }
                        });
            } else {
                showMessage("未获取到当前位置，请稍后重试");
            }
        } else {
            // Other drivers send the low-speed time in place of location data, with the same cents
            // rounding.
            mYFHttpClient.beginOrEndDrivingOrder(mOrder.getOrderNo(), 1, (int) (mDistance * 1000), mLowSpeedTime, (int) Math.round(mOrderPriceResult.getTotalPrice() * 100), (int) mOrderPriceResult.getTotalIntegral(), new YFAjaxCallBack<Object>() {
                @Override
                public Class<?> getResultClass() {
                    return Object.class;
                }

                @Override
                public void onReceiveData(Object data, String msg) {
                    dialog.dismiss();
                }

                @Override
                public void onReceiveError(String data, String msg) {
                    showToast("确认失败，请重试");
                }
            });
        }
    }

}
