/*
 * Shows orders in a RecyclerView and lets the driver grab new ones. Each bind fills in the
 * addresses, the status text and the whole-kilometre distance from the driver's current location
 * to the pickup, and enables the status area only for orders still in Created state. Tapping a row
 * opens the serving or detail screen; tapping the enabled status area sends a grab request and, on
 * success, refreshes the hosting MainActivity3. The context passed in must be that activity, since
 * the constructor casts it.
 */
package com.dalberix.huangjiayihao.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.OrderDetailActivity;
import com.dalberix.huangjiayihao.driver.activity.ServingActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.manager.DriverOrderInfoManager;
import com.dalberix.huangjiayihao.library.common.bean.DriveOrderState;
import com.dalberix.huangjiayihao.library.common.bean.DriverOrderType;
import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

import java.util.Calendar;
import java.util.List;

/**
 * 正在进行的订单，接单的时候由这个类处理
 */
public class OnGoingOrderListAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private Context mContext;
    private List<OrderOnGoing.Order> mList;
    private LocationManagerImpl mLocationManager;
    /**
     * Used to show and dismiss the progress dialog and to reload orders and driver info after a
     * successful grab.
     */
    private MainActivity3 mainActivity;

    Calendar calendar;

    public OnGoingOrderListAdapter(Context context, List<OrderOnGoing.Order> list) {
        mContext = context;
        mList = list;
        mainActivity = (MainActivity3) context;
        mLocationManager = (LocationManagerImpl) LocationManagerImpl.getInstance(mContext);
        calendar = Calendar.getInstance();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_order_ongoing, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final OrderOnGoing.Order order = mList.get(position);
        // Every bind replaces the manager's current order, so after scrolling it holds whichever
        // order was bound last.
        DriverOrderInfoManager.getInstance(mContext).setmOrder(order);
        holder.startAddr.setText(mContext.getString(R.string.start_addr, order.getStartAddress()));
        holder.endAddr.setText(mContext.getString(R.string.end_addr, order.getEndAddress()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serving orders open ServingActivity; every other status opens
                // OrderDetailActivity. Both pass the order under "data".
                switch (order.getOrderStatus()) {
                    case Serving:
                        mContext.startActivity(new Intent(mContext,
                                ServingActivity.class).putExtra("data", order));
                        break;
                    default:
                        mContext.startActivity(new Intent(mContext,
                                OrderDetailActivity.class).putExtra("data", order));
                        break;
                }
            }
        });
        holder.handle.setText(DriveOrderState.getOrderString(order.getOrderStatus()));
        //计算并设置当前位置到起点的距离（公里）
        double lat1 = mLocationManager.getCurrentLat();
        double lng1 = mLocationManager.getCurrentLng();
        // getStartDimension is used as the pickup latitude and getStartLongitude as its longitude.
        double lat2 = order.getStartDimension();
        double lng2 = order.getStartLongitude();
        double distance = DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));

        // DistanceUtil returns metres; dividing by 1000 and casting truncates, so 1999 m shows as
        // 1 and 800 m as 0.
        holder.distance.setText(mContext.getString(R.string.distance_to_driver, (int) (distance / 1000)));
        // The tag carries the order to the shared mHandlerAreaClick listener, which has no other
        // way to know which row was tapped.
        holder.handleArea.setTag(order);
        // Both branches set the listener, colour and enabled state, so a recycled holder never
        // keeps a previous row's grab button.
        if (order.getOrderStatus() == DriveOrderState.Created) {
            holder.handleArea.setOnClickListener(mHandlerAreaClick);
            holder.handleArea.setBackgroundColor(Color.parseColor("#FE5341"));
            holder.handleArea.setEnabled(true);
        } else {
            holder.handleArea.setOnClickListener(null);
            holder.handleArea.setBackgroundColor(Color.rgb(255, 152, 143));
            holder.handleArea.setEnabled(false);
        }
    }

    private View.OnClickListener mHandlerAreaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final OrderOnGoing.Order mOrder = (OrderOnGoing.Order) v.getTag();
            // Non-reservation orders are refused while the driver is serving or has already
            // accepted one; reservation orders skip both checks.
            if(AppContext.sIsServing && mOrder.getOrderType() != DriverOrderType.ReservationCar){
                Toast.makeText(mContext,"当前正在服务乘客",Toast.LENGTH_SHORT).show();
                return;
            }
            if(AppContext.sAccepting && mOrder.getOrderType() != DriverOrderType.ReservationCar){
                Toast.makeText(mContext,"当前正在服务乘客",Toast.LENGTH_SHORT).show();
                return;
            }
            if (mOrder.getOrderStatus() == DriveOrderState.Created) {
                // 抢单
                mainActivity.showProgressDialog("正在抢单...");
                YFHttpClientImpl.getInstance().grabDrivingOrder(mOrder.getOrderNo(), new YFAjaxCallBack<OrderOnGoing.Order>() {
                    @Override
                    public Class<?> getResultClass() {
                        return OrderOnGoing.Order.class;
                    }

                    @Override
                    public void onReceiveData(final OrderOnGoing.Order data, String msg) {
                        Toast.makeText(mContext, "抢单成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                        // The grabbed order's status becomes RobbedWaitingService, so when its row
                        // is rebound the status area is drawn disabled.
                        mOrder.setOrderStatus(DriveOrderState.RobbedWaitingService);
                        if (mOrder.getOrderType() != DriverOrderType.ReservationCar) {
                            // Only non-reservation grabs mark the driver as accepting, which then
                            // blocks further non-reservation grabs in the checks above.
                            AppContext.sAccepting = true;
                        }
                        // The detail screen receives the order returned by the server, not the
                        // list item.
                        mContext.startActivity(new Intent(mContext, OrderDetailActivity.class).putExtra("data", data));
                        // Afterwards the host clicks its rb1 view, reloads its order list and
                        // driver info, and dismisses the progress dialog.
                        mainActivity.rb1.performClick();
                        mainActivity.getMyOrderList(null);
                        mainActivity.loadDriverInfo();
                        mainActivity.cancelProgressDialog();
                    }

                    @Override
                    public void onReceiveError(String data, String msg) {
                        // On failure the list is left unchanged and the progress dialog is
                        // dismissed.
                        Toast.makeText(mContext, "抢单失败", Toast.LENGTH_SHORT).show();
                        mainActivity.cancelProgressDialog();
                    }
                });
            }
        }
    };

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
