/*
 * Lets the driver cancel an order by entering a reason and sending it with the order number from
 * the launching intent. Tapping one of the preset reasons in the three-column grid toggles its
 * flag and adds or removes its text in the reason box, so the box always holds the reason that
 * will be sent. The confirm menu item refuses an empty box; otherwise cancelOrder posts the box
 * text and closes the screen on success, or shows the server message on failure.
 */
package com.dalberix.huangjiayihao.driver.activity;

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

public class CancelUsingOrder extends BaseActivity {

    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private String[] mItems = new String[]{"联系不上乘客", "与乘客协商后取消订单", "乘客选择了其他的交通工具"};
    /**
     * One toggle flag per suggestion.
     */
    private boolean[] mSelected = new boolean[mItems.length];
    private String mOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_using_order);
        mRecyclerView = findView(R.id.recycler_view);
        mEditText = (EditText) findViewById(R.id.reason);

        // Order number comes from the "data" extra and is sent as-is in the cancel request.
        mOrderNo = getIntent().getStringExtra("data");

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(new SuggestionAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cancel_using_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.confirm) {
            // TextUtils.isEmpty checks only for zero length, so a box holding just spaces passes.
            if (TextUtils.isEmpty(mEditText.getText().toString())) {
                showMessage("取消理由不能为空");
            } else {
                cancelOrder();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void cancelOrder() {
        showProgressDialog("正在取消...");
        // The progress dialog is not dismissed on success because the activity finishes; on error
        // it is dismissed so the user can try again.
        mYFHttpClient.cancelDrivingOrder(mOrderNo, getTextViewText(R.id.reason), new YFAjaxCallBack<Object>() {
            @Override
            public Class<?> getResultClass() {
                return Object.class;
            }

            @Override
            public void onReceiveData(Object data, String msg) {
                showToast("已成功取消");
                finish();
            }

            @Override
            public void onReceiveError(String data, String msg) {
                showMessage("取消失败，" + msg);
                cancelProgressDialog();
            }
        });
    }

    class SuggestionAdapter extends RecyclerView.Adapter<MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.grid_item_cancel, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.tv.setText(mItems[position]);
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags live in mSelected, indexed by position. Selecting appends the text
                    // after two spaces; deselecting removes every occurrence of that text from the
                    // box, including any the user typed.
                    mSelected[position] = !mSelected[position];
                    boolean selected = mSelected[position];
                    if (!selected) {
                        String old = mEditText.getText().toString();
                        old = old.replace(mItems[position], "");
                        mEditText.setText(old);
                    } else {
                        mEditText.append("  " + mItems[position]);
                    }
                    holder.tv.setSelected(selected);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.length;
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.text);
        }
    }

}
