// Stand-in for the Baidu navigation SDK (a host program, not served by any registry): a point of a route.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {

    public enum CoordinateType {
        WGS84
    }

    private final double mLongitude;
    private final double mLatitude;
    private final String mName;
    private final CoordinateType mCoordinateType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coordinateType) {
        mLongitude = longitude;
        mLatitude = latitude;
        mName = name;
        mCoordinateType = coordinateType;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public String getName() {
        return mName;
    }

    public CoordinateType getCoordinateType() {
        return mCoordinateType;
    }
}
