/*
 * Fragment whose whole view is a new MapView. Once the host activity is created, the fragment
 * passes the map to the host if the host implements OnMapAttachListener. getMapView returns null
 * before onCreateView.
 */
package com.dalberix.huangjiayihao.library.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;

/**
 * @description 地图 -- 创建地图并交给宿主Activity
 */
public class BaiduMapFragment extends Fragment {

    public interface OnMapAttachListener {
        void onAttachMap(MapView mapView);
    }

    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        return mMapView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onCreateView, so mMapView is already set. A host without
        // the interface never receives the map.
        if (getActivity() instanceof OnMapAttachListener) {
            ((OnMapAttachListener) getActivity()).onAttachMap(mMapView);
        }
    }

    public MapView getMapView() {
        return mMapView;
    }
}
