/*
 * Adapter for a sticky-header list of car brands. Each row shows a brand's name, and its header
 * shows that item's letter field. Both views reuse a recycled convertView when one is given and
 * otherwise inflate their own layout.
 */
package com.dalberix.huangjiayihao.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.bean.CarBranch;

import java.util.List;

/**
 * Car brands in the order given, under sticky letter headers.
 */
public class CarBranchesAdapter extends BaseStickyListAdapter<CarBranch.CarBranches> {

    public CarBranchesAdapter(Context context, List<CarBranch.CarBranches> list) {
        super(context, list);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled view is offered. attachToRoot is false
        // because the list adds the returned view itself.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_header_car_branch, parent, false);
        }
        TextView text = ViewHolder.get(convertView, R.id.text);
        // The header shows the whole letter string of the item at this position.
        text.setText(getItem(position).letter);
        return convertView;
    }

    @Override
    public View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_car_branch, parent, false);
        }
        TextView name = ViewHolder.get(convertView, R.id.name);
        name.setText(getItem(position).getName());
        return convertView;
    }
}
