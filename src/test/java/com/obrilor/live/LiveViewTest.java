/*
 * Sets up what LiveView needs to play a channel, then checks which source the media player opens
 * and which overlays show. That setup covers preferences, app info, directories, stats, the P2P
 * Transfer, a connected Wi-Fi network and a created surface. ShadowMediaPlayer hooks record every
 * data source asked about and every player created, into the sources and players lists. waitUntil
 * advances the main looper in 50 ms steps with real sleeps between them, so work on other threads
 * can post back. tearDown destroys the view and resets the shadow's static hooks so they do not
 * carry into later tests.
 */
package com.obrilor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.mobile.manage.Transfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/**
 * Live play: the channel's stream from the live server, its play address from the P2P transfer,
 * played as a live source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the create listener in creation order, so the last entry is the newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    /**
     * Filled in the order the info provider is queried; the last entry is the most recent source
     * opened.
     */
    private final List<String> sources = new ArrayList<String>();
    private Activity activity;
    private LiveView view;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FSPreference.getInstance().init(app);
        FSApp.getInstance().init(app, FSAppType.APAD.getName(), "2.5.0", "fudid-test", "0");
        FSDirMgmt.getInstance().init(app, FSAppType.APAD);
        FSDas.getInstance().init(app, FSAppType.APAD.getName());
        Transfer.TransferInitParam param = new Transfer.TransferInitParam();
        param.ip = "192.168.1.20";
        param.mac = "a0b1c2d3e4f5";
        param.version = "2.5.0";
        param.appType = 200;
        // Transfer is given the temporary root and a fresh media folder, so its files stay inside
        // the rule's folder and are removed with it.
        Transfer.getInstance().init(tmp.getRoot().getPath(), tmp.newFolder("media").getPath(), 1, app, param);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one before any view is built, so a
        // connectivity check on the play path sees Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The host's part: every source the player opens is a playable stream.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // The source string is read from DataSource's private field by reflection; every
                // source is then given one hour (3 600 000 ms) of media with a 200 ms preparation
                // delay.
                sources.add(org.robolectric.util.ReflectionHelpers.<String>getField(dataSource, "dataSource"));
                return new ShadowMediaPlayer.MediaInfo(3600000, 200);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LiveView(activity);
        activity.setContentView(view);
        // The device's part: the surface exists.
        SurfaceView surface = (SurfaceView) view.findViewById(R.id.live_video_view_surface_view);
        SurfaceHolder holder = surface.getHolder();
        // Calls surfaceCreated on every registered callback, as the system would when the surface
        // appears, so the view has a surface before play is called.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    @After
    public void tearDown() {
        view.destroy();
        ShadowMediaPlayer.resetStaticState();
    }

    private boolean waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Gives up after 20 s of wall-clock time and returns false, so the assertion fails instead
        // of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static LiveView.LiveParam channel(String id) {
        LiveView.LiveParam param = new LiveView.LiveParam();
        param.liveMediaID = id;
        param.liveChannelCode = "live";
        param.liveMeidaName = "新闻频道";
        return param;
    }

    @Test
    public void playsTheChannelsP2pAddress() throws Exception {
        view.play(channel("501"));

        // Waits for the newest player to reach STARTED. The last source must then be a loopback
        // HTTP address containing /livestream/, a local address rather than a remote stream, and
        // both the loading and error overlays must be hidden.
        assertTrue(waitUntil(() -> !players.isEmpty()
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
        String source = sources.get(sources.size() - 1);
        assertTrue(source, source.startsWith("http://127.0.0.1:") && source.contains("/livestream/"));
        assertEquals(View.GONE, view.findViewById(R.id.live_loading_root).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.live_error_root).getVisibility());
    }

    @Test
    public void unknownChannelShowsTheError() throws Exception {
        // An id with no channel behind it: the error overlay must become visible and no media
        // player may ever have been created.
        view.play(channel("999"));

        assertTrue(waitUntil(() -> view.findViewById(R.id.live_error_root).getVisibility() == View.VISIBLE));
        assertTrue(players.isEmpty());
    }
}
