/*
 * Main screen for a driver: a button toggles the on/off-work state, and a list shows the driver's
 * own active orders with grabbable orders above them. onCreate sets up the views and listeners
 * from the driver info cached in DriverInfoManager. onResume re-reads the work status, reports the
 * location, reloads the driver info in the background and, when on work, loads the orders. Each
 * network request runs on a new thread, and the Handler applies results to the views: message 0
 * after a status change, 1 after own orders load, 2 after driver info reloads. getMyOrderList
 * fills mOrders, the list the adapter shows, and may chain into getNoRobbedOrderList, which puts
 * grabbable orders in front of the driver's own.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.adapter.OnGoingOrderListAdapter;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;
import com.dalberix.huangjiayihao.driver.fragment.HandlePushMessageFragment;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.DriveOrderState;
import com.dalberix.huangjiayihao.library.common.bean.DriverOrderType;
import com.dalberix.huangjiayihao.library.common.bean.DriverStatus;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.service.PushMessageService;
import com.dalberix.huangjiayihao.library.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity3 extends BaseActivity {
    private RecyclerView mListView;
    private Button mButtonWorkState;
    private SwipeRefreshLayout mSwipeRefreshView;
    private RadioGroup mRadioGroup;
    public RadioButton rb1;
    public RadioButton rb2;
    public RadioButton rb3;
    /**
     * Fetched again in onResume. onCreate reads the cached driver info from it at once, so that
     * info must already be set when this screen is created.
     */
    private DriverInfoManager driverInfoManager = DriverInfoManager.getInstance(this);
    private DriverUserInfo mDriverUserInfo;
    private DriverUserInfo.DriverInfo driverInfo;
    /**
     * Grabbable orders from the last getNoRobbedOrderList response.
     */
    private List<OrderOnGoing.Order> mOnGoingOrders = new ArrayList<OrderOnGoing.Order>();
    /**
     * Copy of the driver's own orders from the last getMyOrderList response, kept so the grab load
     * can rebuild mOrders from them.
     */
    private List<OrderOnGoing.Order> mMyOrders = new ArrayList<OrderOnGoing.Order>();
    /**
     * The list every adapter here is built on; cleared and refilled in place by both loads.
     */
    public List<OrderOnGoing.Order> mOrders = new ArrayList<OrderOnGoing.Order>();
    public OnGoingOrderListAdapter mAdapter;
    /**
     * Points at the items list of the latest response, so clearing it clears that response list.
     */
    private List<OrderOnGoing.Order> mAllOrders = new ArrayList<OrderOnGoing.Order>();

    /**
     * Set from own orders only on unfiltered loads (orderType null), so a filtered load keeps the
     * flags from the last unfiltered one.
     */
    public boolean mIsServing = false;
    /**
     * True when an own non-reservation order is still in RobbedWaitingService; narrows or stops
     * the grabbable-order request.
     */
    public boolean mIsNotAccept = false;
    public boolean isShiShi;
    public boolean isYuYue;

    /**
     * Work state behind the button, pull-to-refresh and message 0. It is read in onCreate and
     * onResume, and changes only after the server accepts an update.
     */
    private DriverStatus status;
    /**
     * Time of the last back press that showed the exit hint, in milliseconds; 0 until the first
     * press.
     */
    private long lastExit;

    private int radioBtSelected = 0;
    private Context context;

    /**
     * Created with no Looper, so it runs on the thread that constructs the activity. Background
     * callbacks post here to update the views.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the screen is gone changes nothing on it.
            if (getSupportFragmentManager().isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Only OnWork and OffWork are handled; any other status leaves the views
                    // untouched.
                    switch (status) {
                        case OnWork:
                            mButtonWorkState.setText("下班");
                            // The push-handling fragment is added only when switching to OnWork,
                            // under the tag "push". The reply may come after the state is saved.
                            getSupportFragmentManager().beginTransaction().add(new HandlePushMessageFragment(), "push").commitAllowingStateLoss();
                            showAllOrders();
                            break;
                        case OffWork:
                            mButtonWorkState.setText("上班");
                            // Off work means no push handling and an empty list with the list
                            // views hidden.
                            Fragment push = getSupportFragmentManager().findFragmentByTag("push");
                            if (push != null) {
                                getSupportFragmentManager().beginTransaction().remove(push).commitAllowingStateLoss();
                            }
                            mOrders.clear();
                            mSwipeRefreshView.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            break;
                    }
                    break;
                case 1:
                    mSwipeRefreshView.setRefreshing(false);
                    // A new adapter is built on mOrders each time rather than only notifying the
                    // old one.
                    mListView.setAdapter(mAdapter = new OnGoingOrderListAdapter(context, mOrders));
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The manager was just given the fresh info by loadDriverInfo. status itself
                    // is not updated here.
                    refreshDriverView(driverInfoManager.getDriverUserInfo());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fails at once if the manager holds no driver info, even though the block below checks
        // for null.
        driverInfo = driverInfoManager.getDriverUserInfo().getDriverInfo();
        context = this;
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
        );
        getSupportActionBar().setLogo(R.drawable.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The home-as-up slot shows an avatar and opens MeActivity (see onOptionsItemSelected).
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.pic_touxiang);
        mListView = (RecyclerView) findView(R.id.list);
        mButtonWorkState = (Button) findView(R.id.work);
        mSwipeRefreshView = (SwipeRefreshLayout) findView(R.id.swipe_refresh);
        mRadioGroup = (RadioGroup) findView(R.id.rg);
        rb1 = (RadioButton) findView(R.id.rb1);
        rb2 = (RadioButton) findView(R.id.rb2);
        rb3 = (RadioButton) findView(R.id.rb3);
        mSwipeRefreshView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);

        if (driverInfoManager.getDriverUserInfo() != null) {
            // ChauffeurDrive drivers get no order-type filter, so their loads always pass null.
            if (DriverUserInfo.DriverType.ChauffeurDrive == driverInfo.getDriverType()) {
                mRadioGroup.setVisibility(View.GONE);
            }

            status = driverInfo.getDriverStatus();
            switch (status) {
                case OnWork:
                    mButtonWorkState.setText("下班");
                    mSwipeRefreshView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    // On recreation the fragment manager restores the "push" fragment itself, so
                    // adding it again would give two.
                    if (savedInstanceState == null) {
                        getSupportFragmentManager().beginTransaction().add(new HandlePushMessageFragment(), "push").commit();
                    }

                    break;
                // A disabled driver is shown like one off work; pressing the button asks for
                // OnWork.
                case OffWork:
                case Disabled:
                    mButtonWorkState.setText("上班");
                    mSwipeRefreshView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    break;
            }

            mButtonWorkState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DriverStatus newStatus = null;
                    // From OnWork the switch may first need confirmation; from any other state
                    // OnWork is requested straight away. The list is shown before the request, and
                    // the error callback hides it again.
                    switch (status) {
                        case OnWork:
                            newStatus = DriverStatus.OffWork;
                            checkWorkState(newStatus);
                            break;
                        case OffWork:
                        default:
                            newStatus = DriverStatus.OnWork;
                            mSwipeRefreshView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.VISIBLE);
                            updateDriverWorkStatus(newStatus);
                            break;
                    }

                }
            });
        }
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at the end whatever happens; the load callbacks stop it
                // again when they finish.
                switch (status) {
                    case OnWork:
                        if (DriverUserInfo.DriverType.SpecialTrain
                                == driverInfo.getDriverType()) {
                            // getCheckedRadioButtonId gives -1 when nothing is checked, which
                            // falls to the default case and loads nothing.
                            radioBtSelected = mRadioGroup.getCheckedRadioButtonId();
                            switch (radioBtSelected) {
                                case R.id.rb1:
                                    getMyOrderList(null);
                                    mSwipeRefreshView.setRefreshing(false);
                                    break;
                                case R.id.rb2:
                                    getMyOrderList(DriverOrderType.CurrentCar);
                                    mSwipeRefreshView.setRefreshing(false);
                                    break;
                                case R.id.rb3:
                                    getMyOrderList(DriverOrderType.ReservationCar);
                                    mSwipeRefreshView.setRefreshing(false);
                                    break;
                                default:
                                    mSwipeRefreshView.setRefreshing(false);
                                    break;
                            }
                        } else {
                            // Drivers other than SpecialTrain reload unfiltered, whatever radio is
                            // checked.
                            getMyOrderList(null);
                        }
                        break;
                    case OffWork:
                        // Off work, a refresh only empties the data; the adapter is not told.
                        mOrders.clear();
                        break;
                }
                mSwipeRefreshView.setRefreshing(false);
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the filter loads at once; showAllOrders relies on this for rb1.
                switch (checkedId) {
                    case R.id.rb1:
                        getMyOrderList(null);
                        break;
                    case R.id.rb2:
                        getMyOrderList(DriverOrderType.CurrentCar);
                        break;
                    case R.id.rb3:
                        getMyOrderList(DriverOrderType.ReservationCar);
                        break;
                }
            }
        });
        // Started on every onCreate, separately from the push-handling fragment.
        startService(new Intent(this, PushMessageService.class));
        mListView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void checkWorkState(final DriverStatus newStatus) {
        // AppContext.sIsServing comes from isServing on the last unfiltered load. Cancel closes
        // the dialog and leaves state and views as they were.
        if (AppContext.sIsServing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您正在服务乘客中，确定下班嘛？");
            builder.setTitle("提示");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSwipeRefreshView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    updateDriverWorkStatus(newStatus);
                }
            });
            builder.show();
        } else {
            // Both paths hide the list before the request; on success message 0 clears the data
            // and removes the push fragment.
            mSwipeRefreshView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            updateDriverWorkStatus(newStatus);
        }
    }

    private void updateDriverWorkStatus(final DriverStatus newStatus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called on the new thread; on success status changes, the cached driver info is
                // updated, and message 0 updates the views.
                mYFHttpClient.updateWorkStatus(newStatus, new YFAjaxCallBack<Object>() {
                    @Override
                    public Class<?> getResultClass() {
                        return Object.class;
                    }

                    @Override
                    public void onReceiveData(Object data, String msg) {
                        // Status and the cached driver info change only after the server accepts
                        // the update. On error a toast is shown and the list shows again as the
                        // unchanged status has it.
                        status = newStatus;
                        driverInfoManager.getDriverUserInfo().getDriverInfo().setDriverStatus(status);
                        mHanlder.sendEmptyMessage(0);
                    }

                    @Override
                    public void onReceiveError(String data, String msg) {
                        showToast("请重试");
                        // With the status unchanged, e.g. still OffWork after a failed switch to
                        // OnWork, the list shown by the click is hidden again.
                        int visibility = status == DriverStatus.OnWork ? View.VISIBLE : View.GONE;
                        mSwipeRefreshView.setVisibility(visibility);
                        mListView.setVisibility(visibility);
                    }
                });
            }
        }).start();
    }

    /**
     * 获取我要处理的和进行中的订单
     */
    public void getMyOrderList(final DriverOrderType orderType) {
        // Own orders are requested in these three states only; orderType null asks for every type.
        final List<DriveOrderState> lists = new ArrayList<DriveOrderState>();
        lists.add(DriveOrderState.RobbedWaitingService);
        lists.add(DriveOrderState.Serving);
        lists.add(DriveOrderState.ServiceEndUnpaid);
        new Thread(new Runnable() {
            @Override

            public void run() {
                mYFHttpClient.getDriverDrivingOrderList(20, orderType, lists, new YFAjaxCallBack<OrderOnGoing>() {
                    @Override
                    public Class<?> getResultClass() {
                        return OrderOnGoing.class;
                    }

                    @Override
                    public void onReceiveData(OrderOnGoing data, String msg) {
                        mOrders.clear();
                        mAllOrders.clear();
                        mMyOrders.clear();
                        mOnGoingOrders.clear();
                        // mAllOrders now aliases the response list. mMyOrders and mOrders get
                        // copies, so later clears of mAllOrders do not empty them.
                        mAllOrders = data.getItems();
                        mMyOrders.addAll(mAllOrders);
                        // isAcceptSpeaking and isServing ignore their argument and scan mMyOrders,
                        // which was just refilled.
                        if (orderType == null) {
                            mIsNotAccept = isAcceptSpeaking(orderType);
                            mIsServing = isServing(orderType);
                        }

                        mOrders.addAll(mAllOrders);
                        // Own orders are shown first; the grab load below may replace the list a
                        // moment later.
                        mHanlder.sendEmptyMessage(1);
                        // Grabbable orders are fetched for every other driver type; ChauffeurDrive
                        // only when neither flag is set. E.g. a ChauffeurDrive driver with an
                        // order in Serving gets only own orders.
                        if (DriverUserInfo.DriverType.ChauffeurDrive
                                != driverInfo.getDriverType()
                                || (!mIsNotAccept && !mIsServing)) {
                            // Runs inside this callback rather than on a new thread.
                            getNoRobbedOrderList(orderType);
                        }

                    }

                    @Override
                    public void onReceiveError(String data, String msg) {
                        mSwipeRefreshView.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Resets the filter to all orders. The click's checked-change event loads them; when rb1 is
     * already checked no event fires, so the explicit load runs instead.
     */
    private void showAllOrders() {
        if (rb1.isChecked()) {
            getMyOrderList(null);
        } else {
            rb1.performClick();
        }
    }

    /**
     * 获取可抢单的订单
     */
    public void getNoRobbedOrderList(DriverOrderType orderType) {
        // While serving no grabbable orders load. While a non-reservation order waits, a
        // CurrentCar filter loads none and an unfiltered load asks only for ReservationCar; e.g.
        // mIsNotAccept true, orderType null → ReservationCar.
        if (!mIsServing) {
            if (mIsNotAccept) {
                if (orderType == DriverOrderType.CurrentCar) {
                    return;
                } else if (orderType == null) {
                    orderType = DriverOrderType.ReservationCar;
                }
            }
            // Unlike getMyOrderList, this request is made on the calling thread.
            mYFHttpClient.getGrabDrivingOrderList(20, orderType, new YFAjaxCallBack<OrderOnGoing>() {
                @Override
                public Class<?> getResultClass() {
                    return OrderOnGoing.class;
                }

                @Override
                public void onReceiveData(final OrderOnGoing data, String msg) {
                    mOnGoingOrders.clear();
                    mAllOrders.clear();
                    if (mOrders != null) {
                        // Requires mAdapter, which the handler sets on message 1; it refers to
                        // mOrders, which holds the previous combined list here.
                        mAdapter.notifyDataSetChanged();
                    }

                    mOnGoingOrders = data.getItems();
                    // Grabbable orders are inserted at index 0, so they appear above the driver's
                    // own orders. The list is rebuilt from the latest own orders first, since two
                    // loads can overlap (the push fragment's timer starts one at once).
                    mOrders.clear();
                    mOrders.addAll(mMyOrders);
                    mOrders.addAll(0, mOnGoingOrders);
                    mSwipeRefreshView.setRefreshing(false);
                    // Set directly from the callback, not through the handler as own orders are.
                    mListView.setAdapter(mAdapter = new OnGoingOrderListAdapter(context, mOrders));
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onReceiveError(String data, String msg) {
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The avatar in the home slot opens the profile screen.
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), MeActivity.class));
            return true;
        } else if (id == R.id.more) {
            startActivity(new Intent(this, MoreActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateLocation() {
        // The null callback means the result of the update is ignored.
        mYFHttpClient.updateUserCoordinates(getCurrentLng(), getCurrentLat(), getCurrentAddr(), null);
    }

    /**
     * Returns true at the first order in Serving, and records it in AppContext.sIsServing.
     */
    private boolean isServing(DriverOrderType orderType) {
        boolean isServing = false;
        for (int i = 0; i < mMyOrders.size(); i++) {
            isServing = mMyOrders.get(i).getOrderStatus() == DriveOrderState.Serving;
            if (isServing) {
                // isServingYuYue is only set true here; it is reset only when no own order is
                // Serving.
                if (mMyOrders.get(i).getOrderType() == DriverOrderType.ReservationCar) {
                    AppContext.isServingYuYue = true;
                }

                AppContext.sIsServing = isServing;
                return isServing;
            }
        }
        // No own order in Serving, including an empty list: both flags are reset.
        AppContext.sIsServing = false;
        AppContext.isServingYuYue = false;
        return false;

    }

    /**
     * True at the first own order that is in RobbedWaitingService and is not a reservation; the
     * result is also stored in AppContext.sAccepting. An empty list gives false.
     */
    private boolean isAcceptSpeaking(DriverOrderType orderType) {
        boolean isServing = false;
        for (int i = 0; i < mMyOrders.size(); i++) {
            isServing = mMyOrders.get(i).getOrderStatus() == DriveOrderState.RobbedWaitingService
                    && DriverOrderType.ReservationCar != mMyOrders.get(i).getOrderType();
            if (isServing) {
                AppContext.sAccepting = isServing;
                return isServing;
            }
        }
        AppContext.sAccepting = false;
        return false;
    }

    @Override
    public void onBackPressed() {

        // Two presses within 2000 ms exit: presses at 10000 and 11500 ms exit; at 10000 and 12500
        // ms the hint shows again. With lastExit at 0 the first press always shows it.
        if (System.currentTimeMillis() - lastExit > 2000) {
            showToast("再按一次返回键退出");
            lastExit = System.currentTimeMillis();
        }
        else {
            super.onBackPressed();
        }
    }

    public  void loadDriverInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Errors are ignored; the views keep the values they had.
                mYFHttpClient.getCurrentDriverLoginInformations(new YFAjaxCallBack<DriverUserInfo>() {
                    @Override
                    public Class<?> getResultClass() {
                        return DriverUserInfo.class;
                    }

                    @Override
                    public void onReceiveData(DriverUserInfo data, String msg) {
                        mDriverUserInfo = data;
                        // Stored before message 2, so the handler reads this new info from the
                        // manager.
                        driverInfoManager.setDriverUserInfo(mDriverUserInfo);
                        mHanlder.sendEmptyMessage(2);
                    }

                    @Override
                    public void onReceiveError(String data, String msg) {

                    }
                });
            }
        }).start();
    }
    private void refreshDriverView(DriverUserInfo userInfo) {
        if (userInfo != null) {
            setTextViewText(R.id.count_qiangdan, userInfo.getTodayOrderCount() + "");
            // Balance shown with two decimals, e.g. 12.5 → "￥12.50".
            setTextViewText(R.id.today_money, String.format("￥%.2f", userInfo.getTodayBalance()));
            // Also replaces the work button's label with text taken from the status.
            setTextViewText(R.id.work, DriverStatus.getDriverStatus(userInfo.getDriverInfo().getDriverStatus()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLocation();
        // Emptied so no stale orders remain; while on work showAllOrders refills it.
        mOrders.clear();
        // Runs in the background; the status read below comes from the cache, which this load may
        // replace later.
        loadDriverInfo();
        driverInfoManager = DriverInfoManager.getInstance(this);
        status = driverInfoManager.getDriverUserInfo().getDriverInfo().getDriverStatus();
        if (status==DriverStatus.OnWork) {
            mSwipeRefreshView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            // The first order load after onCreate happens here, since onCreate loads none.
            showAllOrders();
        }else{
            mSwipeRefreshView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
        // Today's date is set on every resume.
        setTextViewText(R.id.date,DateUtils.getCurrentDate());

    }
}
