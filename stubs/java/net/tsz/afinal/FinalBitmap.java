// Stand-in for afinal's FinalBitmap image loader: only create(Context), which the app calls and discards.
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

    private Context mContext;

    private FinalBitmap(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }
}
