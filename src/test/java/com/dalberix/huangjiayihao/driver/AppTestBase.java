/*
 * Gives every app test a fresh run: before each test it clears the app's static singletons and
 * flags, starts the backend server on port 13327 and picks up the Robolectric application, and
 * afterwards it stops the server. Tests drive screens through launch, type, click and next, while
 * waitUntil moves the main looper on and lets the HTTP threads run until a condition holds. next
 * takes intents off the started-activity queue, so each started activity is consumed once. The
 * helpers that read server state, including its private code map by reflection, need setUpApp to
 * have run first.
 */
package com.dalberix.huangjiayihao.driver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dalberix.huangjiayihao.driver.activity.LoginActivity;
import com.dalberix.huangjiayihao.driver.app.AppContext;
import com.dalberix.huangjiayihao.driver.manager.DriverInfoManager;
import com.dalberix.huangjiayihao.driver.manager.DriverOrderInfoManager;
import com.dalberix.huangjiayihao.driver.manager.MockLocationManager;
import com.dalberix.huangjiayihao.driver.utils.SpeechUtil;
import com.dalberix.huangjiayihao.library.common.manager.LocationManagerImpl;
import com.dalberix.huangjiayihao.library.common.manager.RegManager;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.State;

/** Starts the backend stand-in for each test and drives the app as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        // Nulls every static field whose type is its own class, which is the held instance, so the
        // next getter builds a new one instead of keeping a previous test's state; only the six
        // listed classes are reset.
        for (Class<?> c : new Class<?>[]{DriverInfoManager.class, DriverOrderInfoManager.class, MockLocationManager.class,
                RegManager.class, LocationManagerImpl.class, SpeechUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // These static flags outlive a test within one JVM, so all four are put back to false.
        AppContext.sAccepting = AppContext.sIsServing = AppContext.isServingYuYue = AppContext.sCancelByPassenger = false;
        // Clears any token a previous login left on the shared client, so each test has to sign in
        // again.
        YFHttpClientImpl.getInstance().setAuthToken(null);
        // CancelAndComplainJobsTest also posts to this port directly.
        server = BackendServer.start(13327);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Frees the port so the next test's start can bind it again.
        server.stop();
    }

    /** The stand-in's record of a driver. */
    protected State.Driver driver(String phone) {
        for (State.Driver d : server.state.drivers) {
            if (phone.equals(d.phoneNumber)) {
                return d;
            }
        }
        // An unknown phone fails the test instead of returning null.
        throw new AssertionError(phone);
    }

    /** The phone code the stand-in last sent (it logs it, as no SMS gateway can be had). */
    @SuppressWarnings("unchecked")
    protected String sentCode(String phone) throws Exception {
        Field codes = BackendServer.class.getDeclaredField("codes");
        codes.setAccessible(true);
        // Reads the server's private codes map by reflection; the result is null when no code was
        // sent to that phone.
        return ((Map<String, String>) codes.get(server)).get(phone);
    }

    /** Runs the main looper (moving its clock on) until the condition holds, while the HTTP threads work. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second wall-clock deadline; the looper's own clock moves 50 ms per round, apart from
        // this.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-thread tasks due within the next 50 ms of looper time, so posted
            // delays and timers fire before the condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // A real sleep gives the HTTP worker threads time to answer before the next round.
            Thread.sleep(10);
        }
        fail("condition not reached in time");
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Without an intent, an explicit one for the class is built; setup() takes the activity
        // through create, start and resume, so its views are ready on return.
        return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup().get();
    }

    /** Waits for the next activity the app starts, checks its class and starts it as Android would. */
    protected <T extends Activity> T next(final Class<T> cls) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so a later next() sees
                // only activities started after this one.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        if (!cls.getName().equals(started[0].getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " but " + started[0].getComponent().getClassName() + " was started");
        }
        // The activity is built from the very intent the app sent, so its extras reach it.
        return launch(cls, started[0]);
    }

    protected void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast matches any toast shown so far in the test, not only the latest, so
                // an earlier identical toast satisfies this at once.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /**
     * The id must name a TextView, or a subclass such as EditText, in the activity, or else the
     * cast or the null view throws.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs the view's click listener synchronously on the test thread.
        view.performClick();
    }

    /** Gives the device a position fix, as the GPS would. */
    protected void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both clocks are stamped with the present: wall time here and elapsed-realtime nanos
        // next.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow location manager keeps this as the latest GPS fix and passes it to registered
        // listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Signs in through the login screen, as a driver does, and returns the main screen it opens. */
    protected Activity login(String phone, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.input_userId, phone);
        type(login, R.id.password, password);
        // The login reply comes back on an HTTP thread, so next() waits for the main screen
        // instead of expecting it at once.
        click(login, R.id.login);
        return next(com.dalberix.huangjiayihao.driver.activity.MainActivity3.class);
    }
}
