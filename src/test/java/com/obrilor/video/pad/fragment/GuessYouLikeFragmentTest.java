/*
 * Hosts GuessYouLikeFragment alone in a plain FragmentActivity against BackendServer and polls the
 * adapter count of its section view's grid. host() adds the fragment with the given arguments
 * through commitNow. items() reads the grid's adapter, and asked() scans the server's request log
 * for a personal-config request with a given pg. Each test waits up to 30 seconds for its
 * condition, and tearDown ends the app process.
 */
package com.obrilor.video.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.obrilor.fwidget.widget.FSSectionView;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.AppHost;
import com.obrilor.video.pad.AppStart;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.activity.VideoInfoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import standin.backend.BackendServer;

/**
 * "Guess you like" (GuessYouLikeFragment) as the personal centre shows it: a grid of recommended
 * items (at most three rows of three unless the arguments say otherwise) that open their pages;
 * the change button asks for the next page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = AppStart.TABLET)
public class GuessYouLikeFragmentTest {

    /** The backend is up before the app starts (its start asks it for its configuration). */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Ends the process after each test so the next one starts the app again.
        AppHost.endProcess();
    }


    /**
     * Null arguments leave the fragment on its defaults; commitNow adds it at once, so its views
     * exist when this returns.
     */
    private static FragmentActivity host(Bundle args) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuessYouLikeFragment fragment = new GuessYouLikeFragment();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static int items(FragmentActivity host) {
        GridView grid = ((FSSectionView<?>) host.findViewById(R.id.personal_guessyoulike_sectionview)).getGridView();
        // Gives 0 until the grid has an adapter, so the await polls can call it from the start.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    @Test
    public void showsItsItemsThatOpenTheirPagesAndChangesThem() throws Exception {
        // Clears the log so that only this test's change request can satisfy asked("2").
        BackendServer.start().clearRequests();
        final FragmentActivity host = host(null);
        // the page's six, under the three rows of three
        assertTrue(AppHost.await(() -> items(host) == 6, 30000));

        GridView grid = ((FSSectionView<?>) host.findViewById(R.id.personal_guessyoulike_sectionview)).getGridView();
        // Clicks the first cell. The activity it starts must be either the media page or the video
        // page, and the entity it carries must have an id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        String page = next.getComponent().getClassName();
        assertTrue(page, page.equals(MediaInfoActivity.class.getName()) || page.equals(VideoInfoActivity.class.getName()));
        assertTrue(((FSEnterMediaEntity) next.getSerializableExtra("enterEntity")).getId() != null);

        // The change button has to ask for page 2 of the personal config.
        host.findViewById(R.id.personal_guessyoulike_change).performClick();
        assertTrue(AppHost.await(() -> asked("2"), 30000));
    }

    @Test
    public void keepsThreeRowsWhenOnlyTheColumnsAreGiven() throws Exception {
        BackendServer.start();
        Bundle args = new Bundle();
        // Only the column count is given, so the fragment keeps three rows: 2 columns × 3 rows = 6
        // items.
        args.putInt(GuessYouLikeFragment.ARG_COLUMN_NUMS, 2);
        final FragmentActivity host = host(args);
        // two columns of the three rows
        assertTrue(AppHost.await(() -> items(host) == 6, 30000));
    }

    /**
     * True once any logged request went to /v7/config/personal with pg equal to the given page.
     */
    private static boolean asked(String page) {
        for (BackendServer.Request r : BackendServer.get().requests()) {
            if ("/v7/config/personal".equals(r.path) && page.equals(r.param("pg"))) {
                return true;
            }
        }
        return false;
    }
}
