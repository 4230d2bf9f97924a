package com.renrifen.driving.personal.edition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.activity.LoadingActivity;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoMaster;
import com.renrifen.driving.personal.edition.dao.DaoSession;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import de.greenrobot.event.EventBus;

/**
 * Runs the app's screens against the API stand-in, started once for all tests on the port that
 * R.string.server_ip names. Each test gets a new application; the app's singletons are reset.
 */
public abstract class AppTestBase {

    protected static ApiServer api;

    @Before
    public void resetSingletons() throws Exception {
        if (api == null) {
            String server = RuntimeEnvironment.getApplication().getString(R.string.server_ip);
            api = new ApiServer().start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
        }
        set(DaoSession.class, "mDaoSession", null);
        set(DaoMaster.class, "mDaoMaster", null);
        set(EventBus.class, "defaultInstance", null);
        BaseApplication.TOKEN = "";
        BaseApplication.mUserInfo = null;
        BaseApplication.mCityInfo = null;
        BaseApplication.mIsSignUp = false;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Lets the main looper run until the condition holds, as replies come in from the stand-in. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Lets the main looper's clock run on, for the screens' delayed work. */
    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The screen the given one opened last, started as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        assertTrue("opened " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The splash screen's start: the region tables are filled and the city is set. */
    protected static LoadingActivity splash() throws Exception {
        final LoadingActivity loading = start(LoadingActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BaseApplication.mCityInfo != null;
            }
        });
        return loading;
    }

    /** Logs in through the login screen with the code the stand-in made for the phone. */
    protected static void login(String tel) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_phone)).setText(tel);
        click(login, R.id.login_get_ver_code);
        waitFor(() -> api.state().codeFor(tel) != null);
        ((TextView) login.findViewById(R.id.login_ver_code)).setText(api.state().codeFor(tel));
        click(login, R.id.login_btn);
        waitFor(() -> login.isFinishing());
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
