/*
 * Resets the app-wall SDK between Robolectric tests. Through reflection, it nulls the static
 * non-final object fields of the SDK's singleton classes and sets SuperAppInfo and the network
 * monitor back to empty values. It then starts BackendServer and gives the app's package a
 * signature. Before clearing anything, reset pauses the reward monitor and waits for the SDK's
 * worker threads to go quiet, so no thread from an earlier test rebuilds an object just after it
 * is cleared. The other helpers initialise the SDK as a host would, find a web view in a view
 * tree, count server requests per host and run the main looper until a condition holds.
 */
package com.tencent.assistant;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.assistant.manager.NetworkMonitor;
import com.tencent.assistant.net.NetworkInfo2;
import com.tencent.assistant.oem.superapp.monitor.AppMonitor;
import com.tencent.assistant.oem.superapp.stat.ReportManager;
import com.tencent.assistant.protocol.jce.SuperAppSDK.TimerConfig;
import com.tencent.assistant.supersdk.PrizeInfo;
import com.tencent.assistant.supersdk.SDKInitCallback;
import com.tencent.assistant.supersdk.TADownloadSdkManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app-wall SDK keeps its state in singletons, which outlive a test under Robolectric: each
 * test starts from a fresh SDK (as a new process would) with the backend stand-in running.
 */
public final class AppWallTestEnv {
    /**
     * Default key and secret that tests pass to init.
     */
    public static final String APP_KEY = "obrilor_pad_wall";
    public static final String APP_SECRET = "obrilor_pad_wall_secret";

    /**
     * Fully qualified names of the classes whose static state reset clears. Each must exist, since
     * Class.forName throws otherwise.
     */
    private static final String[] SINGLETONS = {
        "com.tencent.assistant.supersdk.TADownloadSdkManager",
        "com.tencent.assistant.SdkContext",
        "com.tencent.assistant.ConfigStore",
        "com.tencent.assistant.oem.superapp.event.UiEventDispatcher",
        "com.tencent.assistant.oem.superapp.event.UiEventHandler",
        "com.tencent.assistant.database.SuperAppDatabase",
        "com.tencent.assistant.db.table.StatDatabase",
        "com.tencent.assistant.oem.superapp.stat.ReportManager",
        "com.tencent.assistant.oem.superapp.stat.InstallReportListener",
        "com.tencent.assistant.oem.superapp.stat.InstallTracker",
        "com.tencent.assistant.oem.superapp.stat.SystemTimeWatcher",
        "com.tencent.assistant.oem.superapp.download.DownloadProxy",
        "com.tencent.assistant.oem.superapp.install2.InstallManager",
        "com.tencent.assistant.oem.superapp.localres.LocalResManager",
        "com.tencent.assistant.oem.superapp.task.OpenManager",
        "com.tencent.assistant.oem.superapp.task.RewardManager",
        "com.tencent.assistant.oem.superapp.monitor.AppMonitor",
        "com.tencent.assistant.reward.SettingPresenter",
        "com.tencent.assistant.protocol.environment.Environment2",
        "com.tencent.assistant.thumbnail.ThumbnailManager",
        "com.tencent.assistant.manager.ManagerRegistry",
        "com.tencent.assistant.manager.NetworkManager",
        "com.tencent.assistant.util.MainThreadHandler",
    };

    private AppWallTestEnv() {
    }

