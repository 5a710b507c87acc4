/*
 * Robolectric tests of the preroll player. setUp prepares the ad modules, waits until the ad
 * config has brought the VIP tag, and gives the video ad's expected local file a playable
 * duration. Each test shows the preroll place in a container and waits for READY. It then moves
 * the main looper's clock forward in steps so each ad plays out until CLOSE is reported. The first
 * test follows a picture ad and a video ad with their countdown, VIP link, end monitors and
 * episode request. The second test routes a slot whose first entry must be skipped.
 */
package com.obrilor.ad;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.ad.bll.FSAdPlaceFactory;
import com.obrilor.ad.bll.FSAdPlayer;
import com.obrilor.ad.callback.FSOnScreenChangeListener;
import com.obrilor.ad.widget.FSPlayer;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.util.FSDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrerollAdTest {
    private FrameLayout adLayout;
    private File video;
    /**
     * Shared by both tests; the listeners append to them on the main looper.
     */
    private final List<FSAdBllBase.State> states = new ArrayList<FSAdBllBase.State>();
    /**
     * Receives the link the VIP tag hands over when clicked.
     */
    private final List<String> vipLinks = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        AdTestEnv.init();
        // the VIP tag comes with the ad config, before any episode is opened
        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null title means the VIP config has arrived; without it the tag click
                // below would have no link.
                return FSAd.getInstance().getVipConfig().getTitle() != null;
            }
        }));
        // the host's part: the video ad's file, once downloaded, plays for ten seconds
        video = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_VIDEO),
                FSDigest.sha1("http://pub.videoapp.example/material/opr2.mp4") + ".video");
        // The file path is the AD_VIDEO directory plus the SHA-1 of the material URL and ".video".
        // Registering 10000 ms here lets the shadow media player play that file once it is
        // downloaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adLayout = new FrameLayout(activity);
        activity.setContentView(adLayout);
    }

    /**
     * Reads the countdown text as shown, so callers compare strings such as "15".
     */
    private String countdown(FSPlayer player) {
        return ((TextView) player.findViewById(R.id.countdown_time_text)).getText().toString();
    }

    @Test
    public void thePrerollPlaysItsAdsInTurnCountingDownTheirTotal() throws Exception {
        FSAdPlayer preroll = new FSAdPlayer((Activity) adLayout.getContext(), adLayout);
        preroll.setOnStateChangeListener(new FSAdBllBase.OnStateChangeListener() {
            @Override
            public void onStateChanged(FSAdBllBase.State state) {
                states.add(state);
            }
        });
        preroll.setVipConfigListener(new FSPlayer.VipConfigListener() {
            @Override
            public void onConfigClick(String link) {
                vipLinks.add(link);
            }
        });
        // Gives the player a small-screen size of 640 by 360 before show, when it lays out the ad.
        preroll.setScreenState(FSOnScreenChangeListener.ScreenState.SMALL, 640, 360);
        // The media identity parameters are expected in the deliver request; the end of the test
        // checks mid 101.
        FSAdBllWithParams.FSAdParams params = new FSAdBllWithParams.FSAdParams()
                .putMediaIdentityParam("101", "tv", "10101", "1");

        preroll.show(FSAdPlaceFactory.createAdPlace(FSAdPlaceFactory.AD_PLACE_PREROLL, true), params);

        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(FSAdBllBase.State.READY);
            }
        }));
        final FSPlayer player = (FSPlayer) adLayout.getChildAt(0);
        // The countdown starts at the total of all ads: 5 s for the picture plus 10 s for the
        // video gives 15.
        assertEquals("15", countdown(player));
        // the VIP tag lets the viewer skip the ads by becoming a member
        player.findViewById(R.id.countdown_adtag).performClick();
        // The link handed to the listener must be the VIP landing page from the ad config.
        assertTrue(vipLinks.get(0).endsWith("/landing/vip1.html"));

        // the picture ad ends after its five seconds and the video ad, downloaded meanwhile (and
        // handed to the player), follows
        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the video file is on disk and AppHost.quiet() holds, before time is
                // moved forward.
                return video.exists() && AppHost.quiet();
            }
        }));
        // Moves the main looper's clock five seconds, the picture ad's time, so the player moves
        // to the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either 10 or 9 is accepted, because whether the video's first second has already
                // passed depends on timing.
                return "10".equals(countdown(player)) || "9".equals(countdown(player));
            }
        }));
        // At most 11 one-second steps: the video's 10 s plus one spare. The loop stops early once
        // CLOSE is reported.
        for (int i = 0; i < 11 && !states.contains(FSAdBllBase.State.CLOSE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The last state, not just any earlier one, must be CLOSE.
        assertEquals(FSAdBllBase.State.CLOSE, states.get(states.size() - 1));
        boolean ended = AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdTestEnv.monitors().contains("opr1-view:end") && AdTestEnv.monitors().contains("opr2-view:end");
            }
        });
        // On failure the message lists the monitors received, showing which end entry is missing.
        assertTrue(AdTestEnv.monitors().toString(), ended);
        boolean askedForTheEpisode = false;
        for (standin.backend.BackendServer.Request r : AdTestEnv.server.requests()) {
            // True if any recorded request carried both the ap value the route in the next test
            // matches and mid 101 from the params.
            askedForTheEpisode |= "apd_opr_v1".equals(r.param("ap")) && "101".equals(r.param("mid"));
        }
        assertTrue(askedForTheEpisode);
        preroll.destroy();
    }

    @Test
    public void anAdTheNetworkHasNoneForIsSkippedAndTheNextOnePlays() throws Exception {
        // the slot's first ad is the Tencent network's, which has no ad to give; the app's own follows
        final boolean[] on = {true};
        // The route answers only while on[0] is true and only for that ap value; for anything else
        // it returns null.
        AdTestEnv.server.route("pub.videoapp.example", "/interface/deliver", new BackendServer.Route() {
            @Override
            public BackendServer.Response handle(BackendServer.Request r) {
                // Two entries: the first has ad_type set to a third-party network with no
                // material. The second is a 5 s picture with open_type none and empty view and
                // click monitor lists.
                return !on[0] || !"apd_opr_v1".equals(r.param("ap")) ? null : BackendServer.Response.json(
                        "[{\"retcode\":\"200\",\"retmsg\":\"ok\",\"ad_list\":[{\"ap\":\"apd_opr_v1\",\"ad_type\":\"tencent\","
                        + "\"publisher_id_thirdpart\":\"gdt_app\",\"ad_id_thirdpart\":\"gdt_pos\",\"time\":5},"
                        + "{\"ap\":\"apd_opr_v1\",\"title\":\"冬日暖茶\",\"material\":\"http://pub.videoapp.example/material/preroll.png\","
                        + "\"format\":\"png\",\"time\":5,\"open_type\":\"none\",\"position\":\"0,0,1,1\","
                        + "\"monitor\":{\"view\":[],\"click\":[]}}]}]");
            }
        });
        FSAdPlayer preroll = new FSAdPlayer((Activity) adLayout.getContext(), adLayout);
        try {
            preroll.setOnStateChangeListener(new FSAdBllBase.OnStateChangeListener() {
                @Override
                public void onStateChanged(FSAdBllBase.State state) {
                    states.add(state);
                }
            });
            preroll.setScreenState(FSOnScreenChangeListener.ScreenState.SMALL, 640, 360);

            // null params: this slot needs no media identity.
            preroll.show(FSAdPlaceFactory.createAdPlace(FSAdPlaceFactory.AD_PLACE_PREROLL, true), null);

            assertTrue(AdTestEnv.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return states.contains(FSAdBllBase.State.READY);
                }
            }));
            // At most 7 one-second steps: the picture's 5 s plus margin for skipping the first
            // entry. The loop stops early once CLOSE is reported.
            for (int i = 0; i < 7 && !states.contains(FSAdBllBase.State.CLOSE); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Reaching CLOSE shows the skipped entry did not stall the player and the picture ad
            // played through.
            assertEquals(FSAdBllBase.State.CLOSE, states.get(states.size() - 1));
        } finally {
            // The flag is cleared and the player destroyed even when an assertion fails, so the
            // route stops answering.
            on[0] = false;
            preroll.destroy();
        }
    }
}
