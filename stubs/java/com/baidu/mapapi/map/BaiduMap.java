// Stand-in for the Baidu map SDK (a renderer, not served by any registry): the map's state, nothing is drawn.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mMapView;
    final List<Overlay> mOverlays = new ArrayList<>();
    private LatLng mCenter;
    private View mInfoWindowView;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = new Overlay(this, options);
        mOverlays.add(overlay);
        return overlay;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mCenter = update.target;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    /** Only one info window shows at a time; its view is shown in the middle of the map view. */
    public void showInfoWindow(InfoWindow infoWindow) {
        if (mInfoWindowView != null) {
            mMapView.removeView(mInfoWindowView);
        }
        mInfoWindowView = infoWindow.view;
        mMapView.addView(mInfoWindowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
