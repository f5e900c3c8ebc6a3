/*
 * Read access to the driver's current address and coordinates.
 */
package com.dalberix.huangjiayihao.library.common.manager;

import com.baidu.mapapi.model.LatLng;

/**
 * The driver's current position.
 */
public interface LocationManager {

    String getCurrentAddr();

    LatLng getCurrentLatlng();

    double getCurrentLat();

    double getCurrentLng();
}
