/*
 * Fragment base holding the shared HTTP client. Toasts and the progress dialog are passed on to
 * the host activity, which must be a BaseActivity. Another host throws ClassCastException, and a
 * detached fragment has a null activity.
 */
package com.dalberix.huangjiayihao.library.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClient;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

/**
 * Fragment hosted by a BaseActivity; the notices go through the host.
 */
public class BaseFragment extends Fragment {

    protected YFHttpClient mYFHttpClient = YFHttpClientImpl.getInstance();

    public void showToast(String message) {
        ((BaseActivity) getActivity()).showToast(message);
    }

    public void showProgressDialog(String message) {
        ((BaseActivity) getActivity()).showProgressDialog(message);
    }

    public void cancelProgressDialog() {
        ((BaseActivity) getActivity()).cancelProgressDialog();
    }

    public View findViewById(int id) {
        // getView is null before onCreateView and after the view is destroyed; a lookup then
        // throws NullPointerException.
        return getView().findViewById(id);
    }

    public void setTextViewText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
