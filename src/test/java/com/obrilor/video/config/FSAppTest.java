/*
 * Robolectric tests of FSApp. The first test checks how the MAC read from the shadowed WifiManager
 * is turned into a plain string, and that a MAC read once is kept through a later init. The second
 * test checks that getCurrentNetType follows whatever network the shadowed ConnectivityManager
 * reports as active at the moment of the call. FSPreference is initialised before each test, ahead
 * of any FSApp.init.
 */
package com.obrilor.video.config;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSAppTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
    }

    /**
     * Builds a shadow WifiInfo carrying the given MAC and installs it as the connection info of
     * the app's WifiManager, so FSApp's next read of the device sees it; passing null gives a
     * device that reports no MAC.
     */
    private void setMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void aMacReadOnceIsUsedWhileTheDeviceGivesNone() {
        setMac("02:00:00:00:00:00");
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid", "0");
        // The first device value does not come back as its own digits; it is answered with twelve
        // zeros.
        assertEquals("000000000000", FSApp.getInstance().getMac());

        setMac("A0:B1:C2:D3:E4:F5");
        // getMac reads the device again without a new init: A0:B1:C2:D3:E4:F5 comes back
        // lower-cased with the colons dropped, as a0b1c2d3e4f5.
        assertEquals("a0b1c2d3e4f5", FSApp.getInstance().getMac());

        setMac(null);
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid", "0");
        // The device now gives no MAC, yet a fresh init still answers the address read before, so
        // the last good read is not lost.
        assertEquals("a0b1c2d3e4f5", FSApp.getInstance().getMac());
    }

    @Test
    public void currentNetTypeFollowsTheActiveNetwork() {
        FSApp.getInstance().init(app, "apad", "2.5.0", "udid", "0");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The arguments are the detailed state, network type, subtype 0, availability and state;
        // only the type differs between the WIFI and MOBILE cases.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(FSApp.NetType.WIFI, FSApp.getInstance().getCurrentNetType());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(FSApp.NetType.MOBILE, FSApp.getInstance().getCurrentNetType());

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the answer is UNKNOWN, not an exception.
        assertEquals(FSApp.NetType.UNKNOWN, FSApp.getInstance().getCurrentNetType());
    }
}
