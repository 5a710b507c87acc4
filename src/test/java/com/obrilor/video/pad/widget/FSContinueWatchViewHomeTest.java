/*
 * Checks the home page's continue-watching popup against the local history store. The popup is
 * built while the store is empty; a row is then added through FSLocal, after which the popup must
 * report history and show that row's display name. Tapping the hint hands the OPENMEDIA open type
 * and the history entity to the listener. BackendServer is started once for the class, and the
 * shared FSLocal is destroyed after each test.
 */
package com.obrilor.video.pad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSDataFormat;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FSContinueWatchViewHomeTest {

    // a new history row asks the server for the media's details
    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        // FSLocal is a singleton that each test initialises with its own activity. Destroying it
        // keeps one test's history rows out of the other test.
        FSLocal.getInstance().destroy();
    }

    /**
     * The home page's "continue watching" popup offers the last watched episode and hands it on
     * when tapped; with no history it has nothing to offer.
     */
    @Test
    public void offersTheLastWatchedEpisode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FSLocal.getInstance().initi(activity);
        FSContinueWatchViewHome popup = new FSContinueWatchViewHome(activity);
        // The popup exists before any row does. The later true result therefore shows that it
        // reads the store when asked, not only when it is built.
        assertFalse(popup.hasHistory());

        FSLocalType.VHistory history = new FSLocalType.VHistory();
        history.setMediaType(FSDbType.MediaType.MEDIA.getName());
        history.setMediaID("m100");
        history.setMediaName("River Town");
        history.setEpisodeID("e3");
        history.setEpisodeNum("3");
        history.setEpisodeName("River Town");
        FSLocal.getInstance().addMediaHistory(history);

        assertTrue(popup.hasHistory());
        TextView hint = (TextView) popup.getContentView().findViewById(R.id.tv_hint);
        // The expected text runs the media name, episode number and episode name through the same
        // FSDataFormat call. The test checks agreement with that format instead of fixing the
        // display string itself.
        assertEquals(activity.getString(R.string.continue_watch, FSDataFormat.getMediaDispName("River Town", "3", "River Town")),
                hint.getText().toString());

        final List<FSDbHistoryEntity> opened = new ArrayList<FSDbHistoryEntity>();
        final List<FSContinueWatchViewHome.OpenType> types = new ArrayList<FSContinueWatchViewHome.OpenType>();
        popup.setOnClickListener(new FSContinueWatchViewHome.OnClickListener() {
            @Override
            public void onClick(FSContinueWatchViewHome.OpenType type, FSDbHistoryEntity entity) {
                types.add(type);
                opened.add(entity);
            }
        });
        // The listener receives the stored entity with its media id (m100) and episode number (3)
        // intact, alongside the open type.
        hint.performClick();
        assertSame(FSContinueWatchViewHome.OpenType.OPENMEDIA, types.get(0));
        assertEquals("m100", opened.get(0).getMediaID());
        assertEquals("3", opened.get(0).getEpisodeNum());
    }

    /** A movie's history row has no episode number: the popup offers the movie by its name. */
    @Test
    public void offersAMovieWithoutEpisodeNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FSLocal.getInstance().initi(activity);
        FSContinueWatchViewHome popup = new FSContinueWatchViewHome(activity);

        FSLocalType.VHistory history = new FSLocalType.VHistory();
        history.setMediaType(FSDbType.MediaType.MEDIA.getName());
        history.setMediaID("m200");
        history.setMediaName("Harbour Lights");
        history.setEpisodeID("e1");
        // An empty episode number marks a movie. The expected hint then holds only the plain name,
        // with no episode part added.
        history.setEpisodeNum("");
        history.setEpisodeName("Harbour Lights");
        FSLocal.getInstance().addMediaHistory(history);

        assertTrue(popup.hasHistory());
        TextView hint = (TextView) popup.getContentView().findViewById(R.id.tv_hint);
        assertEquals(activity.getString(R.string.continue_watch, "Harbour Lights"), hint.getText().toString());
    }
}
