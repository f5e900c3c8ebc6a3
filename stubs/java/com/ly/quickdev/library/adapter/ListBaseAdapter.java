// Stand-in for the quickdev library's list adapter: a BaseAdapter over a List whose rows come from initView.
package com.ly.quickdev.library.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {

    private List<T> mList;
    private LayoutInflater mInflater;

    public ListBaseAdapter(Context context, List<T> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public abstract View initView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    public List<T> getList() {
        return mList;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public static class ViewHolder {

        /**
         * Finds a child of the row once and keeps it in a SparseArray stored as the row's tag.
         */
        @SuppressWarnings("unchecked")
        public static <V extends View> V get(View convertView, int id) {
            SparseArray<View> holder;
            if (convertView.getTag() instanceof SparseArray) {
                holder = (SparseArray<View>) convertView.getTag();
            } else {
                holder = new SparseArray<View>();
                convertView.setTag(holder);
            }
            View child = holder.get(id);
            if (child == null) {
                child = convertView.findViewById(id);
                holder.put(id, child);
            }
            return (V) child;
        }
    }
}
