/*
 * Tests the aggregate detail page through BrowseTestEnv. setUp builds the activity for media 601
 * from an intent carrying the media id and name. Each test waits until the episode grid holds the
 * expected count and the bottom loader is gone before it acts. Playing is observed through the
 * next started activity, which must be AggregateH5PlayerActivity carrying an AggregateInfo. The
 * third test registers its own episode route on BackendServer for media 602. A shared flag,
 * cleared in finally, makes that handler answer nothing after the test.
 */
package com.obrilor.video.pad.aggregate;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.FSAggregateEpisodeEntity;
import com.obrilor.video.entity.FSChannelDetailEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BrowseTestEnv;
import com.obrilor.video.pad.fragment.GuessYouLikeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail page of a third-party sites' media (aggregate 601 of the backend stand-in: five
 * episodes on site 1, three on site 2): its info, the episodes of the first site and
 * recommendations, switching the source site, and playing an episode.
 */
@RunWith(RobolectricTestRunner.class)
public class AggregateDetailActivityTest {
    private AggregateDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        BrowseTestEnv.init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AggregateDetailActivity.class);
        intent.putExtra("media id", "601");
        intent.putExtra("media name", "远山的回声");
        activity = Robolectric.buildActivity(AggregateDetailActivity.class, intent).setup().get();
    }

    /**
     * Returns the fragment placed in the given container of the activity's support fragment
     * manager, or null if none is there yet.
     */
    private Fragment in(int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Returns the episode grid inside the fragment in episode_root. It gives null while that
     * fragment or its view does not exist yet, so callers can poll without failing.
     */
    private GridView episodes() {
        Fragment f = in(R.id.episode_root);
        return f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.agg_episode);
    }

    /**
     * Builds a condition for BrowseTestEnv.await. It holds when the grid exists, has an adapter
     * with exactly count items, and bottom_loading is GONE. Requiring the loader gone keeps the
     * test from acting on a list that is still loading.
     */
    private Callable<Boolean> episodesShown(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return episodes() != null && episodes().getAdapter() != null && episodes().getAdapter().getCount() == count
                        && activity.findViewById(R.id.bottom_loading).getVisibility() == View.GONE;
            }
        };
    }

    /**
     * Reads the next activity the detail page started and asserts it is the H5 player. It returns
     * the AggregateInfo from the aggregate_info extra. Each call consumes one started intent, so
     * call it once per play.
     */
    private AggregateInfo played() {
        Intent h5 = shadowOf(activity).getNextStartedActivity();
        assertEquals(AggregateH5PlayerActivity.class.getName(), h5.getComponent().getClassName());
        return (AggregateInfo) h5.getSerializableExtra("aggregate_info");
    }

    @Test
    public void showsTheMediaWithTheFirstSitesEpisodesAndPlaysOne() throws Exception {
        BrowseTestEnv.await(episodesShown(5));
        assertEquals("远山的回声", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("远山的回声", ((TextView) activity.findViewById(R.id.media_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.info_loading).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.description)).getText().toString().contains("十年"));
        assertTrue(in(R.id.guess_root) instanceof GuessYouLikeFragment);
        assertTrue(activity.findViewById(R.id.play_button).isEnabled());

        // the play button plays the first episode of the site
        activity.findViewById(R.id.play_button).performClick();
        // The play button must pick the first episode of site 1, 601101, and attach the site's
        // whole five-episode list.
        AggregateInfo info = played();
        assertEquals("601", info.getMediaId());
        assertEquals("1", info.getSite().getId());
        assertEquals("601101", info.getEpisode().getId());
        assertEquals(5, info.getEpisodeEntity().getEpisodes().size());

        // an episode chosen plays that episode
        GridView grid = episodes();
        // The cell is built with getView directly from the adapter, so no laid-out child is
        // needed. Position 3 is the fourth episode, 601104.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals("601104", played().getEpisode().getId());
    }

    @Test
    public void anotherSourceSiteBringsItsEpisodes() throws Exception {
        BrowseTestEnv.await(episodesShown(5));
        activity.findViewById(R.id.source_arrow).performClick();
        // The source arrow's list is a PopupWindow, taken as the latest one shown in the
        // application.
        PopupWindow sources = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sources.isShowing());
        ListView list = (ListView) sources.getContentView().findViewById(R.id.from_listview);
        View site2 = null;
        // Scans every row of the site list. A row's icon is kept when its tag, a Site, has id 2.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View icon = list.getAdapter().getView(i, null, list).findViewById(R.id.source_icon_item);
            if ("2".equals(((FSChannelDetailEntity.Site) icon.getTag()).getId())) {
                site2 = icon;
            }
        }
        site2.performClick();

        // Site 2 has three episodes, so the count dropping from 5 to 3 shows the switch took
        // effect. The play button then plays 601201, the first of them.
        BrowseTestEnv.await(episodesShown(3));
        activity.findViewById(R.id.play_button).performClick();
        AggregateInfo info = played();
        assertEquals("2", info.getSite().getId());
        assertEquals("601201", info.getEpisode().getId());
    }

    @Test
    public void episodesNumberedFrom101AreShownTabByTab() throws Exception {
        // A one-element array lets the lambda read a flag that the finally block can clear, since
        // a lambda may capture only effectively final locals.
        final boolean[] on = {true};
        // media 602 has episodes 101 to 160
        BackendServer.get().route("pam.videoapp.example", "/v5/aggregate/episode", r -> {
            // For any request not for id 602, or once the flag is cleared, the handler returns
            // null instead of a response.
            if (!on[0] || !"602".equals(r.param("id"))) {
                return null;
            }
            StringBuilder eps = new StringBuilder();
            // Builds 60 episodes numbered 101 to 160, with ids 602101 to 602160. A comma is
            // written before every entry except the first.
            for (int n = 101; n <= 160; n++) {
                eps.append(n > 101 ? "," : "").append("{\"id\":\"602").append(n).append("\",\"num\":\"").append(n)
                        .append("\",\"name\":\"第").append(n).append("集\"}");
            }
            return BackendServer.Response.json("{\"retcode\":\"200\",\"retmsg\":\"ok\",\"media\":\"602\","
                    + "\"template\":\"grid\",\"episodes\":[" + eps + "]}");
        });
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AggregateDetailActivity.class);
            intent.putExtra("media id", "602");
            intent.putExtra("media name", "夏日奇遇");
            activity = Robolectric.buildActivity(AggregateDetailActivity.class, intent).setup().get();
            // Only 50 of the 60 episodes show at first, and the first shown is number 101.
            // Numbering therefore need not start at 1.
            BrowseTestEnv.await(episodesShown(50));
            assertEquals("101", ((FSAggregateEpisodeEntity.Episode) episodes().getAdapter().getItem(0)).getNum());
            // The tab strip is the first child of episode_divide. Its second tab must hold the
            // remaining 60 - 50 = 10 episodes, starting at 151.
            ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.episode_divide)).getChildAt(0);
            tabs.getChildAt(1).performClick();
            BrowseTestEnv.await(episodesShown(10));
            assertEquals("151", ((FSAggregateEpisodeEntity.Episode) episodes().getAdapter().getItem(0)).getNum());
        } finally {
            on[0] = false;
        }
    }
}
