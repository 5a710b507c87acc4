/*
 * Drives the launch ad through FSAdStartUp inside a Robolectric activity and checks what a user
 * and the backend would see. It checks the view attached under the home frame, the countdown text,
 * click forwarding, the close timing, the monitor reports, and the error and destroy paths. setUp
 * builds a fresh activity, frame and FSAdStartUp for each test and records every state change and
 * click into the states and clicks lists, which the stateIs helper and the assertions read.
 * AdTestEnv.init runs first, before anything is shown, and tests poll with AdTestEnv.await before
 * they look at the view.
 */
package com.obrilor.ad;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdStartUp;
import com.obrilor.ad.widget.FSStartup;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSAdEntity;
import com.welvimex.mobile.tracking.MobileTracking;
import com.welvimex.mobile.tracking.service.LogService;
import com.welvimex.mobile.tracking.service.SQLiteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartupAdTest {
    private Activity activity;
    private FrameLayout home;
    private FSAdStartUp startUp;
    /**
     * JUnit makes a new test instance per test, so both lists start empty each time; entries are
     * kept in the order the listeners are called, so the last element is the latest state.
     */
    private final List<FSAdBllBase.State> states = new ArrayList<FSAdBllBase.State>();
    private final List<FSAdEntity.AD> clicks = new ArrayList<FSAdEntity.AD>();

    @Before
    public void setUp() throws Exception {
        AdTestEnv.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        home = new FrameLayout(activity);
        activity.setContentView(home);
        startUp = new FSAdStartUp(activity);
        startUp.setOnStateChangeListener(new FSAdBllBase.OnStateChangeListener() {
            @Override
            public void onStateChanged(FSAdBllBase.State state) {
                states.add(state);
            }
        });
        startUp.setOnClickListener(new FSAdBllBase.OnAdClickListener() {
            @Override
            public void onClick(FSAdEntity.AD ad) {
                clicks.add(ad);
            }
        });
    }

    /**
     * Gives AdTestEnv.await a condition that turns true once state has been reported at any point,
     * even if later states followed it.
     */
    private Callable<Boolean> stateIs(final FSAdBllBase.State state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(state);
            }
        };
    }

    @Test
    public void theLaunchAdCountsDownAndClosesOnTime() throws Exception {
        // the usage tracker's queue starts with this app, as in a new process (its first round is 10 s after)
        ReflectionHelpers.setStaticField(MobileTracking.class, "mobileTracking", null);
        ReflectionHelpers.setStaticField(LogService.class, "logService", null);
        ReflectionHelpers.setStaticField(SQLiteService.class, "sqLiteService", null);
        startUp.show(FSAd.Ad.AD_APD_LAUNCH, home);

        assertTrue(AdTestEnv.await(stateIs(FSAdBllBase.State.READY)));
        // The view FSAdStartUp attached is taken as home's first child; its timer must read 5
        // before any looper time passes, which the later checks count down from.
        FSStartup view = (FSStartup) home.getChildAt(0);
        assertNotNull(((ImageView) view.findViewById(R.id.startup_adview)).getDrawable());
        assertEquals("5", ((TextView) view.findViewById(R.id.startup_adtimer)).getText().toString());

        // The click reaches the listener from setUp before any time passes, so clicks.get(0) is
        // this ad and its link must end with the landing page path.
        view.findViewById(R.id.startup_adclick).performClick();
        assertTrue(clicks.get(0).getLink().endsWith("/landing/lp1.html"));

        // Two seconds of main-looper time take the timer from 5 to 3 without closing; four more,
        // six in all, pass the five-second mark, so the last recorded state must be CLOSE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3", ((TextView) view.findViewById(R.id.startup_adtimer)).getText().toString());
        assertTrue(!states.contains(FSAdBllBase.State.CLOSE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(FSAdBllBase.State.CLOSE, states.get(states.size() - 1));

        // Waits for all three monitor reports of this ad (view start, view end and click), which
        // may arrive only after the close.
        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdTestEnv.monitors().containsAll(Arrays.asList("lp1-view:start", "lp1-view:end", "lp1-click:"));
            }
        }));
        assertTrue(AdTestEnv.monitors().contains("lp1-view:start"));
        assertTrue(AdTestEnv.monitors().contains("lp1-view:end"));
        assertTrue(AdTestEnv.monitors().contains("lp1-click:"));
        // so are the monitors of the providers measuring the ad: MMA's at once, the usage tracker's in its first round
        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdTestEnv.monitors().containsAll(Arrays.asList("lp1-view:start@admaster", "lp1-view:end@admaster",
                        "lp1-click:@admaster", "lp1-view:start@welvimex", "lp1-view:end@welvimex", "lp1-click:@welvimex"));
            }
        }));
        // Releases the ad at the end, since this is the only test that lets it run to its close.
        startUp.destroy();
    }

    @Test
    public void aMissingLaunchAdEndsAtOnce() throws Exception {
        // Points the launch ad's delivery address at a position with no ad, so show must end in
        // ERROR without ever attaching a view to home.
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_APD_LAUNCH,
                "http://pub.videoapp.example/interface/deliver?ap=apd_none_v1&deliver_ver=v1");

        startUp.show(FSAd.Ad.AD_APD_LAUNCH, home);

        assertTrue(AdTestEnv.await(stateIs(FSAdBllBase.State.ERROR)));
        assertEquals(0, home.getChildCount());
    }

    @Test
    public void noLaunchAdIsAskedForDuringTheAudit() throws Exception {
        // With the checking flag on, show must still reach ERROR; every backend request is then
        // scanned for ap=apd_lp_v1, with the request path as the failure message.
        FSAd.getInstance().setInChecking(true);

        startUp.show(FSAd.Ad.AD_APD_LAUNCH, home);

        assertTrue(AdTestEnv.await(stateIs(FSAdBllBase.State.ERROR)));
        for (standin.backend.BackendServer.Request r : AdTestEnv.server.requests()) {
            assertTrue(r.path, !"apd_lp_v1".equals(r.param("ap")));
        }
    }

    @Test
    public void aDestroyedLaunchAdReportsNothingMore() throws Exception {
        // destroy comes straight after show, before loading can finish. The half-second real sleep
        // gives background work time to run, and idling the looper delivers anything it posted,
        // after which no state may have reached the listener and no view may be attached.
        startUp.show(FSAd.Ad.AD_APD_LAUNCH, home);
        startUp.destroy();

        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(states.isEmpty());
        assertEquals(0, home.getChildCount());
    }
}
