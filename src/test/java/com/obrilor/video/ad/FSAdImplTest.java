/*
 * Exercises FSAd's configuration fetch and material loading against a BackendServer started in
 * setUp. setUp initialises config, preferences, app identity and working directories, then clears
 * the requests recorded so far, so counts start from zero. runLooperFor alternates main looper
 * passes with real sleeps, so background work and main-thread callbacks both progress. One test
 * checks that the fetched config overwrites stored ad slots, and that a second init right away
 * makes no second config request. The other checks that a three-byte file under the material's
 * bare SHA-1 name leads to a fresh download under the ".img" name.
 */
package com.obrilor.video.ad;

import android.app.Application;
import android.os.Looper;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppCanonialType;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.util.FSDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSAdImplTest {
    private Application app;
    private BackendServer server;
    private final FSAppInfo appInfo = new FSAppInfo(FSAppType.APAD, FSAppCanonialType.APAD, "2.5.0");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        FSConfig.getInstance().init(app);
        FSPreference.getInstance().init(app);
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid-1", "0");
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        // FSAd is reached through getInstance, so its checking flag is set explicitly at the start
        // of each test.
        FSAd.getInstance().setInChecking(false);
        // Drops requests made during the init calls above, so configRequests counts only what the
        // test itself causes.
        server.clearRequests();
    }

    private int configRequests() {
        int n = 0;
        for (BackendServer.Request r : server.requests()) {
            // A config request is recognised by the config host together with its "file" query
            // parameter.
            if ("conf.videoapp.example".equals(r.host) && "apad-aconfig".equals(r.param("file"))) {
                n++;
            }
        }
        return n;
    }

    private void runLooperFor(long ms) throws InterruptedException {
        // Each 20 ms step runs pending main-looper work, then sleeps in real time so the network
        // threads can progress.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theAdConfigIsFetchedOnceAnHourAndItsSlotsKept() throws Exception {
        // A stale value is stored first, so the assertion below proves the fetched config replaced
        // it.
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_ICON, "http://old.example/");

        FSAd.getInstance().init(app, appInfo);
        // Waits up to 250 polls, at least 5 s, for the config update time to become non-zero,
        // which marks the fetch as stored.
        for (int i = 0; i < 250 && FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_AD_CONFIG_UPDATE_TM) == 0; i++) {
            runLooperFor(20);
        }
        assertEquals("http://pub.videoapp.example/interface/deliver?ap=apd_icon_v1&deliver_ver=v1",
                FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_ICON));
        assertTrue(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_AD_REPORT));
        // the VIP tag of the pre-roll comes with it
        for (int i = 0; i < 250 && FSAd.getInstance().getVipConfig().getTitle() == null; i++) {
            runLooperFor(20);
        }
        assertEquals("会员免广告", FSAd.getInstance().getVipConfig().getTitle());

        FSAd.getInstance().init(app, appInfo);
        runLooperFor(300);
        // The second init made right after the first adds no request, so exactly one config fetch
        // is recorded.
        assertEquals(1, configRequests());
    }

    @Test
    public void aMaterialLeftHalfDownloadedIsFetchedAgain() throws Exception {
        String url = "http://pub.videoapp.example/material/pause.png";
        String dir = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_IMG);
        new File(dir).mkdirs();
        // Removes a finished file from any earlier run, so a ".img" result can only come from this
        // load.
        new File(dir, FSDigest.sha1(url) + ".img").delete();
        // A three-byte file under the bare SHA-1 name stands for a download cut off before it was
        // renamed to its ".img" name.
        FileOutputStream broken = new FileOutputStream(new File(dir, FSDigest.sha1(url)));
        broken.write(new byte[]{1, 2, 3});
        broken.close();

        // One-element array so the anonymous callback can hand its result back to the polling
        // loop.
        final String[] local = new String[1];
        FSAd.getInstance().loadMaterial(FSAd.Type.IMG, url, new FSAdCallBack.OnLoadMaterial() {
            @Override
            public void onSuccess(SLMResp resp) {
                local[0] = resp.getLocalPath();
            }

            @Override
            public void onFailed(ELMResp resp) {
                // A failure is stored as text too, so the poll stops and the assertion message
                // shows the error.
                local[0] = "failed: " + resp.getErrMsg();
            }
        });
        for (int i = 0; i < 250 && local[0] == null; i++) {
            runLooperFor(20);
        }

        assertNotNull(local[0]);
        assertTrue(local[0], local[0].endsWith(".img"));
        // More than 100 bytes rules out the three-byte leftover being returned as the result.
        assertTrue(new File(local[0]).length() > 100);
    }
}
