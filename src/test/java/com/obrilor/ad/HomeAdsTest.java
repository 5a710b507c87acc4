/*
 * Robolectric tests for home-screen ads. Two tests request focus-image ads through FSAdBllBase,
 * and a shared callback from collect() records deliveries and failures in the instance lists. One
 * of them checks that destroy right after the request cancels delivery. The third test shows the
 * floating icon, clicks it, and follows the activity that opens and the monitor requests sent to
 * the backend server. Each test waits through AdTestEnv.await, which idles the main looper between
 * checks.
 */
package com.obrilor.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdCommon;
import com.obrilor.ad.bll.FSAdFloating;
import com.obrilor.ad.widget.FSFloating;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.pad.utils.FSOpen;
import com.tencent.assistant.AppWallTestEnv;
import com.tencent.assistant.oem.superapp.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.AppWallRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeAdsTest {
    private Activity activity;
    /**
     * JUnit creates a new test instance per test method, so both lists start empty in each test.
     */
    private final List<FSAdEntity.AD> delivered = new ArrayList<FSAdEntity.AD>();
    private final List<String> failures = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // init starts a fresh backend server and clears its recorded requests, so monitors() later
        // reflects only this test.
        AdTestEnv.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * One callback per request. Both tests read its results through the shared lists rather than
     * the callback object.
     */
    private FSAdBllBase.RequestDeliverCallBack collect() {
        return new FSAdBllBase.RequestDeliverCallBack() {
            @Override
            public void onSuccess(FSAdEntity.AD firstAd, List<FSAdEntity.AD> ads) {
                // Sorting happens here, so the order assertions below check FSAdCommon.sortAdList
                // on the delivered list; firstAd is not used.
                FSAdCommon.sortAdList(ads);
                delivered.addAll(ads);
            }

            @Override
            public void onFailed(String errMsg) {
                failures.add(errMsg);
            }
        };
    }

    @Test
    public void focusAdsComeInTheOrderOfTheirPlaces() throws Exception {
        new FSAdBllBase().requestDeliver(FSAd.Ad.AD_APD_FOCUS_IMG, collect());

        // Returns as soon as any ad is delivered; delivery adds the whole sorted list at once.
        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !delivered.isEmpty();
            }
        }));
        // The slot yields exactly two ads, sorted by location: 2 comes before 4.
        assertEquals(2, delivered.size());
        assertEquals(2, delivered.get(0).getLocation());
        assertEquals(4, delivered.get(1).getLocation());
        assertEquals(FSAdEntity.OpenType.PLAYER, delivered.get(0).getOpenType());
        // Material must point at the backend server's material path.
        assertTrue(delivered.get(0).getMaterial().startsWith("http://pub.videoapp.example/material/"));
    }

    @Test
    public void aDestroyedRequestDeliversNothing() throws Exception {
        FSAdBllBase bll = new FSAdBllBase();
        FSAdBllBase.RequestDeliverCallBack callBack = collect();
        bll.requestDeliver(FSAd.Ad.AD_APD_FOCUS_IMG, callBack);
        // destroy is called before the main looper has run, so any answer can only arrive after
        // cancellation.
        bll.destroy();

        // The condition is never true, so this idles the main looper for the full 750 rounds
        // (about 15 s), giving a late delivery every chance to appear. The boolean result is
        // deliberately ignored.
        AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
        // The callback must be marked cancelled, with nothing delivered and no failure reported
        // either.
        assertTrue(callBack.isCancel());
        assertTrue(delivered.isEmpty());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void theFloatingIconShowsReportsAndOpens() throws Exception {
        // the icon is the app wall's: its SDK starts as in a new process
        Application app = AppWallTestEnv.reset();
        // The container becomes the activity's content view, so the widget added to it is attached
        // to a window.
        final FrameLayout home = new FrameLayout(activity);
        activity.setContentView(home);
        final List<FSAdBllBase.State> states = new ArrayList<FSAdBllBase.State>();
        final List<FSAdEntity.AD> clicks = new ArrayList<FSAdEntity.AD>();
        FSAdFloating floating = new FSAdFloating(activity);
        floating.setOnStateChangeListener(new FSAdBllBase.OnStateChangeListener() {
            @Override
            public void onStateChanged(FSAdBllBase.State state) {
                states.add(state);
            }
        });
        floating.setOnClickListener(new FSAdBllBase.OnAdClickListener() {
            @Override
            public void onClick(FSAdEntity.AD ad) {
                clicks.add(ad);
                // The listener opens the ad itself with home as the container; the assertions
                // below read the activity start this causes.
                FSOpen.OpenAd.getInstance().open(activity, ad, home);
            }
        });

        // show is expected to add the floating widget as home's first child once the ad is ready.
        floating.show(FSAd.Ad.AD_APD_ICON, home);

        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(FSAdBllBase.State.READY);
            }
        }));
        // The cast fails if the first child is not the floating widget.
        FSFloating icon = (FSFloating) home.getChildAt(0);
        ImageView image = (ImageView) icon.findViewById(R.id.floating_icon);
        // A non-null drawable shows the icon image was loaded before READY was reported.
        assertNotNull(image.getDrawable());
        // Clicking the image, not the widget, has to reach the click listener.
        image.performClick();
        assertEquals(FSAdEntity.OpenType.OTHER, clicks.get(0).getOpenType());
        // An OTHER-type ad opens through the application, so the started intent is read from app's
        // shadow rather than the activity's.
        Intent wall = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), wall.getComponent().getClassName());
        // The page URL passed in extra_url must match the one AppWallRoute builds for APP_KEY with
        // 0.
        assertEquals(AppWallRoute.pageUrl(AppWallTestEnv.APP_KEY, 0), wall.getStringExtra("extra_url"));
        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Monitor requests are sent in the background. This waits until the recorded list
                // has both the view start and the click for ad icon1, in the form built by
                // AdTestEnv.monitors, e.g. "icon1-view:start" and "icon1-click:".
                return AdTestEnv.monitors().contains("icon1-view:start") && AdTestEnv.monitors().contains("icon1-click:");
            }
        }));
        // Releases the widget once the checks pass.
        floating.destroy();
    }
}
