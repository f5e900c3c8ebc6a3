/*
 * Shows one driving order passed in the launching intent under "data" and lets the driver act on
 * it according to its status. onCreate fills the passenger fields, hides the action area for
 * finished or cancelled orders, and wires the dial, submit and navigation buttons. Submit either
 * grabs a new order (robbOrder) or starts service on a grabbed one (beginService), and both check
 * the shared busy flags in AppContext before calling the server. A successful grab replaces mOrder
 * with the server copy, so later taps, the options menu and the reservation alarm all act on that
 * copy. The cancel dialog is reached through the options menu, and the complaint dialog opens when
 * the passenger cancelled.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.service.AlarmService;
import com.dalberix.huangjiayihao.library.common.activity.CancelReasonActivity;
import com.dalberix.huangjiayihao.library.common.bean.DriveOrderState;
import com.dalberix.huangjiayihao.library.common.bean.DriverOrderType;
import com.dalberix.huangjiayihao.library.common.fragment.BaiduMapFragment;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.utils.MapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderDetailActivity extends BaseNaviActivity {

    private Context context;

    /**
     * Order being shown; replaced by onNewIntent and by a successful grab, and read by every click
     * handler at click time rather than captured once.
     */
    private OrderOnGoing.Order mOrder;

    /**
     * Reservation time normalised by setAlarmClock to "yyyy-MM-dd HH:mm:ss"; it stays empty for
     * orders that set no alarm.
     */
    private String reservationStr = "";//预约时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        context = this;
        mOrder = getIntent().getParcelableExtra("data");
        // Case labels are DriveOrderState constants; a Created order gets the grab label, and a
        // grabbed reservation also schedules its reminder.
        switch (mOrder.getOrderStatus()) {
            case Created:
                setTextViewText(R.id.submit, "抢");
                refreshOrderView();
                break;
            case RobbedWaitingService:
                refreshOrderView();
                setAlarmClock(mOrder);

                break;
            case CustomerRobbedCancel:
                // Falls through on purpose, so a passenger-cancelled order both shows the
                // complaint dialog and gets the hidden action area of every other final status.
                touSuOrNot(mOrder.getCancelGrounds());
                // fall through
            default:
                View submitArea = findViewById(R.id.submit_area);
                if (submitArea != null) {
                    findViewById(R.id.submit_area).setVisibility(View.GONE);
                }
                refreshOrderView();
                break;
        }
        findViewById(R.id.iv_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call at once without the dialer confirming, which needs
                // the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + mOrder.getCustomerPhoneNumber())));
            }
        });

        BaiduMapFragment baiduMapFragment = (BaiduMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps);
        if (baiduMapFragment != null) {
            // Inflated with the MapView as parent only to get fitting layout params (attachToRoot
            // is false); MapUtils then shows it as an info window at the driver's current
            // position.
            View v = getLayoutInflater().inflate(R.layout.map_overlay, baiduMapFragment.getMapView(), false);
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(getCurrentAddr());
            MapUtils.showMyLocation(baiduMapFragment.getMapView(), getCurrentLat(), getCurrentLng(), R.drawable.pic_location);
            MapUtils.showInfoWindow(baiduMapFragment.getMapView(), getCurrentLat(), getCurrentLng(), v);
        }
        View submit = findViewById(R.id.submit);
        if (submit != null) {
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is read from mOrder at tap time, so after a grab the next tap acts on
                    // the status the server returned in place of the original.
                    if (mOrder.getOrderStatus() == DriveOrderState.RobbedWaitingService) {
                        // If the passenger cancellation flag is set, a tap reopens the complaint
                        // dialog rather than starting service.
                        if (AppContext.sCancelByPassenger) {
                            touSuOrNot(mOrder.getCancelGrounds());
                        } else {
                            beginService();
                        }
                    } else if (mOrder.getOrderStatus() == DriveOrderState.Created) {
                        robbOrder();
                    }
                }
            });
        }

        if (mNaviButton != null) {
            // Navigation is offered at first only for an already grabbed order; robbOrder makes
            // the button visible after a grab.
            if (mOrder.getOrderStatus() == DriveOrderState.RobbedWaitingService) {
                mNaviButton.setVisibility(View.VISIBLE);
            }
            mNaviButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<BNRoutePlanNode> list = new ArrayList<>();
                    // The device position and the order's start coordinates are both WGS84, so
                    // the route leads from the driver to the pickup address.
                    LatLng latLng = getCurrentLatlng();
                    BNRoutePlanNode sNode = new BNRoutePlanNode(latLng.longitude, latLng.latitude, getCurrentAddr(),
                            null, BNRoutePlanNode.CoordinateType.WGS84);
                    // The end node is the order's pickup point, not its destination, so navigation
                    // covers only the trip to the passenger.
                    BNRoutePlanNode eNode = new BNRoutePlanNode(mOrder.getStartLongitude(), mOrder.getStartDimension(),
                            mOrder.getStartAddress(), null, BNRoutePlanNode.CoordinateType.WGS84);
                    list.add(sNode);
                    list.add(eNode);
                    BaiduNaviManager.getInstance().launchNavigator(getActivity(), list, 1, true, new DemoRoutePlanListener(sNode));
                }
            });
        }

    }

    /**
     * 设置闹铃
     *
     * @param mOrder
     */
    private void setAlarmClock(OrderOnGoing.Order mOrder) {
        //如果是预约的，设置闹铃
        if (DriverOrderType.ReservationCar == mOrder.getOrderType()) {
            // Expects an ISO-like string of at least 19 characters, e.g.
            // "yyyy-MM-ddTHH:mm:ss.fff"; the first 19 characters are kept and the 'T' is swapped
            // for a space to match the parser below.
            String time = mOrder.getReservationDataTime();
            reservationStr = time.substring(0, 19).replaceAll("T", " ");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateTime = null;
            try {
                dateTime = sdf.parse(reservationStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime);
            //提前1小时通知司机
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            long needLong = calendar.getTimeInMillis();
            // The service is started only if that reminder moment is still in the future; an order
            // booked less than an hour ahead gets no alarm.
            if ((needLong - System.currentTimeMillis()) > 0) {
                // "timeDifference" carries the absolute millisecond time of the reminder, not an
                // interval, while "alarmTime" carries the pickup time string itself.
                startService(new Intent(getActivity(), AlarmService.class)
                        .putExtra("alarmTime", reservationStr)
                        .putExtra("timeDifference", needLong)
                        .putExtra("orderInfo", mOrder));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; the visible text fields are
        // not refreshed here, only the cancellation dialog may appear.
        setIntent(intent);
        mOrder = getIntent().getParcelableExtra("data");
        if (DriveOrderState.CustomerRobbedCancel == mOrder.getOrderStatus()) {
            touSuOrNot(mOrder.getCancelGrounds());
        }
    }

    private void touSuOrNot(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_tousu);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is shown before the lookups below, because the layout given to setView is
        // installed only when the dialog builds its content.
        dialog.show();
        View v = dialog.getWindow().getDecorView();
        ImageView close = (ImageView) v.findViewById(R.id.btn_close);
        final TextView mTextViewCancelReason = (TextView) v.findViewById(R.id.cancel_reason);
        mTextViewCancelReason.setText(reason);
        TextView confirm = (TextView) v.findViewById(R.id.confirm_cancel);
        TextView tousu = (TextView) v.findViewById(R.id.tousu);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Close and confirm do the same thing: they clear the task back to MainActivity3
                // and finish this screen, leaving the cancelled order behind.
                startActivity(new Intent(getActivity(), MainActivity3.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
        mTextViewCancelReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full reason text on its own screen; the dialog stays open behind it.
                startActivity(new Intent(getActivity(), CancelReasonActivity.class)
                        .putExtra("reason", mTextViewCancelReason.getText().toString()));
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(getActivity(), MainActivity3.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
        tousu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The complaint screen gets only the order number and the dialog stays up, so the
                // driver still has to close or confirm afterwards.
                Intent intent = new Intent(getActivity(), TouSuActivity.class);
                intent.putExtra("orderNo", mOrder.getOrderNo());
                startActivity(intent);
            }
        });

    }

    private void refreshOrderView() {
        // Each string resource is a format with one placeholder that takes the order field, e.g.
        // passenger_name plus the customer name.
        setTextViewText(R.id.customerName, getString(R.string.passenger_name, mOrder.getCustomerName()));
        setTextViewText(R.id.customerPhoneNumber, getString(R.string.passenger_phone, mOrder.getCustomerPhoneNumber()));
        setTextViewText(R.id.startAddress, getString(R.string.start_address, mOrder.getStartAddress()));
        setTextViewText(R.id.endAddress, getString(R.string.end_address, mOrder.getEndAddress()));
    }

    private void robbOrder() {

        // Both busy flags block only instant orders; a reservation can still be grabbed while the
        // driver is serving or has accepted another trip.
        if (AppContext.sIsServing && DriverOrderType.ReservationCar != mOrder.getOrderType()) {
            Toast.makeText(getActivity(), "当前正在服务乘客", Toast.LENGTH_SHORT).show();
        } else if (AppContext.sAccepting && DriverOrderType.ReservationCar != mOrder.getOrderType()) {
            Toast.makeText(getActivity(), "当前正在服务乘客", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog("正在加载...");
            mYFHttpClient.grabDrivingOrder(mOrder.getOrderNo(), new YFAjaxCallBack<OrderOnGoing.Order>() {
                @Override
                public Class<?> getResultClass() {
                    return OrderOnGoing.Order.class;
                }

                @Override
                public void onReceiveData(final OrderOnGoing.Order data, final String msg) {
                    // Checks the type on the old mOrder before it is replaced on the next lines;
                    // only instant orders mark the driver as accepting.
                    if (mOrder.getOrderType() != DriverOrderType.ReservationCar) {
                        AppContext.sAccepting = true;
                    }
                    setTextViewText(R.id.submit, "乘客已上车");
                    mNaviButton.setVisibility(View.VISIBLE);
                    // The server's order replaces the local one, so the alarm, menu and later taps
                    // use its status and times.
                    mOrder = data;
                    showToast("抢单成功");

                    //预约闹铃提醒
                    setAlarmClock(mOrder);
                    // Rebuilds the menu so onCreateOptionsMenu sees the new status and adds the
                    // cancel item.
                    supportInvalidateOptionsMenu();
                    cancelProgressDialog();
                }

                @Override
                public void onReceiveError(String data, String msg) {
                    cancelProgressDialog();
                }
            });
        }
    }

    private void cancelOrder() {
    }

    /**
     * 开始服务
     */
    private void beginService() {

        // Any order in service blocks starting another; an accepted instant order blocks only a
        // grabbed reservation, so the reservation cannot preempt it.
        if (AppContext.sIsServing) {
            Toast.makeText(getActivity(), "当前正在服务乘客", Toast.LENGTH_SHORT).show();
        } else if (AppContext.sAccepting && mOrder.getOrderStatus() == DriveOrderState.RobbedWaitingService && mOrder.getOrderType() == DriverOrderType.ReservationCar) {
            Toast.makeText(getActivity(), "当前正在服务乘客", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog("正在加载...");
            // The order number goes with five numeric arguments all set to 0.
            mYFHttpClient.beginOrEndDrivingOrder(mOrder.getOrderNo(), 0,
                    0, 0, 0, 0,
                    new YFAjaxCallBack<Object>() {
                        @Override
                        public Class<?> getResultClass() {
                            return Object.class;
                        }

                        @Override
                        public void onReceiveData(final Object data, final String msg) {

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Sets the shared flags that robbOrder and beginService check on this
                            // and other screens; instant orders also set sAccepting.
                            AppContext.sIsServing = true;
                            if (DriverOrderType.ReservationCar == mOrder.getOrderType()) {
                                AppContext.isServingYuYue = true;
                            }
                            if (DriverOrderType.CurrentCar == mOrder.getOrderType()) {
                                AppContext.sAccepting = true;
                            }
                            // Start time is the device clock at the moment the server confirms,
                            // formatted like the reservation strings.
                            mOrder.setStartDateTime(simpleDateFormat.format(new Date()));
                            startActivity(new Intent(getActivity(), ServingActivity.class).putExtra("data", mOrder));
                            cancelProgressDialog();
                            // Finishing after launching ServingActivity keeps this detail screen
                            // from being returned to with a stale status.
                            finish();
                        }

                        @Override
                        public void onReceiveError(String data, String msg) {
                            cancelProgressDialog();
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cancel menu exists only while the order is grabbed or in service; a Created order or
        // one in any other status gets no menu.
        switch (mOrder.getOrderStatus()) {
            case RobbedWaitingService:
            case Serving:
                getMenuInflater().inflate(R.menu.menu_order_detail, menu);
                break;
            default:
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cancel) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Inflated by hand, so its views can be looked up through view directly and not
            // through the dialog window.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_using, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            // This R.id.cancel is the confirm button inside the dialog layout, separate from the
            // menu item checked above.
            TextView confirm = (TextView) view.findViewById(R.id.cancel);
            ImageView call = (ImageView) view.findViewById(R.id.call);
            ImageView close = (ImageView) view.findViewById(R.id.btn_close);
            TextView phone = (TextView) view.findViewById(R.id.driver_phone);
            // The field is filled with the customer's number, the same one the call button dials.
            phone.setText(mOrder.getCustomerPhoneNumber());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + mOrder.getCustomerPhoneNumber())));
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Passes only the order number, as a string under "data", to the cancel
                    // screen, then finishes so that screen replaces this one.
                    startActivity(new Intent(getActivity(), CancelUsingOrder.class).putExtra("data", mOrder.getOrderNo()));
                    finish();
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty; the location marker and info window are drawn in onCreate through the map
     * fragment instead.
     */
    @Override
    public void onAttachMap(MapView mapView) {

    }
}
