// Stand-in for the Baidu map SDK (a renderer, not served by any registry): a view shown at a position.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final View view;
    final LatLng position;

    public InfoWindow(View view, LatLng position) {
        this.view = view;
        this.position = position;
    }
}
