// Stand-in for the Baidu map SDK (a renderer, not served by any registry): a plain view where the map would be.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEEEAE2);
    }

    public BaiduMap getMap() {
        return mMap;
    }
}