    /** Forgets the SDK's state and starts the backend stand-in. */
    public static Application reset() throws Exception {
        stopMonitor();
        quietEarlierThreads();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final reference fields are nulled. Static finals can't be set
                // this way and primitives can't hold null, so primitive counters and flags keep
                // their values.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        set(SuperAppInfo.class, "appKey", null);
        set(SuperAppInfo.class, "appSecret", null);
        set(SuperAppInfo.class, "userId", null);
        set(SuperAppInfo.class, "ids", new ArrayList<Integer>());
        set(SuperAppInfo.class, "initialized", false);
        set(com.tencent.assistant.net.NetworkMonitor.class, "info", new NetworkInfo2());
        // The listener collection is emptied in place rather than the field being replaced.
        Field listeners = NetworkMonitor.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Collection<?>) listeners.get(null)).clear();
        // Started after the SDK state is cleared; requestsTo counts the requests this server
        // records.
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // a device's packages are signed
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        return app;
    }

    /**
     * The SDK's threads of earlier tests must not build its objects again on their own thread
     * once reset forgets them: a request still being answered is waited for, and the stat loop,
     * which runs for good, gets its timing so that it no longer looks it up.
     */
    private static void quietEarlierThreads() throws Exception {
        Field instance = ReportManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object reports = instance.get(null);
        if (reports != null) {
            Field timing = ReportManager.class.getDeclaredField("timerConfig");
            timing.setAccessible(true);
            // Only a missing config is filled in; a config already set by the SDK is left as it
            // is.
            if (timing.get(reports) == null) {
                TimerConfig config = new TimerConfig();
                config.reportIntimeCacheDelay = 200;
                config.reportBatchDelay = 5000;
                config.reportBatchCycle = 15000;
                timing.set(reports, config);
            }
        }
        // Polls up to 500 times at 10 ms, about five seconds, and then goes on even if a thread
        // still looks busy.
        for (int i = 0; i < 500 && sdkThreadBusy(); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * A thread counts as busy when its name starts with superapp-task-, it has at least two stack
     * frames, and it is neither sleeping directly inside BatchReportLoop nor inside a getTask
     * call. getTask is where a pool worker waits for work. For example, a pool thread waiting in
     * getTask is idle, while one in the middle of a request is busy.
     */
    private static boolean sdkThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (!thread.getKey().getName().startsWith("superapp-task-") || stack.length < 2) {
                continue;
            }
            // stack[0] is the innermost frame, so this matches a sleep called straight from the
            // loop class.
            boolean loopSleeping = "sleep".equals(stack[0].getMethodName())
                    && stack[1].getClassName().endsWith("BatchReportLoop");
            boolean idle = false;
            for (StackTraceElement frame : stack) {
                idle |= "getTask".equals(frame.getMethodName());
            }
            if (!loopSleeping && !idle) {
                return true;
            }
        }
        return false;
    }

    /** The reward monitor polls once a (fake) second; it is held while no test runs. */
    public static void stopMonitor() throws Exception {
        // Does nothing when there is no monitor or no monitor thread. Otherwise the thread is
        // paused, not stopped, so it stays alive between tests.
        Field instance = AppMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        AppMonitor monitor = (AppMonitor) instance.get(null);
        if (monitor != null) {
            Field thread = AppMonitor.class.getDeclaredField("monitorThread");
            thread.setAccessible(true);
            AppMonitor.TaskThread t = (AppMonitor.TaskThread) thread.get(monitor);
            if (t != null) {
                t.setPaused(true);
            }
        }
    }

    /**
     * Sets a static field by name, bypassing access checks; reset uses it for SuperAppInfo and the
     * network monitor.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Records what the SDK tells its host. */
    public static class HostCallback implements SDKInitCallback {
        /**
         * Copy-on-write lists let a callback add entries from another thread while the test thread
         * reads them.
         */
        public final List<Boolean> results = new CopyOnWriteArrayList<Boolean>();
        public final List<PrizeInfo> prizes = new CopyOnWriteArrayList<PrizeInfo>();

        @Override
        public void onInitFinished(boolean success) {
            results.add(success);
        }

        @Override
        public void onUserTaskCompleted(PrizeInfo prize) {
            prizes.add(prize);
        }
    }

    /** initSDK as the host calls it (scenes 0 and 1); waits for its result. */
    public static HostCallback init(Application app, String appKey, String appSecret, String userId) throws Exception {
        // Passes scenes 0 and 1 and waits up to ten seconds for onInitFinished. The callback is
        // returned even if nothing arrived, so callers check results themselves.
        final HostCallback callback = new HostCallback();
        ArrayList<Integer> scenes = new ArrayList<Integer>();
        scenes.add(0);
        scenes.add(1);
        TADownloadSdkManager.getInstance().initSDK(app, appKey, appSecret, userId, scenes, callback);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !callback.results.isEmpty();
            }
        }, 10);
        return callback;
    }

    /** The first web view in a view tree. */
    public static WebView findWebView(View view) {
        // Depth-first: children are searched in order and the first web view found is returned, or
        // null when the tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many requests the backend stand-in received for this host. */
    public static int requestsTo(String host) {
        // Counts exact host matches; a null host argument throws NullPointerException on the first
        // request.
        int n = 0;
        for (BackendServer.Request r : BackendServer.get().requests()) {
            if (host.equals(r.host)) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper (its clock going on) until the condition holds, at most the seconds given. */
    public static boolean await(Callable<Boolean> condition, int seconds) throws Exception {
        // Each round advances the main looper's clock by 50 ms and runs what falls due, then
        // sleeps 20 ms of real time so background threads can progress. The deadline is real time,
        // so ten seconds allows at most 500 rounds. Returns false if the condition never held.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
