/*
 * Process-wide holder of the signed-in driver's DriverUserInfo, mirrored as Gson JSON in a private
 * preferences file. getDriverUserInfo loads from preferences on its first call and then returns
 * the cached object. setDriverUserInfo replaces the cache and writes the JSON with apply, which
 * saves in the background.
 */
package com.dalberix.huangjiayihao.driver.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.google.gson.Gson;

/**
 * Caches the signed-in driver's info and keeps it in preferences across restarts.
 */
public class DriverInfoManager {

    private static final String PREFS_NAME = "driver_info";
    private static final String KEY_DRIVER_USER_INFO = "driver_user_info";

    private static DriverInfoManager sInstance;

    private Context mContext;
    private DriverUserInfo mDriverUserInfo;

    private DriverInfoManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context of the first caller is kept; contexts passed later are ignored.
     */
    public static synchronized DriverInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DriverInfoManager(context);
        }
        return sInstance;
    }

    public DriverUserInfo getDriverUserInfo() {
        if (mDriverUserInfo == null) {
            // The default "null" is JSON null, which Gson parses to a null object, so a value that
            // was never saved falls through to the empty instance below.
            mDriverUserInfo = new Gson().fromJson(getPreferences().getString(KEY_DRIVER_USER_INFO, "null"), DriverUserInfo.class);
            if (mDriverUserInfo == null) {
                // Callers never get null from here, but the nested fields of an empty instance,
                // such as driverInfo, stay null.
                mDriverUserInfo = new DriverUserInfo();
            }
        }
        return mDriverUserInfo;
    }

    public void setDriverUserInfo(DriverUserInfo info) {
        mDriverUserInfo = info;
        // Passing null stores the text "null". The next getDriverUserInfo then reloads it as an
        // empty instance.
        getPreferences().edit().putString(KEY_DRIVER_USER_INFO, new Gson().toJson(info)).apply();
    }

    private SharedPreferences getPreferences() {
        // Activities pass themselves from field initialisers, before their context is attached,
        // so the application context is taken only here.
        mContext = mContext.getApplicationContext();
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
