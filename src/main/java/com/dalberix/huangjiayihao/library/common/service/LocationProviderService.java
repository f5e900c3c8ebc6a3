/*
 * Ties location updates to the life of this started service: onCreate starts LocationManagerImpl's
 * updates and onDestroy stops them. START_STICKY asks the system to recreate the service after it
 * is killed, which runs onCreate and restarts updates. onBind returns null, so the service can be
 * started but not bound.
 */
package com.dalberix.huangjiayihao.library.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;

/**
 * Keeps LocationManagerImpl receiving positions while it runs.
 */
public class LocationProviderService extends Service {

    private LocationManagerImpl mLocationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManagerImpl) LocationManagerImpl.getInstance(this);
        mLocationManager.startLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mLocationManager.stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
