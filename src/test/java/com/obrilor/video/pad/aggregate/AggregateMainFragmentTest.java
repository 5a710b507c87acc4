/*
 * Tests the aggregate tab of MainActivity on a large landscape screen. It waits for the pager to
 * have four pages, moves to the third, and waits for AggregateMainFragment to show
 * AggregateFragment in its child container. It checks the recommend list's block count and the
 * radio tabs, then switches to the first channel tab. It picks a filter option and confirms a
 * retrieval request with that category, then opens a grid item. Helpers find the tab fragment, the
 * fragment shown in its container, and a radio button by its text anywhere in a view tree.
 */
package com.obrilor.video.pad.aggregate;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BrowseTestEnv;
import com.obrilor.video.pad.activity.MainActivity;
import com.obrilor.video.pad.widget.FSFilterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The aggregate tab of the main screen (the "caggregate" channel of the backend stand-in): its
 * recommend page and one tab per aggregate channel, a channel's media with its filters, and an
 * item opening the aggregate detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AggregateMainFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        BrowseTestEnv.init();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        BrowseTestEnv.endProcess();
    }

    /**
     * Scans the activity's fragments for the aggregate tab. It returns null until the pager has
     * created the tab, which polled conditions must allow for.
     */
    private AggregateMainFragment tab() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AggregateMainFragment) {
                return (AggregateMainFragment) f;
            }
        }
        return null;
    }

    /**
     * Returns the fragment currently in channel_long_video_display, taken from the tab's child
     * fragment manager. tab() must be non-null before this is called.
     */
    private Fragment shown() {
        return tab().getChildFragmentManager().findFragmentById(R.id.channel_long_video_display);
    }

    /**
     * Depth-first search that returns the first RadioButton whose text equals the given text. It
     * returns null when none exists, for example before the filters are built.
     */
    private static RadioButton option(View root, String text) {
        if (root instanceof RadioButton && text.equals(((RadioButton) root).getText().toString())) {
            return (RadioButton) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RadioButton found = option(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTabListsTheSitesMediaByChannelWithFilters() throws Exception {
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mViewPager != null && main.mViewPager.getAdapter() != null
                        && main.mViewPager.getAdapter().getCount() == 4;
            }
        });
        // Index 2 is the third of the four pages.
        main.mViewPager.setCurrentItem(2);
        // the recommend page first, then a tab per aggregate channel
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab() != null && tab().getView() != null && shown() instanceof AggregateFragment;
            }
        });
        // the recommend page: the sites' media in focus, a block per aggregate channel
        final PullToRefreshListView blocks = (PullToRefreshListView) shown().getView().findViewById(R.id.setction_list_view);
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list has header views, so its adapter is a HeaderViewListAdapter. The
                // wrapped adapter's count leaves out the headers, and it must be 2, matching the
                // two channel tabs checked below.
                ListAdapter a = blocks.getRefreshableView().getAdapter();
                return a instanceof HeaderViewListAdapter
                        && ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() == 2;
            }
        });
        final RadioGroup tabs = (RadioGroup) tab().getView().findViewById(R.id.channel_tabs_radiogroup);
        // The radio buttons are found by ids 0, 1 and 2, so each tab's id is its position, with
        // the recommend tab at 0.
        assertEquals(main.getString(R.string.channel_recommend), ((RadioButton) tabs.findViewById(0)).getText().toString());
        assertEquals("电影", ((RadioButton) tabs.findViewById(1)).getText().toString());
        assertEquals("电视剧", ((RadioButton) tabs.findViewById(2)).getText().toString());

        // check(1) selects by that id, which is the first channel tab.
        tabs.check(1);
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!(shown() instanceof AggregateChannelFragment) || shown().getView() == null) {
                    return false;
                }
                GridView grid = (GridView) shown().getView().findViewById(R.id.gridview);
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
            }
        });
        final View page = shown().getView();

        // a filter chosen asks for the channel's media with it
        FSFilterView filters = (FSFilterView) page.findViewById(R.id.filter_show_layout);
        RadioButton adventure = option(filters, "冒险");
        assertNotNull(adventure);
        // The recorded requests are cleared first, so any matching retrieval request found later
        // was caused by the click. BackendServer.start() is called here to obtain the server.
        BackendServer.start().clearRequests();
        adventure.performClick();
        BrowseTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Passes only once a /v5/aggregate/retrieval request with cate equal to the chosen
                // option has been recorded and the grid again holds one item.
                for (BackendServer.Request r : BackendServer.start().requests()) {
                    if (r.path.equals("/v5/aggregate/retrieval") && "冒险".equals(r.param("cate"))) {
                        GridView grid = (GridView) page.findViewById(R.id.gridview);
                        return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
                    }
                }
                return false;
            }
        });

        // an item opens the aggregate detail page
        GridView grid = (GridView) page.findViewById(R.id.gridview);
        // The item view comes from the adapter and is clicked at position 0. The detail intent
        // must carry media 602 and its name under the same extra keys the detail page reads in its
        // own test.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AggregateDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("602", detail.getStringExtra("media id"));
        assertEquals("夏日奇遇", detail.getStringExtra("media name"));
    }
}
