package com.obrilor.ad;

import android.app.Application;
import android.os.Looper;

import com.obrilor.video.ad.FSAd;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppCanonialType;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.report.FSAdReport;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The modules the ad jobs rest on, set up as FSInit does, with the backend stand-in; and waiting
 * for answers while the main looper runs.
 */
final class AdTestEnv {
    static BackendServer server;

    private AdTestEnv() {
    }

    static Application init() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        FSConfig.getInstance().init(app);
        FSPreference.getInstance().init(app);
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid-1", "0");
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSAd.getInstance().setInChecking(false);
        FSAd.getInstance().init(app, new FSAppInfo(FSAppType.APAD, FSAppCanonialType.APAD, "2.5.0"));
        FSAdReport.getInstance().init(app);
        server.clearRequests();
        return app;
    }

    /** Runs the main looper until the condition holds (at most 15 s: the machine may be busy). */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The monitor requests received so far, as "view:start", "view:end", "click:" with the ad id
     * and, for a provider other than the app's own, "@provider".
     */
    static List<String> monitors() {
        List<String> out = new ArrayList<String>();
        for (BackendServer.Request r : server.requests()) {
            if ("pub.videoapp.example".equals(r.host) && r.path.startsWith("/monitor/")) {
                String kind = r.path.substring("/monitor/".length());
                String by = r.param("by") == null || "obrilor".equals(r.param("by")) ? "" : "@" + r.param("by");
                out.add(r.param("ad") + "-" + kind + ":" + (r.param("at") == null ? "" : r.param("at")) + by);
            }
        }
        return out;
    }
}
