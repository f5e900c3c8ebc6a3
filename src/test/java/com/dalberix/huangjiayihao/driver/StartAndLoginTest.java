/*
 * Checks, under Robolectric, the way from start-up to a logged-in driver. Launching SplashActivity
 * must be followed by LoginActivity. A login must leave an auth token in YFHttpClientImpl, its
 * refresh token and a non-empty curTime in the "config" preferences with no password, the driver's
 * name in DriverInfoManager, and a started LocationProviderService. Both tests rely on AppTestBase
 * for launch, next, login and app.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalberix.huangjiayihao.driver.activity.LoginActivity;
import com.dalberix.huangjiayihao.driver.activity.MainActivity3;
import com.dalberix.huangjiayihao.driver.activity.SplashActivity;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;
import com.dalberix.huangjiayihao.library.common.service.LocationProviderService;

import org.junit.Test;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startWithoutSessionOpensLogin() throws Exception {
        launch(SplashActivity.class, null);
        next(LoginActivity.class);
    }

    @Test
    public void loginSavesTokenAndOpensMain() throws Exception {
        login("13800000001", "abc123");
        SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        assertNotNull(YFHttpClientImpl.getInstance().getAuthToken());
        // The saved refresh token must equal the one the HTTP client holds after login.
        assertEquals(YFHttpClientImpl.getInstance().getAuthToken().getRefresh_token(), config.getString("refreshToken", null));
        // Only presence is checked, so any non-empty curTime passes, whatever its format.
        assertTrue(config.getString("curTime", "").length() > 0);
        assertFalse(config.contains("password"));
        assertEquals("张师傅", DriverInfoManager.getInstance(app).getDriverUserInfo().getDriverInfo().getName());
        // getNextStartedService takes the oldest service start still in Robolectric's queue, so
        // LocationProviderService has to be the first one started.
        assertEquals(LocationProviderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
