/*
 * Common base for screens. It gives each screen the shared HTTP client and an up arrow that closes
 * it. It also offers typed view lookup, short and long toasts, and one reusable progress dialog.
 * Further helpers check phone numbers and passwords, read the app version, and read the current
 * position from LocationManagerImpl. Subclasses register themselves as click listener and override
 * onClick, and override showHomeAsUp to hide the arrow.
 */
package com.dalberix.huangjiayihao.library.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClient;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected YFHttpClient mYFHttpClient = YFHttpClientImpl.getInstance();

    private ProgressDialog mProgressDialog;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, so the action bar of its layout or
        // theme exists by now.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && showHomeAsUp()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * true: the action bar shows the up arrow, which closes the screen.
     */
    protected boolean showHomeAsUp() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // showHomeAsUp is checked here too, so a subclass returning false lets the home item reach
        // the superclass.
        if (item.getItemId() == android.R.id.home && showHomeAsUp()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns this activity itself, so code can ask for an Activity the way fragments do.
     */
    public Activity getActivity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Unchecked cast: a wrong target type throws ClassCastException at the caller's
        // assignment, not here.
        return (T) findViewById(id);
    }

    public void setTextViewText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public String getTextViewText(int id) {
        // The text is trimmed: "  abc " becomes "abc", and input of only spaces becomes empty.
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog(String message) {
        // One dialog is created on first use and then reused, so repeated calls change its message
        // instead of stacking dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void cancelProgressDialog() {
        // Does nothing if no dialog was ever shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isMobileNO(String phone) {
        // Needs 11 digits, starting with 1 followed by a digit from 3 to 9. "13812345678" passes;
        // "12812345678" and "1381234567" fail.
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9]\\d{9}$");
    }

    public boolean isPassword(String password) {
        // Needs 6 to 16 ASCII letters or digits. "abc123" passes; "abc12" (five characters) and
        // "abc 123" (a space) fail.
        return !TextUtils.isEmpty(password) && password.matches("^[A-Za-z0-9]{6,16}$");
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package can't be found.
            return "";
        }
    }

    public double getCurrentLat() {
        // These getters return 0, an empty address or null before LocationManagerImpl has received
        // its first location.
        return LocationManagerImpl.getInstance(this).getCurrentLat();
    }

    public double getCurrentLng() {
        return LocationManagerImpl.getInstance(this).getCurrentLng();
    }

    public String getCurrentAddr() {
        return LocationManagerImpl.getInstance(this).getCurrentAddr();
    }

    public LatLng getCurrentLatlng() {
        return LocationManagerImpl.getInstance(this).getCurrentLatlng();
    }

    /**
     * Great-circle distance in kilometres.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula with a mean Earth radius of 6371 km, where a and b are the sines of
        // half the latitude and longitude differences. Example: (0,0) to (0,1) gives
        // 2·6371·asin(sin 0.5°) ≈ 111.19 km.
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat1 - radLat2) / 2);
        double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
    }
}
