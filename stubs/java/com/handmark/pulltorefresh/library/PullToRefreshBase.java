// Stand-in for the pull-to-refresh library's base view: the support library's SwipeRefreshLayout around one scrollable child.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * setMode ignores the mode and only enables pulling, while the library's setMode sets which ends
 * can be pulled.
 */
public class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public enum Mode {
        PULL_FROM_START
    }

    private T mRefreshableView;
    private OnRefreshListener mListener;

    public PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        mRefreshableView = refreshableView;
        addView(refreshableView);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With nobody to load anything the spinner stops at once.
                if (mListener != null) {
                    mListener.onRefresh();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        setEnabled(true);
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
