/*
 * Lists the driver's balance records under a header that shows the balance passed in by the caller
 * and a withdraw button. The base list activity supplies mList and mListView; loadData fills mList
 * from the server and getView draws each entry. Data is reloaded on every onResume, and each load
 * replaces the whole list.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ly.quickdev.library.activity.DevBaseListActivity;
import com.ly.quickdev.library.adapter.ListBaseAdapter;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.bean.MyFee;
import com.dalberix.huangjiayihao.library.common.bean.BalanceRecordSources;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

public class MyFeeActivity extends DevBaseListActivity<MyFee.MyFeeDetail> {

    private TextView balance;
    private View mHeaderView;

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // The header is added with isSelectable set to false, so it does not act as a clickable
        // row; header dividers are turned off just below.
        mListView.getRefreshableView().addHeaderView(mHeaderView =
                        getLayoutInflater().inflate(R.layout.list_header_my_fee,
                                mListView.getRefreshableView(), false),
                null, false);
        mListView.getRefreshableView().setHeaderDividersEnabled(false);

        mHeaderView.findViewById(R.id.tixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening withdrawal also finishes this screen, so Back from the withdrawal screen
                // does not come back here.
                startActivity(new Intent(getActivity(), WithDrawActivity.class));
                finish();
            }
        });
        balance = (TextView) findView(R.id.balance);
        // The balance comes only from the intent extra set by the caller; without it the header
        // keeps the layout's text, and nothing here fetches it.
        if (getIntent().getStringExtra("balance") != null) {
            balance.setText("￥ " + getIntent().getStringExtra("balance"));
        }
        // Only pulling down from the top is enabled; there is no pull-up to load more.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.list_item_my_fee, parent, false);
        }

        TextView date = ListBaseAdapter.ViewHolder.get(convertView, R.id.date);
        TextView from = ListBaseAdapter.ViewHolder.get(convertView, R.id.from);
        TextView price = ListBaseAdapter.ViewHolder.get(convertView, R.id.price);
        MyFee.MyFeeDetail myFeeDetail = mList.get(position);
        // Amounts are divided by 100 and shown with two decimals, so a change value of 1234 shows
        // as ¥12.34.
        price.setText("¥" + String.format("%.02f", myFeeDetail.getChangeValue() / 100.0));
        date.setText(myFeeDetail.getCreationTime());
        // The numeric source field is turned into display text by BalanceRecordSources.
        from.setText(BalanceRecordSources.getBalanceRecordSources(myFeeDetail.getBalanceSources()));
        return convertView;
    }

    @Override
    public void loadData() {
        // Requests one fixed page of records with these arguments; no paging state is kept between
        // calls.
        YFHttpClientImpl.getInstance().getBalanceRecordPagedList(100, 0, -1, null, null, new YFAjaxCallBack<MyFee>() {
            @Override
            public Class<?> getResultClass() {
                return MyFee.class;
            }

            @Override
            public void onReceiveData(MyFee data, String msg) {
                // Clearing before adding makes each load replace the list rather than append to
                // it, so repeated onResume calls do not duplicate rows.
                mList.clear();
                mList.addAll(data.getItems());
                setListAdapter();
                // Both success and error end the refresh, so the pull indicator is stopped
                // whichever way the request finishes.
                mListView.onRefreshComplete();
            }

            @Override
            public void onReceiveError(String data, String msg) {
                showToast("刷新失败");
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the front, including the first start after
        // onCreate.
        loadData();
    }
}
