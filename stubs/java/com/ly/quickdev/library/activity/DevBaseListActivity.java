// Stand-in for the quickdev library's list screen: a pull-to-refresh list over mList whose rows come from getView.
package com.ly.quickdev.library.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ly.quickdev.library.adapter.ListBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DevBaseListActivity<T> extends AppCompatActivity implements AdapterView.OnItemClickListener {

    protected PullToRefreshListView mListView;
    protected List<T> mList = new ArrayList<T>();
    private BaseAdapter mAdapter;

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = new PullToRefreshListView(this);
        mListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        mListView.getRefreshableView().setOnItemClickListener(this);
        // Setting the content calls onSupportContentChanged, where subclasses add header views before the adapter is set.
        setContentView(mListView);
        setListAdapter();
    }

    /**
     * Shows mList: sets the list's adapter the first time, afterwards redraws the rows.
     */
    public void setListAdapter() {
        if (mAdapter == null) {
            mAdapter = new ListBaseAdapter<T>(this, mList) {
                @Override
                public View initView(int position, View convertView, ViewGroup parent) {
                    return DevBaseListActivity.this.getView(position, convertView, parent);
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public Activity getActivity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
