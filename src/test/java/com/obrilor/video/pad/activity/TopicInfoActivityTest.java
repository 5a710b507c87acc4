/*
 * Drives the topic page on a tablet configuration through DetailHost. The test opens topic 401 and
 * checks its title and introduction. It waits for three videos and for the first of them to be the
 * one playing, then picks the second and checks the player switched to it. Last, it opens the
 * related-topics tab and the comment tab. BackendServer is started once for the class, and
 * DetailHost.init and DetailHost.end bracket each test, so every DetailHost call in the test runs
 * between them.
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
 * The video-topic page (TopicInfoActivity): introduction, the topic's videos (the first playing,
 * another chosen), related topics and comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FSApadApp.class, qualifiers = DetailHost.TABLET)
public class TopicInfoActivityTest {
    private TopicInfoActivity page;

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
     * Counts the items of an adapter view, giving 0 while no adapter is set. This lets polled
     * conditions run before the list is filled without dereferencing null.
     */
    private static int count(AdapterView<?> view) {
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    @Test
    public void opensATopicPlaysItsVideosAndListsRelatedTopics() throws Exception {
        page = DetailHost.open(TopicInfoActivity.class, "401", null);
        final TextView title = (TextView) page.findViewById(R.id.mediaplayer_media_name);
        // The title and the lists fill in after the page opens, so these checks go through
        // DetailHost.await. The introduction is read directly, but only after the title has
        // appeared.
        assertTrue(DetailHost.await(() -> "笑一笑".equals(title.getText().toString())));
        assertEquals("萌宠与街头的欢乐时刻。", ((TextView) page.findViewById(R.id.topic_introduction)).getText().toString());
        final AdapterView<?> videos = (AdapterView<?>) page.findViewById(R.id.topic_videos_listview);
        assertTrue(DetailHost.await(() -> count(videos) == 3));
        // playing() can be null before the player starts. Its value goes through Uri.decode so
        // that a percent-encoded title inside it can still be matched as plain text.
        assertTrue(DetailHost.await(() -> DetailHost.playing() != null && Uri.decode(DetailHost.playing()).contains("猫咪的早晨")));

        // Position 1 with id 1 is the second of the three videos, and it must replace the first in
        // the player.
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        assertTrue(DetailHost.await(() -> DetailHost.playing() != null && Uri.decode(DetailHost.playing()).contains("街头魔术秀")));

        page.findViewById(R.id.mediaplayer_interrelate_btn).performClick();
        final AdapterView<?> topics = (AdapterView<?>) page.findViewById(R.id.topic_relate_listview);
        assertTrue(DetailHost.await(() -> DetailHost.texts(topics).contains("音乐时间")));
        page.findViewById(R.id.mediaplayer_comment_btn).performClick();
        // This call passes null for the parameter name and value, where the video page test passes
        // id and 201. The comment list is then matched by its text instead.
        assertTrue(DetailHost.await(() -> DetailHost.asked("pu.videoapp.example", "/v5/user/videocomment", null, null)));
        // the topic's own comments (asked by the topic's id)
        assertTrue(DetailHost.await(() -> DetailHost.texts(page.findViewById(R.id.mp_comment_listview)).contains("看一次笑一次。")));
    }
}
