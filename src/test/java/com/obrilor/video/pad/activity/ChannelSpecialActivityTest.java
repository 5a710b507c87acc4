/*
 * Tests two topic grid pages by firing each page's start helper from a blank activity, building
 * the page from the Intent it recorded through DetailHost, and polling the main looper until the
 * grid's adapter holds the expected count. Clicks on grid items are checked through the next
 * Intent the page starts and the id of its "enterEntity" extra. Two tests install a backend route
 * that fails requests while a one-element flag array is true, and clear the flag in finally so the
 * route stops failing.
 */
package com.obrilor.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.BackendServer;

/**
 * The topic grids: a media topic (ChannelSpecialActivity) and a video topic
 * (ChannelSpecialVtopicActivity) list their items and open them; each page keeps the topic it was
 * started with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = DetailHost.TABLET)
public class ChannelSpecialActivityTest {
    /** the page the topics are opened from */
    private Activity from;

    /** The backend is up before the app starts (its start asks it for its configuration). */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Resets the recorded sources and players, sets Wi-Fi and binds the download service, so
        // it must run before any page is opened.
        DetailHost.init();
        // A plain activity as opener: shadowOf(from) records the Intents the start helpers fire
        // without starting anything.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys each page opened through DetailHost.open and ends the app's process.
        DetailHost.end();
    }

    private static int count(AdapterView<?> view) {
        // A grid with no adapter yet counts as zero, so the waits keep polling instead of
        // throwing.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    /** Clicks the grid's item and returns the id of the entity the page it opens is given. */
    private String open(Activity page, AdapterView<?> grid, int position, Class<?> expected) {
        // The position doubles as the row id; getChildAt takes the laid-out child at that index,
        // which for position 0 is the first item.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // getNextStartedActivity removes the Intent it returns, so each click's Intent is read
        // once.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return ((FSEnterMediaEntity) next.getSerializableExtra("enterEntity")).getId();
    }

    @Test
    public void mediaTopicListsItsMediaAndOpensThem() throws Exception {
        ChannelSpecialActivity.start(from, "301", "mtopic", "年度科幻佳作");
        // Taken now, before the second start, so this Intent carries topic 301.
        Intent first = shadowOf(from).getNextStartedActivity();
        // a second topic opened before the first page is made does not change it
        ChannelSpecialActivity.start(from, "302", "mtopic", "追剧必看");
        // Discards topic 302's Intent; the page built from the first one must still show 301's
        // title.
        shadowOf(from).getNextStartedActivity();

        ChannelSpecialActivity page = DetailHost.open(ChannelSpecialActivity.class, first);
        final AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.channel_special_gridview);
        assertTrue(DetailHost.await(() -> count(grid) == 3));
        assertEquals("年度科幻佳作", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("导语星空、时间与想象力。", ((TextView) page.findViewById(R.id.special_top_brief)).getText().toString());
        // Worked case: item 0 of topic 301 opens MediaInfoActivity with entity id "101".
        assertEquals("101", open(page, grid, 0, MediaInfoActivity.class));
    }

    @Test
    public void aRetryAfterAFailedRefreshLoadsTheTopicAgain() throws Exception {
        // An array so the lambda can see the flag change after it is made.
        final boolean[] down = new boolean[1];
        // While down, each request for the topic path gets a 500 with an empty body; otherwise the
        // route returns null.
        BackendServer.get().route("pm.videoapp.example", "/v5/media/topic",
                r -> down[0] ? new BackendServer.Response(500, "text/plain", new byte[0]) : null);
        try {
            ChannelSpecialActivity.start(from, "301", "mtopic", "年度科幻佳作");
            ChannelSpecialActivity page = DetailHost.open(ChannelSpecialActivity.class, shadowOf(from).getNextStartedActivity());
            final AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.channel_special_gridview);
            assertTrue(DetailHost.await(() -> count(grid) == 3));
            // a pull to refresh fails: the error view offers a retry
            down[0] = true;
            PullToRefreshScrollView pull = (PullToRefreshScrollView) page.findViewById(R.id.channel_special_pullscrollview);
            pull.setRefreshing(false);
            // The page enters the refreshing state, then its refresh listener is called directly,
            // as a finished pull would.
            ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ScrollView>>getField(pull, "mOnRefreshListener").onRefresh(pull);
            final View retry = page.findViewById(R.id.error_retry);
            assertTrue(DetailHost.await(() -> retry.isShown()));
            // The backend answers again before the retry, so the reload gets the same three items.
            down[0] = false;
            retry.performClick();
            // Both conditions: the grid must come back into view, not only refill.
            assertTrue(DetailHost.await(() -> grid.isShown() && count(grid) == 3));
        } finally {
            // Runs even when an assertion fails, so the route no longer fails requests for later
            // code.
            down[0] = false;
        }
    }

    @Test
    public void videoTopicListsItsVideosAndOpensThem() throws Exception {
        // The video topic's helper takes only an id and a title.
        ChannelSpecialVtopicActivity.start(from, "402", "音乐时间");
        Intent intent = shadowOf(from).getNextStartedActivity();
        ChannelSpecialVtopicActivity page = DetailHost.open(ChannelSpecialVtopicActivity.class, intent);
        final AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.channel_special_gridview);
        assertTrue(DetailHost.await(() -> count(grid) == 2));
        // Topic 402 lists two videos; item 0 opens VideoInfoActivity with id "203".
        assertEquals("203", open(page, grid, 0, VideoInfoActivity.class));
    }

    @Test
    public void aVideoTopicShowsTheStillPlaceholderWhereAStillDoesNotLoad() throws Exception {
        // Starts true so even the first still request fails.
        final boolean[] down = {true};
        // Every request under /still/ on the image host gets a not-found answer while down.
        BackendServer.get().route("img.videoapp.example", "/still/", r -> down[0] ? BackendServer.Response.notFound() : null);
        try {
            ChannelSpecialVtopicActivity.start(from, "402", "音乐时间");
            ChannelSpecialVtopicActivity page = DetailHost.open(ChannelSpecialVtopicActivity.class, shadowOf(from).getNextStartedActivity());
            final AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.channel_special_gridview);
            assertTrue(DetailHost.await(() -> count(grid) == 2));
            final ImageView still = (ImageView) grid.getChildAt(0).findViewById(R.id.short_video_imageview);
            // The wide template drawable stands in place of the still that failed to load.
            assertTrue(DetailHost.await(() -> still.getDrawable() != null
                    && shadowOf(still.getDrawable()).getCreatedFromResId() == R.drawable.icon_template_wide_default));
        } finally {
            down[0] = false;
        }
    }
}
