/*
 * Holds one order row's distance, start and end addresses, status text and tappable status area.
 * They are looked up once when OnGoingOrderListAdapter inflates the row, so each bind only sets
 * text, tags and listeners.
 */
package com.dalberix.huangjiayihao.driver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.R;

class MyViewHolder extends RecyclerView.ViewHolder {

    TextView distance;
    TextView startAddr;
    TextView endAddr;
    TextView handle;
    View handleArea;

    public MyViewHolder(View itemView) {
        super(itemView);
        distance = (TextView) itemView.findViewById(R.id.distance);
        startAddr = (TextView) itemView.findViewById(R.id.start_addr);
        endAddr = (TextView) itemView.findViewById(R.id.end_addr);
        handle = (TextView) itemView.findViewById(R.id.handle);
        handleArea = itemView.findViewById(R.id.handle_area);
    }
}
