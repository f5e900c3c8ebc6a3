/*
 * Loads car brands from the server, flattens them into one sorted list of series, and shows that
 * list in a sticky-header view. A tap returns the chosen entry to the caller as the "data" extra
 * with RESULT_OK. The data goes from the HTTP callback into mList, then through a background
 * thread that builds the flat list, then through mHandler back on the main thread. There
 * mAllBranchesList and the adapter are set from the same list, so tap positions match what is
 * shown.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ly.quickdev.library.utils.JsonUtils;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.adapter.CarBranchesAdapter;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.CarBranch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RegChooseCarActivity extends BaseActivity {

    StickyListHeadersListView mListView;
    List<CarBranch> mList = new ArrayList<>();
    /**
     * Stays empty until the handler runs. Taps can only arrive once an adapter exists, and the
     * adapter is built from this same list.
     */
    List<CarBranch.CarBranches> mAllBranchesList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_choose_car);
        mListView = (StickyListHeadersListView) findView(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // position indexes the flat list directly. putExtra accepts the entry only because
                // CarBranches is Parcelable or Serializable.
                result.putExtra("data", mAllBranchesList.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        loadCars();
    }

    private void loadCars() {
        showProgressDialog("正在加载...");
        mYFHttpClient.getCarBranches(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                // The progress dialog is dismissed first on both success and failure, before any
                // result is checked.
                cancelProgressDialog();

                String result = stringResponseInfo.result;
                // An empty body is reported as a failure, the same as a network error.
                if (TextUtils.isEmpty(result)) {
                    showToast("获取失败，请重试");
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only returncode 0 loads data. Any other code, or malformed JSON, leaves
                        // the list empty and says so.
                        if (json.has("returncode")) {
                            int code = json.getInt("returncode");
                            if (code == 0) {
                                mList.addAll(JsonUtils.parseList(json.getJSONObject("result").getString("brandlist"), CarBranch.class));
                                handleData();
                                return;
                            }
                        }
                        showToast("获取失败，请重试");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("获取失败，请重试");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                cancelProgressDialog();
                showToast("获取失败，请重试");
            }
        });
    }

    /**
     * Flattening and sorting run off the main thread on a list of its own. mHandler gets a copy
     * and sets it, as mAllBranchesList and the adapter's list, back on the main thread.
     */
    private void handleData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CarBranch.CarBranches> all = new ArrayList<>();
                for (CarBranch c : mList) {
                    for (CarBranch.CarBranches c1 : c.getList()) {
                        // Each series gets its brand's letter copied onto it, so it still carries
                        // its group after the lists are merged.
                        c1.letter = c.getLetter();
                    }
                    all.addAll(c.getList());
                    Collections.sort(all);
                    // Posts a copy, so the handler never holds the list this thread keeps adding
                    // to. A message goes out after each brand, and the last one holds every
                    // series. With no brands, no message is sent and no adapter is set.
                    mHandler.obtainMessage(0, new ArrayList<>(all)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so it runs there. Each message replaces both
     * mAllBranchesList and the adapter.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAllBranchesList = (List<CarBranch.CarBranches>) msg.obj;
            mListView.setAdapter(new CarBranchesAdapter(getActivity(), mAllBranchesList));
        }
    };

}
