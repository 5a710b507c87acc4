package com.obrilor.video.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.http.FSHttpClient;
import com.obrilor.video.task.FSExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;
import standin.backend.BackendServer;

/**
 * The host's side of a run of the app under Robolectric, for the start command and the tests of
 * the start, main and channel screens: the network the device is on, time passing on the main
 * looper while the app's background threads answer, and what a window shows (its pixels and texts).
 */
public final class AppHost {
    private AppHost() {
    }

    /** The device is on Wi-Fi (or on mobile data), and says so to whoever listens. */
    public static void network(boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    /**
     * Lets ms of main-looper time pass, running the tasks as they fall due. Each task takes a
     * millisecond, as on a device: a task that posts itself again at once (a gallery's fling) then
     * ends when its time is up instead of holding the clock.
     */
    public static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) {
                break;
            }
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        long left = end - SystemClock.uptimeMillis();
        if (left > 0) {
            looper.idleFor(Duration.ofMillis(left));
        }
    }

    /**
     * Runs the main looper, 100 ms of its time per 20 ms of real time (background answers arrive in
     * real time), until the condition holds; false after maxMs of real time.
     */
    public static boolean await(Callable<Boolean> condition, long maxMs) throws Exception {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Whether the app's background work is done: nothing runs or waits on the HTTP client's pool
     * or FSExecutor's, and nothing is due on the main looper (where their answers go).
     */
    public static boolean quiet() {
        return drained(ReflectionHelpers.getStaticField(FSHttpClient.class, "EXECUTOR"))
                && drained(ReflectionHelpers.getField(FSExecutor.getInstance(), "executor"))
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static boolean drained(Object pool) {
        ThreadPoolExecutor p = (ThreadPoolExecutor) pool;
        return p == null || (p.getActiveCount() == 0 && p.getQueue().isEmpty());
    }

    /** The next activity the app asked to start, or null (waits up to maxMs). */
    public static Intent nextStarted(long maxMs) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        }, maxMs);
        return next[0];
    }

    /**
     * Ends the app's process as far as the next test is concerned: the next FSApadApp initialises
     * its modules again, as a new process would (Robolectric keeps static state between tests and
     * ends each test's application with onTerminate, which tears the modules down). Its answers
     * still on their way and its screens' event bus go with it, so that neither reaches the next
     * test's screens. For @After.
     */
    public static void endProcess() throws Exception {
        await(AppHost::quiet, 20000);
        Field isInit = FSApadInit.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(null, false);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The JSON a server answers to a GET (through the backend stand-in). */
    public static JSONObject answer(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return JSON.parseObject(new String(BackendServer.readAll(c.getInputStream()), "UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts a person sees in a view tree: shown text views with text, in drawing order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The first view of the class in a view tree (the root included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws a window's view tree as it is laid out and saves it as a PNG. */
    public static File savePng(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** The activity's window, for savePng and visibleTexts. */
    public static View window(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
