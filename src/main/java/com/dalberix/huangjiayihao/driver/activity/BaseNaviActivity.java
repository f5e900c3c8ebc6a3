package com.dalberix.huangjiayihao.driver.activity;

import android.view.View;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.fragment.BaiduMapFragment;

/**
 * Base of the screens with a map and a navigation button (R.id.navi, absent from some layouts).
 */
public abstract class BaseNaviActivity extends BaseActivity implements BaiduMapFragment.OnMapAttachListener {

    View mNaviButton;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mNaviButton = findViewById(R.id.navi);
    }

    class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        DemoRoutePlanListener(BNRoutePlanNode startNode) {
        }

        @Override
        public void onJumpToNavigator() {
            // Guidance itself is the navigation SDK's own screen.
            showToast("开始导航");
        }

        @Override
        public void onRoutePlanFailed() {
            showToast("路线规划失败");
        }
    }
}
