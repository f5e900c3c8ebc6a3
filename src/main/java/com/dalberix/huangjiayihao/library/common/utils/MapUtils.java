/*
 * Puts device positions on a Baidu map. Positions from the device or from LocationManagerImpl are
 * WGS84, so convertCoordinate turns them into BD-09 before a marker or info window uses them. The
 * showMyLocation overloads chain from the current fix, to a raw latitude and longitude, to a map
 * LatLng. The last overload keeps the marker overlay in the MapView's tag so the next call can
 * remove it, leaving one marker per map.
 */
package com.dalberix.huangjiayihao.library.common.utils;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;

/**
 * @description 地图工具: 标出司机位置, 信息窗, 坐标转换 (设备WGS84 -> 地图BD09)
 */
public class MapUtils {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** Marks the device's current position (WGS84) on the map. */
    public static void showMyLocation(MapView map, int markerDrawable) {
        Context context = map.getContext();
        // Nothing is drawn while no current position exists.
        LatLng latLng = LocationManagerImpl.getInstance(context).getCurrentLatlng();
        if (latLng != null) {
            showMyLocation(map, latLng.latitude, latLng.longitude, markerDrawable);
        }
    }

    /** Marks a device (WGS84) position on the map. */
    public static void showMyLocation(MapView map, double lat, double lng, int markerDrawable) {
        showMyLocation(map, convertCoordinate(new LatLng(lat, lng)), markerDrawable);
    }

    /** Marks a position already in map coordinates and centres the map on it; the previous mark is removed. */
    public static void showMyLocation(MapView map, LatLng latLng, int markerDrawable) {
        BaiduMap baiduMap = map.getMap();
        // The view's tag serves as the slot for the current marker; a tag that is not an Overlay
        // is simply replaced.
        if (map.getTag() instanceof Overlay) {
            ((Overlay) map.getTag()).remove();
        }
        map.setTag(baiduMap.addOverlay(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(markerDrawable))));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    /** Shows the view in an info window at a device (WGS84) position. */
    public static void showInfoWindow(MapView map, double lat, double lng, View content) {
        map.getMap().showInfoWindow(new InfoWindow(content, convertCoordinate(new LatLng(lat, lng))));
    }

    public static LatLng convertCoordinate(Location src) {
        return convertCoordinate(new LatLng(src.getLatitude(), src.getLongitude()));
    }

    /** WGS84 -> GCJ-02 -> BD-09. */
    public static LatLng convertCoordinate(LatLng src) {
        double lat = src.latitude;
        double lng = src.longitude;
        // Outside the box tested by outOfChina the GCJ-02 offset is skipped, but the BD-09 step
        // still applies. Example: (0, 0) lies outside, so z = 0, theta = 0.000003, and the result
        // is latitude 0.006, longitude 0.0065.
        if (!outOfChina(lat, lng)) {
            // The offsets are computed relative to longitude 105, latitude 35; at exactly that
            // point transformLat gives -100 and transformLng gives 300.
            double dLat = transformLat(lng - 105.0, lat - 35.0);
            double dLng = transformLng(lng - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * Math.PI;
            double magic = Math.sin(radLat);
            magic = 1 - EE * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Turns the offsets into degrees. dLat is divided by the meridian radius of curvature
            // built from A and EE, and dLng by the radius of the parallel, A / sqrtMagic times
            // cos(lat).
            dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
            dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
            lat += dLat;
            lng += dLng;
        }
        // Treats the point in polar form: nudges its radius and angle, then adds 0.006 to latitude
        // and 0.0065 to longitude.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle; the comparisons are strict, so points exactly on an edge count as
        // inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
