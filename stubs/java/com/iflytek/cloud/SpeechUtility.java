// Stand-in for the speech SDK's service handle: keeps the app context and the "appid=..." parameters it was created with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility sUtility;

    private Context mContext;
    private String mParams;

    private SpeechUtility(Context context, String params) {
        mContext = context.getApplicationContext();
        mParams = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(context, params);
        return sUtility;
    }
}
