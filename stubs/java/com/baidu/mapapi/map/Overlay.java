// Stand-in for the Baidu map SDK (a renderer, not served by any registry): an overlay added to the map.
package com.baidu.mapapi.map;

public class Overlay {

    private final BaiduMap mMap;
    final OverlayOptions mOptions;

    Overlay(BaiduMap map, OverlayOptions options) {
        mMap = map;
        mOptions = options;
    }

    public void remove() {
        mMap.mOverlays.remove(this);
    }
}
