/*
 * Exercises FSLocal through the calls the app makes. setUp calls initi and tearDown calls destroy
 * on the shared instance, and each test writes rows through the add and save methods and reads
 * them back through the getters. The tests cover view history for media, videos and aggregates,
 * favourites, live orders, push records, the channel cache and scanned local videos. They check
 * the order rows come back in, that repeated adds replace a row instead of duplicating it, and
 * that each delete removes only what it names.
 */
package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;

import standin.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local store as the app calls it, on a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSLocalTest {
    private FSLocal local;

    // adding a history or favourite also asks the server for details: keep that on this machine
    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        local = FSLocal.getInstance();
        local.initi(context);
    }

    @After
    public void tearDown() {
        local.destroy();
    }

    /**
     * Builds a history entry for one episode of a series. The episode id joins the two values, so
     * m1 and 1 give m1-1.
     */
    private static FSLocalType.VHistory mediaHistory(String mediaID, String episodeNum) {
        FSLocalType.VHistory history = new FSLocalType.VHistory();
        history.setMediaType(FSDbType.MediaType.MEDIA.getName());
        history.setMediaID(mediaID);
        history.setMediaName("Series " + mediaID);
        history.setEpisodeID(mediaID + "-" + episodeNum);
        history.setEpisodeNum(episodeNum);
        history.setEpisodeName("Episode " + episodeNum);
        return history;
    }

    /**
     * The five-millisecond pause keeps write times distinct, so the latest-first order between
     * rows is decided.
     */
    private static void tick() throws InterruptedException {
        Thread.sleep(5);
    }

    @Test
    public void historyIsReadBackLatestFirstAndDeleted() throws Exception {
        local.addMediaHistory(mediaHistory("m1", "1"));
        tick();
        local.addVideoHistory("v1", "Clip");
        tick();
        // Updating m1 after v1 was added puts m1 back in front. It comes first in the list and is
        // the latest history, while v1 stays the latest video history.
        local.updateMediaHistory("m1", "1", 5000, 60000);

        List<FSDbHistoryEntity> all = local.getViewHistories();
        assertEquals(2, all.size());
        assertEquals("m1", all.get(0).getMediaID());
        assertEquals("v1", all.get(1).getMediaID());
        assertEquals("m1", local.getLastestHistory().getMediaID());
        assertEquals("v1", local.getLatestVideoHistory().getMediaID());
        assertEquals(5000, local.getMediaHistory("m1", "1").getPlayPos());
        // A null episode number finds the media's row whatever episode it holds. 60000 is the
        // media time passed in the update above.
        assertEquals(60000, local.getMediaHistory("m1", null).getMediaTime());

        // another episode of the same media moves its one row on
        tick();
        local.addMediaHistory(mediaHistory("m1", "2"));
        assertEquals(1, local.getMediaHistories().size());
        assertEquals("2", local.getMediaHistory("m1", null).getEpisodeNum());
        // The row now holds episode 2, so a lookup by episode 1 finds nothing.
        assertNull(local.getMediaHistory("m1", "1"));

        local.updateVideoHistory("v1", 700, 900);
        assertEquals(700, local.getVideoHistory("v1").getPlayPos());
        // Rows are deleted by their record id, and deleting v1 leaves m1 in place.
        local.delViewHistory(local.getVideoHistory("v1").getRecordID());
        assertFalse(local.hasVideoHistory("v1"));
        assertTrue(local.hasMediaHistory("m1"));
        local.clearViewHistory();
        assertEquals(0, local.getViewHistories().size());
    }

    @Test
    public void aggregateHistoryIsOneRowPerMedia() {
        FSDbHistoryEntity history = new FSDbHistoryEntity();
        history.setType(FSDbType.MediaType.AGGREGATE.getName());
        history.setMediaID("a1");
        history.setEpisodeNum("3");
        history.setPlayPos(10);
        // The same entity is added twice with different episodes. The second add replaces the
        // media's row instead of adding a new one.
        local.addAggregateHistory(history);
        history.setEpisodeNum("4");
        history.setPlayPos(20);
        local.addAggregateHistory(history);

        assertNull(local.getAggregateHistory("a1", "3"));
        assertEquals(20, local.getAggregateHistory("a1", "4").getPlayPos());
        // Deleting with an episode number the row no longer holds leaves it in place. Only the
        // matching episode, 4, removes it.
        local.deleteAggregateHistory("a1", "3");
        assertEquals(1, local.getViewHistories().size());
        local.deleteAggregateHistory("a1", "4");
        assertEquals(0, local.getViewHistories().size());
    }

    @Test
    public void favouriteIsAddedOnceAndRemoved() {
        local.addMediaFavorite("m1", "Series m1");
        // Adding the same media favourite twice still leaves one row.
        local.addMediaFavorite("m1", "Series m1");
        local.addVideoFavorite("v1", "Clip");

        assertTrue(local.hasMediaFavorite("m1"));
        assertTrue(local.hasVideoFavorite("v1"));
        // Media and video favourites are checked apart: v1 is a video favourite, so the media
        // check reports false.
        assertFalse(local.hasMediaFavorite("v1"));
        List<FSDbFavoriteEntity> favorites = local.getFavorites();
        assertEquals(2, favorites.size());
        // Of the two rows, the media favourite, which was added first, sits second, with the video
        // ahead of it.
        assertEquals("Series m1", favorites.get(1).getMediaName());

        local.delMediaFavorite("m1");
        assertFalse(local.hasMediaFavorite("m1"));
        // Once the media favourite is gone, the one left is deleted by its record id.
        local.delFavorite(local.getFavorites().get(0).getRecordID());
        assertEquals(0, local.getFavorites().size());
    }

    @Test
    public void liveOrderIsStoredOnceAndCancelled() {
        FSLiveEpgEntity.Epg early = new FSLiveEpgEntity.Epg();
        early.setId("101");
        early.setName("News");
        early.setTimeshow("19:00");
        early.setTimestamp(1000);
        early.setEndtimestamp(2000);
        FSLiveEpgEntity.Epg late = new FSLiveEpgEntity.Epg();
        late.setId("102");
        late.setName("Film");
        late.setTimeshow("21:00");
        late.setTimestamp(3000);
        late.setEndtimestamp(4000);

        // late is added twice with early in between. The repeat is stored once, and early comes
        // back ahead of late even though it was added after it.
        for (FSLiveEpgEntity.Epg epg : Arrays.asList(late, early, late)) {
            FSDbLiveOrderEntity order = new FSDbLiveOrderEntity(epg);
            order.setTv("Channel 1");
            order.setId("live1");
            local.addLiveOrder(order);
        }

        List<FSDbLiveOrderEntity> orders = local.getAllLiveOrder();
        assertEquals(2, orders.size());
        assertEquals("101", orders.get(0).getEpgId());
        assertEquals("Channel 1", orders.get(0).getTv());
        assertEquals(2000, orders.get(0).getEndtimestamp());
        // 2500 falls after early's end (2000) and before late's start (3000), so only late is
        // returned.
        List<FSDbLiveOrderEntity> coming = local.getAllLiveOrder(2500);
        assertEquals(1, coming.size());
        assertEquals("102", coming.get(0).getEpgId());

        // An order can be removed either by its epg id or by passing the entity itself.
        local.delLiveOrder("102");
        assertEquals(1, local.getAllLiveOrder().size());
        local.delLiveOrder(local.getAllLiveOrder().get(0));
        assertEquals(0, local.getAllLiveOrder().size());
    }

    @Test
    public void pushRecordsAreKeptUntilCleared() {
        // addPushRecord returns true. The record is then found by its message id, and an unknown
        // id is not.
        assertTrue(local.addPushRecord("42"));
        assertTrue(local.existPushRecord("42"));
        assertFalse(local.existPushRecord("43"));

        ContentValues values = new ContentValues();
        values.put("message_id", 43);
        values.put("push_time", 0L);
        // insertPushRecord takes raw column values and returns a positive row id. The cursor from
        // queryPushRecord is closed after it is counted.
        assertTrue(local.insertPushRecord(values) > 0);
        Cursor cursor = local.queryPushRecord(new String[]{"message_id"}, "message_id=?", new String[]{"43"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        // 43 was inserted with push_time 0. After clearPushRecord(1) it is gone, while 42 remains.
        local.clearPushRecord(1);
        assertFalse(local.existPushRecord("43"));
        assertTrue(local.existPushRecord("42"));
        // deletePushRecord returns the number of rows removed, one here.
        assertEquals(1, local.deletePushRecord("message_id=?", new String[]{"42"}));
        assertFalse(local.existPushRecord("42"));
    }

    /**
     * Builds a channel whose id is the code plus "-id". is_common is set to "1" or "0".
     */
    private static FSChannelsEntity.Channel channel(String code, String name, boolean common) {
        FSChannelsEntity.Channel channel = new FSChannelsEntity.Channel();
        channel.setCode(code);
        channel.setId(code + "-id");
        channel.setName(name);
        channel.setIs_common(common ? "1" : "0");
        return channel;
    }

    @Test
    public void channelCacheKeepsOneRowPerCode() {
        assertTrue(local.isDbChannelsEmpty());
        local.saveChannels(Arrays.asList(
                new FSDbChannelEntity(1, FSDbChannelEntity.NET_DATA, channel("movie", "Films", true)),
                new FSDbChannelEntity(2, FSDbChannelEntity.NET_DATA, channel("tv", "Series", false))));
        // Saving tv again replaces the existing tv row instead of adding a third one.
        local.saveChannel(new FSDbChannelEntity(0, FSDbChannelEntity.NET_DATA, channel("tv", "TV", true)));

        assertFalse(local.isDbChannelsEmpty());
        List<FSDbChannelEntity> all = local.getDbChannels(null);
        assertEquals(2, all.size());
        assertEquals("tv", all.get(0).getChannel_code());
        assertEquals("TV", all.get(0).getChannel_name());
        // The replaced row reads back the new name and DB_DATA as its data type, even though
        // NET_DATA was passed in.
        assertEquals(FSDbChannelEntity.DB_DATA, all.get(0).getData_type());
        // Filtering on common gives 2, because the re-saved tv is now common like movie. A null
        // filter returns every row.
        assertEquals(2, local.getDbChannels(true).size());

        local.deleteChannel(all.get(0));
        // Once tv is deleted, existChannel reports false for it and one row is left.
        assertFalse(local.existChannel(all.get(0)));
        assertEquals(1, local.getDbChannels(null).size());
        local.deleteAllChannels();
        assertTrue(local.isDbChannelsEmpty());
    }

    private static FSDbLocalVideoEntity video(String name) {
        FSDbLocalVideoEntity video = new FSDbLocalVideoEntity();
        video.setName(name);
        video.setPath("/sdcard/Movies/" + name);
        video.setSize(100);
        return video;
    }

    @Test
    public void scannedLocalVideosAreListedAndDeletedByPath() {
        // The videos are added out of order, and the list comes back sorted by name with a.mp4
        // first.
        local.addLocalVideos(Arrays.asList(video("b.mp4"), video("a.mp4"), video("c.mp4")));

        List<FSDbLocalVideoEntity> videos = local.getAllLocalVideos();
        assertEquals(3, videos.size());
        assertEquals("a.mp4", videos.get(0).getName());
        // A video saved without a thumbnail reads back an empty string, not null.
        assertEquals("", videos.get(0).getThumbnail());
        // Deleting the first and third entries, a and c, leaves only b.
        local.deleteLocalVideos(Arrays.asList(videos.get(0), videos.get(2)));
        assertEquals("/sdcard/Movies/b.mp4", local.getAllLocalVideos().get(0).getPath());
        assertEquals(1, local.getAllLocalVideos().size());
        local.deleteAllVideos();
        assertEquals(0, local.getAllLocalVideos().size());
    }
}
