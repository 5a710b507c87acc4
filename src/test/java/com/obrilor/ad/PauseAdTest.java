/*
 * Robolectric test of the pause ad. setUp builds an FSAdInterstitial bound to a FrameLayout that
 * is the content view of a fresh activity, and records its state changes and clicks. The test
 * shows the pause place and waits for READY. It then clicks the image and checks that the ad
 * reports CLOSE, that the view-start and click monitors for ad ops1 reach the backend server, and
 * that destroy leaves the layout empty.
 */
package com.obrilor.ad;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdInterstitial;
import com.obrilor.ad.bll.FSAdPlaceFactory;
import com.obrilor.ad.widget.FSInterstitial;
import com.obrilor.video.entity.FSAdEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PauseAdTest {
    private FrameLayout pauseLayout;
    private FSAdInterstitial pause;
    /**
     * Filled by the listeners set in setUp, in the order the interstitial reports them.
     */
    private final List<FSAdBllBase.State> states = new ArrayList<FSAdBllBase.State>();
    private final List<FSAdEntity.AD> clicks = new ArrayList<FSAdEntity.AD>();

    @Before
    public void setUp() throws Exception {
        // init clears the backend server's recorded requests, so the monitor check sees only this
        // test's traffic.
        AdTestEnv.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pauseLayout = new FrameLayout(activity);
        activity.setContentView(pauseLayout);
        // The interstitial is expected to add its view into pauseLayout when shown.
        pause = new FSAdInterstitial(activity, pauseLayout);
        pause.setOnStateChangeListener(new FSAdBllBase.OnStateChangeListener() {
            @Override
            public void onStateChanged(FSAdBllBase.State state) {
                states.add(state);
            }
        });
        pause.setOnClickListener(new FSAdBllBase.OnAdClickListener() {
            @Override
            public void onClick(FSAdEntity.AD ad) {
                clicks.add(ad);
            }
        });
    }

    @Test
    public void thePauseAdShowsAndClosesWhenClicked() throws Exception {
        // The second argument is null: the pause place is shown without extra request parameters.
        pause.show(FSAdPlaceFactory.createAdPlace(FSAdPlaceFactory.AD_PLACE_PAUSE, true), null);

        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(FSAdBllBase.State.READY);
            }
        }));
        // The cast fails if the first child of the layout is not the interstitial widget.
        FSInterstitial view = (FSInterstitial) pauseLayout.getChildAt(0);
        ImageView image = (ImageView) view.findViewById(R.id.pause_adsrc);
        assertNotNull(image.getDrawable());
        // The click reaches the listener synchronously, so clicks and states can be checked right
        // after without waiting.
        image.performClick();
        assertEquals(FSAdEntity.OpenType.WEBVIEW, clicks.get(0).getOpenType());
        // The last reported state, not merely any state, must be CLOSE, because the click closes
        // the ad.
        assertEquals(FSAdBllBase.State.CLOSE, states.get(states.size() - 1));
        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the view start and the click for ad ops1, since monitor requests
                // are sent in the background.
                return AdTestEnv.monitors().contains("ops1-view:start") && AdTestEnv.monitors().contains("ops1-click:");
            }
        }));
        pause.destroy();
        // destroy must remove the interstitial from the layout, leaving zero children.
        assertEquals(0, pauseLayout.getChildCount());
    }
}
