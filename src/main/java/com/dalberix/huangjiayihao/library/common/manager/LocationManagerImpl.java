/*
 * Singleton that keeps the latest location from the platform GPS and network providers, plus a
 * street address for it. startLocationUpdates first stores the newest last-known location, then
 * subscribes both providers on the main looper. Each new location goes through setLocation, which
 * stores it and, if no lookup is already running, turns it into an address on one background
 * thread. The getters read volatile fields, so they return 0, null or "" until the first location
 * arrives.
 */
package com.dalberix.huangjiayihao.library.common.manager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Positions from the platform's GPS and network providers, the address from the platform Geocoder.
 */
public class LocationManagerImpl implements LocationManager {

    /**
     * Both providers are queried; locations are compared by time, not by which provider gave them.
     */
    private static final String[] PROVIDERS = {android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER};

    private static LocationManagerImpl sInstance;

    private final Context mContext;
    private final android.location.LocationManager mSystemManager;
    /**
     * A single thread, so address lookups never overlap.
     */
    private final ExecutorService mGeocodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Written on the main thread by the listener and read from any caller, hence volatile.
     */
    private volatile Location mCurrentLocation;
    private volatile String mCurrentAddr = "";
    /**
     * Set before a lookup is queued and cleared when it ends. Locations that arrive meanwhile
     * update the coordinates but get no lookup, so the address can lag behind.
     */
    private volatile boolean mGeocoding;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationManagerImpl(Context context) {
        // Uses the application context so the singleton does not hold an activity.
        mContext = context.getApplicationContext();
        mSystemManager = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the interface type; getCurrentLocation and the start and stop methods need a cast to
     * LocationManagerImpl, as MockLocationManager does.
     */
    public static synchronized LocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerImpl(context);
        }
        return sInstance;
    }

    /**
     * Takes the newest last known fix, then asks both providers for an update every second.
     */
    public void startLocationUpdates() {
        try {
            // Providers missing from the device are skipped, because the platform throws
            // IllegalArgumentException for an unknown provider.
            List<String> available = mSystemManager.getAllProviders();
            Location last = null;
            for (String provider : PROVIDERS) {
                if (available.contains(provider)) {
                    Location l = mSystemManager.getLastKnownLocation(provider);
                    // The newer getTime wins: a GPS location with time 1000 and a network location
                    // with time 5000 keep the network one.
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                }
            }
            if (last != null) {
                setLocation(last);
            }
            for (String provider : PROVIDERS) {
                if (available.contains(provider)) {
                    // 1000 ms minimum time and 0 m minimum distance give about one update a second
                    // even when standing still. Passing the main looper lets this be called from a
                    // thread without a looper.
                    mSystemManager.requestLocationUpdates(provider, 1000, 0, mListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Without location permission, the SecurityException is logged and the rest of the
            // method is skipped.
            e.printStackTrace();
        }
    }

    public void stopLocationUpdates() {
        // One listener serves both providers, so this single call removes both subscriptions.
        mSystemManager.removeUpdates(mListener);
    }

    private void setLocation(final Location location) {
        mCurrentLocation = location;
        // When no Geocoder backend is present, the address keeps its last value, "" at first.
        if (mGeocoding || !Geocoder.isPresent()) {
            return;
        }
        mGeocoding = true;
        mGeocodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one result, with addresses written for Locale.CHINA.
                    List<Address> list = new Geocoder(mContext, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // getMaxAddressLineIndex is -1 when an address has no lines, so this check
                    // guards getAddressLine(0).
                    if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                        mCurrentAddr = list.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally, so a failed lookup does not block later ones.
                    mGeocoding = false;
                }
            }
        });
    }

    /**
     * The last fix, null before the first one.
     */
    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    @Override
    public String getCurrentAddr() {
        return mCurrentAddr;
    }

    @Override
    public LatLng getCurrentLatlng() {
        // Copied to a local so the null check and the reads use the same location, even if another
        // thread replaces it.
        Location location = mCurrentLocation;
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public double getCurrentLat() {
        Location location = mCurrentLocation;
        return location == null ? 0 : location.getLatitude();
    }

    @Override
    public double getCurrentLng() {
        Location location = mCurrentLocation;
        return location == null ? 0 : location.getLongitude();
    }
}
