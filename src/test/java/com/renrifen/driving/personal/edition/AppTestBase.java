package com.renrifen.driving.personal.edition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.activity.ActionPayChooseActivity;
import com.renrifen.driving.personal.edition.activity.ActionSignUpActivity;
import com.renrifen.driving.personal.edition.activity.LoadingActivity;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.LongTrainOrderActivity;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.activity.MyOrderActivity;
import com.renrifen.driving.personal.edition.activity.OftenUseAddressActivity;
import com.renrifen.driving.personal.edition.activity.OrderActivity;
import com.renrifen.driving.personal.edition.activity.PeiJiaOrderActivity;
import com.renrifen.driving.personal.edition.activity.ReleasePayChooseActivity;
import com.renrifen.driving.personal.edition.activity.ReleaseTrainingActivity;
import com.renrifen.driving.personal.edition.activity.SettingActivity;
import com.renrifen.driving.personal.edition.activity.SignUpPayActivity;
import com.renrifen.driving.personal.edition.adapter.AnswerAdapter;
import com.renrifen.driving.personal.edition.adapter.MessageAdapter;
import com.renrifen.driving.personal.edition.adapter.SignUpPayAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.dao.DaoMaster;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.fragment.SubjectOneFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import apistub.ApiServer;
import de.greenrobot.event.EventBus;

/**
 * Runs the app's screens against the API stand-in, started once for all tests on the port that
 * R.string.server_ip names. Each test gets a new application; the app's singletons are reset.
 * The device's storage is legacy external storage, as for an app targeting SDK 28 before Q.
 */
@org.robolectric.annotation.Config(shadows = AppTestBase.DeviceRequest.class)
public abstract class AppTestBase {

    protected static ApiServer api;

    /** The screen splash() opened when its time was over: the guide on a first start, else the main screen. */
    protected static Intent splashOpened;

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
        splashOpened = null;
        // the other statics the app sets and never clears (on a device each start is a new process)
        BaseApplication.mLocationCity = null;
        BaseApplication.mCallbackType = 0;
        BaseApplication.mTrainingFieldInfos = null;
        MainActivity.mActivity = null;
        SettingActivity.mActivity = null;
        OrderActivity.mActivity = null;
        PeiJiaOrderActivity.mActivity = null;
        LongTrainOrderActivity.mActivity = null;
        SignUpPayActivity.mActivity = null;
        ActionPayChooseActivity.mActivity = null;
        ActionSignUpActivity.mActionSignUpActivity = null;
        ActionSignUpActivity.mOrderNo = 0;
        ReleaseTrainingActivity.mReleaseTrainingActivity = null;
        ReleaseTrainingActivity.mTrainingPlanId = null;
        ReleasePayChooseActivity.mReleasePayChooseActivity = null;
        MyOrderActivity.sMyOrDerActivity = null;
        OftenUseAddressActivity.mIsClick = false;
        SubjectOneFragment.mAdvertisementInfos = null;
        AnswerAdapter.mIsSelectedMap = null;
        MessageAdapter.mIsSelectedMap = null;
        SignUpPayAdapter.mIsSelectedMap = null;
        Config.sYear = 0;
        Config.sMonth = 0;
        Config.sDay = 0;
        publicFolders(Environment.getExternalStorageDirectory().toPath());
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    /**
     * This test's requests still under way must not answer into the next test's main looper (the
     * screens of this test would act on it, e.g. queue downloads): the app's queue is ended here.
     */
    @After
    public void stopRequests() {
        RequestQueue queue = BaseApplication.mRequestQueue;
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
    }

    /**
     * Public folders (Environment.getExternalStoragePublicDirectory) under root, made as a device
     * makes them, new File(root, type), also for a type starting with "/" (Robolectric resolves
     * such a type to the host's filesystem root).
     */
    protected static void publicFolders(final Path root) {
        ShadowEnvironment.setExternalStoragePublicDirectory((Path) Proxy.newProxyInstance(AppTestBase.class.getClassLoader(),
                new Class<?>[] {Path.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                        if (m.getName().equals("resolve") && args[0] instanceof String) {
                            return root.resolve(((String) args[0]).replaceFirst("^/+", ""));
                        }
                        return m.invoke(root, args);
                    }
                }));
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

