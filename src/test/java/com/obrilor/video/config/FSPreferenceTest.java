/*
 * Robolectric tests of FSPreference, a typed store read and written by PrefID. Unset IDs return
 * per-ID defaults, stored values are read back, and a value stored under another type reads as the
 * default. update asks the backend server for a strategy, applies it, and tells each registered
 * observer which IDs changed, through the main looper that the test idles. The new PREF_UC value
 * then goes out with later requests as the uc parameter. init runs before any get or put, and the
 * update test also initialises FSApp and FSDas first.
 */
package com.obrilor.video.config;

import android.app.Application;
import android.os.Looper;

import com.obrilor.video.das.FSDas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSPreferenceTest {
    private Application app;
    private FSPreference pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = FSPreference.getInstance();
        pref.init(app);
    }

    @Test
    public void unsetPreferencesGiveTheirDefaultsAndStoredOnesTheirValue() {
        // The defaults are 3 downloads at a time, downloading only under wifi, and uc "99".
        assertEquals(3, pref.getInt(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE));
        assertTrue(pref.getBoolean(FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI));
        assertEquals("99", pref.getString(FSPreference.PrefID.PREF_UC));

        pref.putInt(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE, 2);
        pref.putBoolean(FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI, false);
        assertEquals(2, pref.getInt(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE));
        assertEquals(false, pref.getBoolean(FSPreference.PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI));

        // a value stored under another type reads as the default
        pref.putString(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE, "two");
        assertEquals(3, pref.getInt(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE));
    }

    @Test
    public void updateAppliesTheServerStrategyAndTellsTheObservers() throws Exception {
        BackendServer server = BackendServer.start();
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid", "0");
        FSDas.getInstance().init(app, "apad");
        final List<FSPreference.PrefID> changed = new ArrayList<FSPreference.PrefID>();
        // The observer is called once per changed ID, and the list records the order of the calls.
        pref.addObserve(new FSPreference.FSPreferenceCallback() {
            @Override
            public void preferenceChanged(FSPreference.PrefID changedKey) {
                changed.add(changedKey);
            }
        });

        pref.update();
        // Idles the main looper so callbacks posted there run, and waits up to 100 rounds of 50
        // ms, about five seconds, for three changes.
        for (int i = 0; i < 100 && changed.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("12", pref.getString(FSPreference.PrefID.PREF_UC));
        assertEquals("dvd", pref.getString(FSPreference.PrefID.PREF_PLAY_DEFAULT_DEFINITION));
        assertEquals("dvd", pref.getString(FSPreference.PrefID.PREF_DOWNLOAD_DEFAULT_DEFINITION));
        // Exactly these three IDs changed, in this order; no other ID was reported.
        assertEquals("[PREF_UC, PREF_PLAY_DEFAULT_DEFINITION, PREF_DOWNLOAD_DEFAULT_DEFINITION]", changed.toString());

        // the new uc goes with the next requests
        server.clearRequests();
        pref.update();
        // Only the first request is checked, so the wait ends as soon as any request arrives.
        for (int i = 0; i < 100 && server.requests().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The uc parameter carries the value that the first update stored, not the default 99.
        assertEquals("12", server.requests().get(0).param("uc"));
    }
}
