package com.dalberix.huangjiayihao.driver.utils;

import android.app.Activity;

/**
 * Installer of the speech component; SpeechUtil only constructs it.
 */
public class ApkInstaller {

    private Activity mActivity;

    public ApkInstaller(Activity activity) {
        mActivity = activity;
    }
}