    /** Lets the main looper run until every request of the app's queue is answered (replies may come out of order). */
    protected static void waitForReplies() throws Exception {
        final Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        waitFor(() -> {
            Set<?> requests = (Set<?>) current.get(BaseApplication.mRequestQueue);
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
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
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return next(shadowOf(from).getNextStartedActivity(), expected);
    }

    /** The screen this intent (of a screen that was opened) names, started as the system would. */
    protected static <T extends Activity> T next(Intent intent, Class<T> expected) {
        assertTrue("no screen opened", intent != null);
        assertTrue("opened " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * The splash screen's start: the region tables are filled and the city is set; then its 3 s
     * run out and the screen it opens is taken into splashOpened. (Left pending, the splash would
     * open it later in the test, once the frames of spinning dialogs have moved the looper's
     * clock on, and next(...) or a check that nothing opened would see that screen.)
     */
    protected static LoadingActivity splash() throws Exception {
        final LoadingActivity loading = start(LoadingActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BaseApplication.mCityInfo != null;
            }
        });
        idleFor(3000);
        splashOpened = shadowOf(loading).getNextStartedActivity();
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

    /** A finger's tap in the middle of the list's row at position. */
    protected static void touchRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(500);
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

    /** Text of the latest toast with a picture (ToastUtils.centerToastWithPic), or null. */
    protected static String picToast() {
        Toast t = ShadowToast.getLatestToast();
        View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.textView);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The first visible TextView under root showing this text (trimmed), or null. */
    protected static View findText(View root, String text) {
        return findText(root, text, false);
    }

    private static View findText(View root, String text, boolean clickable) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE && (!clickable || root.isClickable())
                && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = findText(((ViewGroup) root).getChildAt(i), text, clickable);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    protected static View findText(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text);
    }

    protected static View findText(Dialog d, String text) {
        return findText(d.getWindow().getDecorView(), text);
    }

    /**
     * Taps the view showing this text inside root: the first such view that is clickable itself,
     * else the clickable row holding the first one.
     */
    protected static void tapText(View root, String text) {
        View v = findText(root, text, true);
        v = v != null ? v : findText(root, text);
        assertTrue("no view showing " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void tapText(Activity a, String text) {
        tapText(a.getWindow().getDecorView(), text);
    }

    protected static void tapText(Dialog d, String text) {
        tapText(d.getWindow().getDecorView(), text);
    }

    /** A form body of name, value pairs, the values URL-encoded. */
    protected static String form(Object... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        }
        return body.toString();
    }

    /** Calls the stand-in directly, as another device would: POST /api/path with the form; its JSON reply. */
    protected static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The URLs of the app's requests that finish from now on (GET URLs carry their query). */
    protected static List<String> requestsFromNow() {
        final List<String> urls = java.util.Collections.synchronizedList(new ArrayList<String>());
        BaseApplication.mRequestQueue.addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** Runs the steps with the stand-in stopped, as without a connection; it listens again after. */
    protected static void serverDown(Steps steps) throws Exception {
        int port = api.port();
        api.stop();
        try {
            steps.run();
        } finally {
            api.start(port);
        }
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** The ids of the downloads the app queued that the device has not done yet. */
    protected static List<Long> queuedDownloads() {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> ids = new ArrayList<Long>();
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                    ids.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        }
        return ids;
    }

    /**
     * The device's download manager doing one queued download: the URL fetched to the request's
     * destination, then DOWNLOAD_COMPLETE with its id.
     */
    protected static void completeDownload(long id) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        try (InputStream in = new URL(r.getUri().toString()).openStream()) {
            Files.write(Paths.get(r.getDestination().getPath()), in.readAllBytes());
        }
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(10);
    }

    /**
     * The download request as the platform makes it for this app (Robolectric's own takes standard
     * directories only): on legacy storage it creates the public folder and points there.
     */
    @Implements(DownloadManager.Request.class)
    public static class DeviceRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request real;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            return reflector(RequestReflector.class, real).setDestinationInExternalPublicDir(dirType, subPath);
        }
    }

    @ForType(DownloadManager.Request.class)
    interface RequestReflector {
        @Direct
        DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath);
    }
}
