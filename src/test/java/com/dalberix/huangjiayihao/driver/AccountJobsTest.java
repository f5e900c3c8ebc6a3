/*
 * Drives the account screens end to end under Robolectric. Each test launches or follows screens,
 * types into fields and clicks, then checks toasts, dialogs, the next started activity, the
 * client's auth token and the server object's stored state. The private helpers read the server's
 * maps by reflection, seed a saved session in the "config" preferences, and request a validation
 * code the way a user would.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.GridView;

import com.dalberix.huangjiayihao.driver.activity.*;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;
import com.dalberix.huangjiayihao.library.common.service.LocationProviderService;
import com.dalberix.huangjiayihao.library.common.view.CountDownValidCodeButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;


/** Jobs 1-4, 25 and 31: start, log in, forgot password, join, change password, leave. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Reads one of the server's private map fields by name, such as refreshTokens. The cast is
     * unchecked, so V must match the real value type or a later read fails.
     */
    @SuppressWarnings("unchecked")
    private <V> Map<String, V> serverMap(String name) throws Exception {
        Field f = server.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Map<String, V>) f.get(server);
    }

    /**
     * commit writes synchronously, so the splash screen launched next already sees the refresh
     * token and its time.
     */
    private SharedPreferences savedSession(String refreshToken, String curTime) {
        SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        config.edit().putString("refreshToken", refreshToken).putString("curTime", curTime).commit();
        return config;
    }

    /**
     * sign 1 gives one hour ahead and -1 one hour ago (3600000 ms each), formatted as yyyy-MM-dd
     * HH:mm:ss.
     */
    private static String inOneHour(int sign) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + sign * 3600000L));
    }

    /** Taps the code button and waits for its countdown; returns the code the server sent. */
    private String requestCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.driver_phone, phone);
        click(screen, R.id.get_code);
        // A disabled button that is counting down shows the request was accepted; only then is the
        // sent code looked up.
        waitUntil(() -> text(screen, R.id.get_code).matches("\\d+秒后重新发送") && !screen.findViewById(R.id.get_code).isEnabled());
        return sentCode(phone);
    }

    private void assertToastAfterClick(Activity screen, int button, String toast) {
        // Clearing first keeps a toast left from an earlier case from matching.
        ShadowToast.reset();
        click(screen, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithUnexpiredSavedTokenRefreshesIt() throws Exception {
        // The server knows saved-rt and the saved time is an hour ahead, so the splash should
        // refresh the session rather than open login.
        serverMap("refreshTokens").put("saved-rt", 1);
        SharedPreferences config = savedSession("saved-rt", inOneHour(1));
        launch(SplashActivity.class, null);
        next(MainActivity3.class);
        String renewed = config.getString("refreshToken", null);
        // The refresh replaced the token on the server: the old one is gone and the newly saved
        // one is known.
        assertFalse(serverMap("refreshTokens").containsKey("saved-rt"));
        assertTrue(serverMap("refreshTokens").containsKey(renewed));
        assertEquals(YFHttpClientImpl.getInstance().getAuthToken().getAccess_token(), config.getString("authToken", null));
        assertEquals("张师傅", DriverInfoManager.getInstance(app).getDriverUserInfo().getDriverInfo().getName());
        // Reaching the main screen also starts the location service.
        assertEquals(LocationProviderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        launch(SplashActivity.class, null); // warm start: the token is still in memory
        next(MainActivity3.class);
        // Idling about 2.5 seconds in small steps gives any delayed navigation time to happen
        // before checking that nothing else started.
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(25);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startWithExpiredUnreadableOrRefusedSessionOpensLogin() throws Exception {
        serverMap("refreshTokens").put("saved-rt", 1);
        // Both an expired time and unparseable text must lead to login.
        for (String time : new String[]{inOneHour(-1), "unreadable"}) {
            savedSession("saved-rt", time);
            launch(SplashActivity.class, null);
            next(LoginActivity.class);
        }
        // saved-rt is still on the server, so neither case spent it on a refresh.
        assertTrue(serverMap("refreshTokens").containsKey("saved-rt"));
        // The server refuses a token it does not know; this also ends at login, with no token left
        // in the client.
        savedSession("unknown-rt", inOneHour(1));
        launch(SplashActivity.class, null);
        next(LoginActivity.class);
        assertNull(YFHttpClientImpl.getInstance().getAuthToken());
    }

    @Test
    public void loginChecksInputAndRefusesWrongPassword() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Each row is account, password, expected toast. 12800000001 fails the phone check on its
        // prefix and 1380000000 on having only 10 digits. abc12, abc123! and a 17-character
        // password each break the 6-16 letters-or-digits rule.
        String[][] cases = {{"", "abc123", "帐号和密码都不能为空"}, {"13800000001", "", "帐号和密码都不能为空"},
                {"12800000001", "abc123", "请输入正确的手机号！"}, {"1380000000", "abc123", "请输入正确的手机号！"},
                {"13800000001", "abc12", "请输入6-16位字母或数字的密码！"},
                {"13800000001", "abc123!", "请输入6-16位字母或数字的密码！"},
                {"13800000001", "abcdefgh123456789", "请输入6-16位字母或数字的密码！"}};
        for (String[] c : cases) {
            type(login, R.id.input_userId, c[0]);
            type(login, R.id.password, c[1]);
            assertToastAfterClick(login, R.id.login, c[2]);
        }
        // The upper bounds pass: a 19 prefix and a 16-character password.
        assertTrue(login.isMobileNO("19912345678") && login.isPassword("abcdefgh12345678"));
        type(login, R.id.input_userId, "13800000001");
        type(login, R.id.password, "abc124");
        // A wrong password only shows a toast: the client keeps no token and no screen opens.
        click(login, R.id.login);
        waitForToast("连接失败");
        assertNull(YFHttpClientImpl.getInstance().getAuthToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsNewPasswordByCode() throws Exception {
        click(launch(LoginActivity.class, null), R.id.forgot_pass);
        ForgotPasswordStep1Activity step1 = next(ForgotPasswordStep1Activity.class);
        // Types back the code the server sent, so step 1 accepts it.
        type(step1, R.id.valid_code, requestCode(step1, "13800000002"));
        click(step1, R.id.btn_next);
        ForgotPasswordStep2Activity step2 = next(ForgotPasswordStep2Activity.class);
        type(step2, R.id.newPwd, "new456");
        click(step2, R.id.btn_next);
        next(LoginActivity.class);
        assertTrue(ShadowToast.showedToast("密码修改成功"));
        // The server's driver record holds the new password, and logging in with it succeeds.
        assertEquals("new456", driver("13800000002").password);
        login("13800000002", "new456");
    }

    @Test
    public void forgotPasswordRefusesBadInputUnregisteredPhoneAndWrongCode() throws Exception {
        ForgotPasswordStep1Activity step1 = launch(ForgotPasswordStep1Activity.class, null);
        assertToastAfterClick(step1, R.id.get_code, "手机号码不能为空！");
        type(step1, R.id.driver_phone, "1380000000");
        assertToastAfterClick(step1, R.id.get_code, "请输入正确的手机号码！");
        type(step1, R.id.driver_phone, "13912345678");
        click(step1, R.id.get_code);
        waitForToast("该手机号还未注册，请先注册");
        // An unregistered phone leaves the button enabled, with no countdown.
        assertTrue(step1.findViewById(R.id.get_code).isEnabled());
        assertToastAfterClick(step1, R.id.btn_next, "手机号和验证码都不能为空");
        String code = requestCode(step1, "13800000002");
        // Types a code that is sure to differ from the one sent.
        type(step1, R.id.valid_code, code.equals("000000") ? "111111" : "000000");
        click(step1, R.id.btn_next);
        waitForToast("验证码错误");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Step 2, opened directly without a verified code, passes its local length check and is
        // then refused by the server.
        ForgotPasswordStep2Activity step2 = launch(ForgotPasswordStep2Activity.class, null);
        type(step2, R.id.newPwd, "new45");
        assertToastAfterClick(step2, R.id.btn_next, "请输入6-16位的新密码");
        type(step2, R.id.newPwd, "new456");
        click(step2, R.id.btn_next);
        waitForToast("修改失败，验证码错误");
    }

    /** A busy main thread gets the ticks late; the countdown still ends at zero. */
    @Test
    public void codeButtonCountdownEndsThoughTicksComeLate() throws Exception {
        // A 2-second countdown. Sleeping 3.5 s without running the main looper makes every tick
        // late, yet a single idle must still finish the countdown.
        CountDownValidCodeButton button = new CountDownValidCodeButton(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.countDownTime, "2").build());
        button.startCount();
        Thread.sleep(3500);
        idle(0);
        assertEquals("重新发送", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void joinRegistersNewPhoneAndOpensRegistration() throws Exception {
        click(launch(LoginActivity.class, null), R.id.join);
        JoinToDriverActivity join = next(JoinToDriverActivity.class);
        type(join, R.id.regcode, requestCode(join, "13911112222"));
        click(join, R.id.driver);
        next(RegActivity.class);
        assertNotNull(driver("13911112222"));
        assertNotNull(YFHttpClientImpl.getInstance().getAuthToken());
    }

    @Test
    public void joinRoutesByAuditStatusAndButton() throws Exception {
        JoinToDriverActivity join = launch(JoinToDriverActivity.class, null);
        assertToastAfterClick(join, R.id.driver, "手机号和验证码都不能为空");
        type(join, R.id.driver_phone, "13911113333");
        type(join, R.id.regcode, "123456");
        // A code typed without first requesting one is refused locally.
        assertToastAfterClick(join, R.id.driver, "请先获取验证码");
        type(join, R.id.regcode, requestCode(join, "13911113333"));
        click(join, R.id.driver1);
        next(JoinToBeADesignatedDriverActivity.class);

        join = launch(JoinToDriverActivity.class, null);
        // For 13800000004 the test expects an awaiting-audit dialog, cleared fields and no
        // navigation.
        type(join, R.id.regcode, requestCode(join, "13800000004"));
        ShadowAlertDialog.reset();
        click(join, R.id.driver);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("等待审核中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", text(join, R.id.driver_phone) + text(join, R.id.regcode));
        assertNull(shadowOf(app).getNextStartedActivity());

        join = launch(JoinToDriverActivity.class, null);
        // For 13800000001 it expects a return to login with an audit-passed toast.
        type(join, R.id.regcode, requestCode(join, "13800000001"));
        click(join, R.id.driver);
        next(LoginActivity.class);
        assertTrue(ShadowToast.showedToast("审核已通过"));
    }

    @Test
    public void changePasswordFromSettingsChecksOldOnServer() throws Exception {
        shadowOf(login("13800000002", "abc123")).clickMenuItem(R.id.more);
        GridView grid = (GridView) next(MoreActivity.class).findViewById(R.id.gridview);
        // Position 3 of the grid is the settings entry, clicked through the adapter's view for
        // that position.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        click(next(SettingActivity.class), R.id.change_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.et1, "abc123");
        type(change, R.id.et2, "new789");
        type(change, R.id.et3, "new789");
        click(change, R.id.submit);
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        assertEquals("new789", driver("13800000002").password);
        login("13800000002", "new789");
    }

    @Test
    public void changePasswordRefusesBadInputAndWrongOldPassword() throws Exception {
        login("13800000002", "abc123");
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, null);
        String[][] cases = {{"", "new789", "new789", "旧密码不能为空"}, {"abc123", "", "new789", "新密码不能为空"},
                {"abc123", "new789", "", "重复密码不能为空"}, {"abc123", "new78", "new78", "请输入6-16位的密码"},
                {"abc123", "new789", "new780", "两次密码不一致"}};
        for (String[] c : cases) {
            type(change, R.id.et1, c[0]);
            type(change, R.id.et2, c[1]);
            type(change, R.id.et3, c[2]);
            assertToastAfterClick(change, R.id.submit, c[3]);
        }
        // Valid input with a wrong old password reaches the server, which refuses it: the screen
        // stays open and the stored password is unchanged.
        type(change, R.id.et1, "abc124");
        type(change, R.id.et2, "new789");
        type(change, R.id.et3, "new789");
        click(change, R.id.submit);
        waitForToast("修改失败，原密码错误");
        assertFalse(change.isFinishing());
        assertEquals("abc123", driver("13800000002").password);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        Activity main = login("13800000002", "abc123");
        // The first back press only shows a warning; a second press within two seconds finishes
        // the screen.
        main.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
