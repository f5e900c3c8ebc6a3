/*
 * Complaint screen for an order. Three preset reasons, shown as toggle chips in a 3-column grid,
 * insert or remove their text in a free-text field, and the confirm menu item sends that text with
 * the "orderNo" extra through addFeedBack. On success it returns to MainActivity3 with
 * FLAG_ACTIVITY_CLEAR_TOP and closes; an empty field is refused with a message before any request
 * is made.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;

public class TouSuActivity extends BaseActivity {

    private EditText mEditText;
    private Context context;

    private RecyclerView mRecyclerView;

    /**
     * Preset reasons; mSelected is a parallel array of the same length holding each chip's toggle
     * state by adapter position.
     */
    private String[] mItems = new String[]{"联系不上乘客", "到目的地无乘客", "乘客逗我玩",};
    private boolean[] mSelected = new boolean[mItems.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tou_su);

        mEditText = findView(R.id.et_request);
        context = this;
        mRecyclerView = findView(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(new SuggestionAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tou_su, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.confirm) {
            String orderNo = getIntent().getStringExtra("orderNo");
            // Only the field's text is sent, so chips matter only through the text they put there.
            if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                mYFHttpClient.addFeedBack(0, orderNo, mEditText.getText().toString(), new YFAjaxCallBack<Object>() {
                    @Override
                    public Class<?> getResultClass() {
                        return Object.class;
                    }

                    @Override
                    public void onReceiveData(Object data, String msg) {
                        showMessage("已投诉");
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                        // MainActivity3 in the task instead of stacking another copy on top.
                        startActivity(new Intent(getActivity(), MainActivity3.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }

                    @Override
                    public void onReceiveError(String data, String msg) {
                        showMessage("网络问题");
                    }
                });
            } else {
                showMessage("请输入投诉内容");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class SuggestionAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = getLayoutInflater().inflate(R.layout.grid_item_cancel, viewGroup, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
            myViewHolder.tv.setText(mItems[i]);
            myViewHolder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = false;
                    if (!mSelected[i]) {
                        selected = true;
                    }
                    mSelected[i] = selected;
                    if (!selected) {
                        mEditText.setText(mEditText.getText().toString().replace(mItems[i], ""));
                    } else {

                        mEditText.append("  " + mItems[i]);
                    }
                    // The view's selected flag is kept equal to mSelected[i].
                    myViewHolder.tv.setSelected(selected);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.length;
        }
    }

    /**
     * Holds the chip's TextView from grid_item_cancel.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
