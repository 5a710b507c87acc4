/*
 * Drives the short-video page on a tablet configuration through DetailHost, for video 201. The
 * test checks the title, the publish line and the playing address. It waits for related videos,
 * opens the comment tab and requires a comment request for id 201. It then clicks the first
 * related video and expects both title and player to switch on the same page object. BackendServer
 * starts once per class, and DetailHost.init and DetailHost.end bracket each test.
 */
package com.obrilor.video.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;

/**
 * The short-video page (VideoInfoActivity): introduction, related videos and comments loaded, the
 * video playing in the small player; a related video opened in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = DetailHost.TABLET)
public class VideoInfoActivityTest {
    private VideoInfoActivity page;

    /** The backend is up before the app starts (its start asks it for its configuration). */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        DetailHost.init();
    }

    @After
    public void tearDown() throws Exception {
        DetailHost.end();
    }

    /**
     * Counts the items of an adapter view, with 0 while no adapter is set, so the related-list
     * condition can be polled safely before loading finishes.
     */
    private static int count(AdapterView<?> view) {
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    @Test
    public void opensAVideoPlaysItAndItsRelatedVideos() throws Exception {
        // Video 201's title must also appear in the decoded playing address checked below.
        page = DetailHost.open(VideoInfoActivity.class, "201", null);
        final TextView title = (TextView) page.findViewById(R.id.mediaplayer_media_name);
        assertTrue(DetailHost.await(() -> "猫咪的早晨".equals(title.getText().toString())));
        assertEquals("发布: 2026-11-20", ((TextView) page.findViewById(R.id.mediaplayer_introduction_director)).getText().toString());
        assertTrue(DetailHost.await(() -> DetailHost.playing() != null && Uri.decode(DetailHost.playing()).contains("猫咪的早晨")));

        final AdapterView<?> related = (AdapterView<?>) page.findViewById(R.id.mp_related_video);
        assertTrue(DetailHost.await(() -> count(related) > 0));
        page.findViewById(R.id.mediaplayer_comment_btn).performClick();
        final AdapterView<?> comments = (AdapterView<?>) page.findViewById(R.id.mp_comment_listview);
        // Both parts are checked in one awaited condition: the request carrying id 201 has been
        // made, and the comment list has an adapter.
        assertTrue(DetailHost.await(() -> DetailHost.asked("pu.videoapp.example", "/v5/user/videocomment", "id", "201")
                && comments.getAdapter() != null));

        // a related video: its introduction, and it plays
        page.findViewById(R.id.mediaplayer_interrelate_btn).performClick();
        // The related tab is shown again before its first item, at position 0, is clicked. The
        // title and the playing address must then both change on the same page object.
        related.performItemClick(related.getChildAt(0), 0, 0);
        assertTrue(DetailHost.await(() -> "街头魔术秀".equals(title.getText().toString())
                && DetailHost.playing() != null && Uri.decode(DetailHost.playing()).contains("街头魔术秀")));
    }
}
