/*
 * Checks that FSNetMonitor tells its observers about connectivity changes. The test observer
 * records each action as "available/wifi". changeTo sets the shadow ConnectivityManager's active
 * network, sends the connectivity broadcast and idles the main looper. The monitor's notification
 * therefore runs before the test asserts.
 */
package com.obrilor.video.net;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSNetMonitorTest {
    private Application app;
    private ConnectivityManager cm;
    /**
     * Actions in the order they were heard, e.g. Wi-Fi connected gives "true/true".
     */
    private final List<String> seen = new ArrayList<String>();
    private final FSNetObserver observer = new FSNetObserver() {
        @Override
        public void notify(NetAction action) {
            seen.add(action.isAvailable() + "/" + action.isWifi());
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The monitor is initialised before the observer is added. tearDown undoes both, so the
        // next test starts with no observers.
        FSNetMonitor.getInstance().init(app);
        FSNetMonitor.getInstance().addObserver(observer);
    }

    @After
    public void tearDown() {
        FSNetMonitor.getInstance().delObserver(observer);
        FSNetMonitor.getInstance().destory();
    }

    private void changeTo(NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A connected network of the given type, as Robolectric builds it.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkChangesReachTheObserver() {
        changeTo(network(ConnectivityManager.TYPE_WIFI));
        changeTo(network(ConnectivityManager.TYPE_MOBILE));
        // A null active network means no connection, heard as "false/false".
        changeTo(null);

        assertEquals("[true/true, true/false, false/false]", seen.toString());
    }

    @Test
    public void aRemovedObserverHearsNothingAndAFailingOneStopsNoOther() {
        FSNetObserver failing = new FSNetObserver() {
            @Override
            public void notify(NetAction action) {
                throw new IllegalStateException("failing observer");
            }
        };
        // The recording observer is removed before the Wi-Fi change, so only the failing one hears
        // it.
        FSNetMonitor.getInstance().delObserver(observer);
        FSNetMonitor.getInstance().addObserver(failing);
        changeTo(network(ConnectivityManager.TYPE_WIFI));
        FSNetMonitor.getInstance().addObserver(observer);

        // Here the failing observer throws, and the re-added recording observer must still hear
        // the change.
        changeTo(null);
        FSNetMonitor.getInstance().delObserver(failing);

        // Only the change after re-adding is recorded; the Wi-Fi change went unheard.
        assertEquals("[false/false]", seen.toString());
    }
}
