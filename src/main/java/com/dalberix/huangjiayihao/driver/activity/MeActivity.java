/*
 * Shows the signed-in driver's profile page, with avatar, name, completion rate, ranking, order
 * count, balance and star rating, and a button that switches the driver between on and off duty.
 * Network calls run on background threads and pass results back through mHanlder, which redraws
 * the profile for message 1 and the duty button for message 0. The fields driverInfo and status
 * are shared between those threads and the handler, and each is written before its message is
 * sent. The profile is fetched again on every onResume. A new avatar goes through the picker, then
 * a file upload, then a profile update call, in that order.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ly.quickdev.library.utils.ImageTools;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.DriverStatus;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClient;

public class MeActivity extends BaseActivity {

    private Context context;
    /**
     * Obtained with this activity at construction, before onCreate runs; its cached DriverUserInfo
     * is what the page shows until the first reload arrives.
     */
    DriverInfoManager manager = DriverInfoManager.getInstance(this);
    /**
     * Captured at construction and replaced by each reload; the handler reads this field.
     */
    private DriverUserInfo driverInfo = manager.getDriverUserInfo();

    private TextView billAccount;
    /**
     * Current duty state, first read from the cached profile in onCreate and then replaced only
     * after the server accepts a change; the button's click handler branches on it.
     */
    private DriverStatus status;
    private RatingBar mRatingBar;
    private ImageView changeHeadPhoto;
    private TextView nickName;
    private TextView serviceStar;
    private TextView orderCompletionRate;
    private TextView serviceScoreRanking;
    private TextView orderCount;
    private TextView myFee;
    private Button btWorkStatus;

    ImageTools mImageTools;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it runs
     * on the main thread; background callbacks send messages here instead of touching views
     * directly.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 头像
                    AppContext.displayImg(changeHeadPhoto, driverInfo.getDriverInfo().getHeadPortraitImg());
                    nickName.setText(String.format("司机昵称：%s"
                            , driverInfo.getDriverInfo().getName()));
                    // Rounds the completion rate half up by hand: 87.5 has a fraction of 0.5 and
                    // shows 88%, while 87.4 shows 87%.
                    if ((driverInfo.getOrderCompletionRate() - (int) driverInfo.getOrderCompletionRate()) >= 0.5) {
                        orderCompletionRate.setText(String.format("%d%%", (int) driverInfo.getOrderCompletionRate() + 1));
                    } else {
                        orderCompletionRate.setText(String.format("%d%%", (int) driverInfo.getOrderCompletionRate()));
                    }
                    serviceScoreRanking.setText(String.format("%d", driverInfo.getServiceScoreRanking()));
                    orderCount.setText(String.format("%d", driverInfo.getOrderCount()));
                    // The balance is shown through %s, exactly as the bean's value converts to
                    // text; this same text is later passed to MyFeeActivity.
                    myFee.setText(String.format("%s", driverInfo.getDriverInfo().getBalance()));
                    int totalScoreCount = driverInfo.getDriverInfo().getServiceScore().getTotalScoreCount();
                    double totalScoreValue = driverInfo.getDriverInfo().getServiceScore().getTotalScoreValue();
                    // The star rating is the average score, so a total of 45 over 10 ratings gives
                    // 4.5 stars; with no ratings yet the bar is set to 0 instead of dividing by
                    // zero.
                    if (totalScoreCount != 0) {
                        double level = totalScoreValue / totalScoreCount;
                        mRatingBar.setRating((float) level);
                    } else {
                        mRatingBar.setRating(0);
                    }
                    break;
                case 0:
                    // Any state other than OnWork, Disabled included, gets the clock-in label,
                    // matching the labels onCreate sets.
                    if (DriverStatus.OnWork == status) {
                        btWorkStatus.setText("下班");
                    } else {
                        btWorkStatus.setText("上班");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        context = getActivity();

        // 找到id
        mRatingBar = (RatingBar) findView(R.id.ratingBar);
        btWorkStatus = (Button) findView(R.id.btWorkStatus);

        // 换头像
        mImageTools = new ImageTools(this);
        changeHeadPhoto = (ImageView) findView(R.id.changeHead);
        // Tapping the avatar opens the picker dialog; the chosen image comes back through
        // onActivityResult.
        changeHeadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageTools.showGetImageDialog("选择照片的方式");
            }
        });
        // 姓名的控件
        nickName = (TextView) findView(R.id.nick_name);
        // 服务星级
        serviceStar = (TextView) findView(R.id.service_star);
        // 订单完成率
        orderCompletionRate = (TextView) findView(R.id.orderCompletionRate);
        // 服务分排名
        serviceScoreRanking = (TextView) findView(R.id.serviceScoreRanking);
        // 累计订单量
        orderCount = (TextView) findView(R.id.orderCount);
        // 我的余额
        myFee = (TextView) findView(R.id.my_yue);
        // 我的余额
        findView(R.id.my_fee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyFeeActivity.class);
                // Passes the balance text as it is currently displayed rather than fetching it
                // again; MyFeeActivity reads it under the key balance.
                intent.putExtra("balance", myFee.getText().toString());
                startActivity(intent);
            }
        });
        // 我的账单
        findView(R.id.my_bill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BillActivity.class));
            }
        });
        // The first button label comes from the cached profile, because the fresh profile only
        // arrives later through displayDriverInfo.
        status = driverInfo.getDriverInfo().getDriverStatus();
        // 上/下班控件
        switch (status) {
            case OnWork:
                btWorkStatus.setText("下班");
                break;
            case OffWork:
                btWorkStatus.setText("上班");
                break;
            case Disabled:
                btWorkStatus.setText("上班");
                break;
        }

        // 上班/下班点击事件
        btWorkStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (status) {
                    // Every state except OnWork, Disabled included, requests OnWork directly; only
                    // going off duty goes through checkWorkState.
                    default:
                        DriverStatus newStatus = DriverStatus.OnWork;
                        updateDriverWorkStatus(newStatus);
                        break;
                    case OnWork:
                        newStatus = DriverStatus.OffWork;
                        checkWorkState(newStatus);
                        break;
                }
            }
        });

    }

    private void checkWorkState(final DriverStatus newStatus) {
        // While a passenger is being served, going off duty needs confirmation; Cancel has no
        // listener and leaves the status unchanged.
        if (AppContext.sIsServing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MeActivity.this);
            builder.setMessage("您正在服务乘客中，确定下班嘛？");
            builder.setTitle("提示");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDriverWorkStatus(newStatus);
                }
            });
            builder.show();
        } else {
            updateDriverWorkStatus(newStatus);
        }
    }

    private void updateDriverWorkStatus(final DriverStatus newStatus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On success, status and the cached profile are updated and message 0 relabels the
                // button; on error both stay as they were, so the driver can tap again.
                mYFHttpClient.updateWorkStatus(newStatus, new YFAjaxCallBack<Object>() {

                    @Override
                    public Class<?> getResultClass() {
                        return Object.class;
                    }

                    @Override
                    public void onReceiveData(Object data, String msg) {
                        status = newStatus;
                        // Writes the new state into the manager's cached profile, so readers of
                        // that cache see it without a reload.
                        manager.getDriverUserInfo().getDriverInfo().setDriverStatus(status);
                        mHanlder.sendEmptyMessage(0);
                    }

                    @Override
                    public void onReceiveError(String data, String msg) {
                        showToast("请重试");
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here keeps the page current after returning from other screens such as the
        // balance or bill pages.
        displayDriverInfo();
    }

    private void displayDriverInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                mYFHttpClient.getCurrentDriverLoginInformations(new YFAjaxCallBack<DriverUserInfo>() {
                    @Override
                    public Class<?> getResultClass() {
                        return DriverUserInfo.class;
                    }

                    @Override
                    public void onReceiveData(DriverUserInfo data, String msg) {
                        // A null result is ignored and the previous driverInfo and views stay in
                        // place; the cache and the field are replaced before message 1, so the
                        // handler draws the new data.
                        if (data != null) {
                            DriverInfoManager.getInstance(getActivity()).setDriverUserInfo(data);
                            driverInfo = data;
                            mHanlder.sendEmptyMessage(1);
                        }
                    }

                    // Load errors are dropped, and the page keeps the values it last showed.
                    @Override
                    public void onReceiveError(String data, String msg) {

                    }
                });

            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets ImageTools resolve the picker result; a path is uploaded only when it produces a
        // bitmap and file path.
        mImageTools.onActivityResult(requestCode, resultCode, data, new ImageTools.OnBitmapCreateListener() {
            @Override
            public void onBitmapCreate(Bitmap bitmap, String path) {
                uploadImg(path);
            }
        });
    }

    private void uploadImg(String path) {
        showProgressDialog("正在上传...");
        // Two steps: the local file is uploaded first, and the path the upload reports is then set
        // as the head photo; the progress dialog stays open through both steps and is closed by
        // either step's failure or by the final success.
        mYFHttpClient.uploadFile(path, new YFHttpClient.OnFileUploadListner() {
            @Override
            public void onUpload(String path) {
                changeHeadImg(path);
            }

            @Override
            public void onError(String error) {
                showToast("上传失败");
                cancelProgressDialog();
            }
        });
    }


    private void changeHeadImg(final String path) {
        mYFHttpClient.changeHeadPhoto(path, new YFAjaxCallBack<Object>() {
            @Override
            public Class<?> getResultClass() {
                return Object.class;
            }

            @Override
            public void onReceiveData(Object data, String msg) {
                cancelProgressDialog();
                // Shows the photo from the uploaded path without fetching the whole profile again.
                AppContext.displayImg(changeHeadPhoto, path);
                showMessage("头像更改成功");
            }

            @Override
            public void onReceiveError(String data, String msg) {
                // A failed photo update only closes the dialog, and the old avatar stays.
                cancelProgressDialog();
            }
        });
    }

}
