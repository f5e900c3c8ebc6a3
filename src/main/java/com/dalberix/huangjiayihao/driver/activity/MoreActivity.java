/*
 * Shows a four-cell grid menu that opens the recommend-driver, car guide, message center and
 * settings screens. Labels come from the list given to GridAdapter and icons from ICONS, both
 * looked up by the same position, and the click handler maps that position to a screen.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.quickdev.library.adapter.ListBaseAdapter;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class MoreActivity extends BaseActivity {

    private GridView mGridView;
    /**
     * Icons are in the same order as the grid labels in onCreate; a label added without a matching
     * icon here makes initView index past the end of this array.
     */
    public static final int[] ICONS = new int[]{R.drawable.btn_tuijiansiji, R.drawable.btn_zhuanchezhinan, R.drawable.btn_xiaoxitongzhi, R.drawable.btn_shezhi};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setAdapter(new GridAdapter(getActivity(), Arrays.asList("推荐司机", "专车指南", "消息通知", "设置")));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the label order: 0 is RecommendDriverActivity, 1
                // CarGuideActivity, 2 MessageCenterActivity and 3 SettingActivity; any other
                // position does nothing.
                if (position == 3) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                if (position == 0) {
                    startActivity(new Intent(getActivity(), RecommendDriverActivity.class));
                }
                if (position == 2) {
                    startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                }
                if (position == 1) {
                    startActivity(new Intent(getActivity(), CarGuideActivity.class));
                }


            }
        });
    }

    class GridAdapter extends ListBaseAdapter<String> {
        public GridAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View initView(final int position, View convertView, ViewGroup parent) {
            // A cell is inflated only when no recycled view is offered; ViewHolder.get then finds
            // the icon and name inside whichever view is used, so a recycled cell is refilled for
            // its new position.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.grid_item_more, parent, false);
            }
            ImageView iv = ViewHolder.get(convertView, R.id.icon);
            iv.setImageResource(ICONS[position]);
            TextView name = ViewHolder.get(convertView, R.id.name);
            name.setText(getItem(position));
            return convertView;
        }
    }
}
