/*
 * Robolectric tests of the database behind FSLocal. The upgrade tests build an obrilor.db at
 * schema version 14 and an old download.db by hand, then let FSLocal.initi open them. They check
 * the moved rows through FSLocal's own methods, the resulting version and which tables remain. A
 * third test shows DAO calls throwing FSDbException on a refused row or a dropped table, while
 * FSLocal's methods give empty results instead. FSPreference is initialised before initi in the
 * upgrade tests, and tearDown destroys FSLocal after every test.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.exception.FSDbException;
import com.obrilor.video.local.FSLocal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The database under the local store: the upgrade of an older database and the failure paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FSDbTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FSLocal.getInstance().destroy();
    }

    /**
     * Opens or creates a file in the app's database folder, creating the folder first, so a test
     * can lay down an old schema before FSLocal opens it.
     */
    private SQLiteDatabase openFile(String name) {
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * Looks the name up in sqlite_master and returns true when a table of that name exists.
     */
    private static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void upgradeFromVersion14MovesOldRowsIntoTheNewTables() {
        SQLiteDatabase old = openFile("obrilor.db");
        // Old subscription rows: after the upgrade, the 'tv' row comes back as a media favorite
        // and the 'clip' row as a video favorite.
        old.execSQL("create table usersubscribe(mid text, mediatype text, medianame text, latestepisode text,"
                + " updatetime text, lastchecktime integer, isshowupdateicon text, lastupdatesuccesstime integer,"
                + " haveupdatedflag text)");
        // 'ep 12' is the latest episode, and it turns up as the favorite's update text.
        old.execSQL("insert into usersubscribe values('m1', 'tv', 'Series', 'ep 12', '', 0, '0', 2, '0')");
        old.execSQL("insert into usersubscribe values('v1', 'clip', 'Clip', null, '', 0, '0', 1, '0')");
        old.execSQL("create table fs_subscription(record_id integer primary key autoincrement, id varchar(512) not null,"
                + " name varchar(512), subscribe_num varchar(512), backgroud varchar(512), icon varchar(512),"
                + " aword varchar(512), uptime varchar(512))");
        old.execSQL("insert into fs_subscription(id, name, subscribe_num) values('s1', 'Site', '7')");
        // fs_channel in its version-14 layout; a channel saved after the upgrade must give its
        // HTemplate back.
        old.execSQL("create table fs_channel(record_id integer primary key autoincrement, order_id integer not null default 0,"
                + " create_tm bigint not null default 0, channel_name varchar(512) not null default '',"
                + " channel_template varchar(512) not null default '', channel_streamplay varchar(64) default '',"
                + " channel_code varchar(64) not null default '', channel_id varchar(64) not null default '',"
                + " channel_url varchar(512) not null default '', channel_icon1 varchar(512) not null default '',"
                + " channel_icon2 varchar(512) not null default '', channel_icon3 varchar(512) not null default '',"
                + " channel_icon4 varchar(512) not null default '', is_common boolean default 0,"
                + " is_drag boolean default 0, is_audit boolean default 0)");
        // A table that the upgrade removes.
        old.execSQL("create table playhistoryinfos(id integer)");
        // Opening through FSLocal then starts from version 14, and the test later finds version
        // 18.
        old.setVersion(14);
        old.close();
        SQLiteDatabase oldDownload = openFile("download.db");
        oldDownload.execSQL("create table download(media_mid text, media_name text, media_clarity text, hashId text,"
                + " media_taskname text, file_length integer, position integer, media_type text, path text, language text)");
        // This movie row comes back with episode number "1", definition code "hd" and size 1024.
        oldDownload.execSQL("insert into download values('m2', 'Film', 'high-dvd', 'h1', 'Film', 1024, 0, 'movie', '/x', 'cn')");
        oldDownload.close();
        // Needed before initi because the upgrade leaves PREF_UPGRADE_DATABASE set, as checked
        // further down.
        FSPreference.getInstance().init(context);

        FSLocal local = FSLocal.getInstance();
        local.initi(context);

        List<FSDbFavoriteEntity> favorites = local.getFavorites();
        assertEquals(2, favorites.size());
        // Picks the row by id so the check does not depend on the order getFavorites returns.
        FSDbFavoriteEntity series = "m1".equals(favorites.get(0).getMediaID()) ? favorites.get(0) : favorites.get(1);
        assertEquals("media", series.getType());
        assertEquals("ep 12", series.getUpdate());
        assertTrue(local.hasVideoFavorite("v1"));

        List<FSDbDownloadEntity> downloads = local.getMediaDownloads();
        assertEquals(1, downloads.size());
        assertEquals("m2", downloads.get(0).getMediaID());
        assertEquals("1", downloads.get(0).getEpisodeNum());
        assertEquals("hd", downloads.get(0).getDefinitionCode());
        assertEquals(1024, downloads.get(0).getFileSize());

        List<FSBaseEntity.Site> sites = local.selectAllSubscriptions();
        assertEquals(1, sites.size());
        assertEquals("7", sites.get(0).getSubscribe_num());
        // A subscription moved from the old table can still be updated by its id.
        local.updateSubscription("s1", "new upload", "today");
        assertEquals("new upload", local.selectAllSubscriptions().get(0).getUpinfo());

        FSDbChannelEntity channel = new FSDbChannelEntity();
        channel.setChannel_code("c1");
        channel.setHTemplate("h5");
        local.saveChannel(channel);
        assertEquals("h5", local.getDbChannels(null).get(0).getHTemplate());

        assertTrue(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPGRADE_DATABASE));
        SQLiteDatabase db = openFile("obrilor.db");
        assertEquals(18, db.getVersion());
        // The old tables are gone and a table of the new schema exists; the old download table is
        // also gone from download.db.
        assertFalse(hasTable(db, "usersubscribe"));
        assertFalse(hasTable(db, "playhistoryinfos"));
        assertTrue(hasTable(db, "fs_download_aggregate_file"));
        db.close();
        oldDownload = openFile("download.db");
        assertFalse(hasTable(oldDownload, "download"));
        oldDownload.close();
    }

    @Test
    public void upgradeKeepsAVarietyDownloadWhoseTaskNameIsShortAndOneThatCannotBeCopied() {
        SQLiteDatabase old = openFile("obrilor.db");
        old.setVersion(14);
        old.close();
        SQLiteDatabase oldDownload = openFile("download.db");
        oldDownload.execSQL("create table download(media_mid text, media_name text, media_clarity text, hashId text,"
                + " media_taskname text, file_length integer, position integer, media_type text, path text, language text)");
        // For a variety row, the task name 'Ep 3' becomes the episode number.
        oldDownload.execSQL("insert into download values('m3', 'Show', 'tv', 'h3', 'Ep 3', 2048, 0, 'variety', '/y', 'cn')");
        // one without a task name gets no episode number, which fs_download refuses
        oldDownload.execSQL("insert into download values('m4', 'Show', 'tv', 'h4', '', 2048, 0, 'variety', '/z', 'cn')");
        oldDownload.close();
        FSPreference.getInstance().init(context);

        FSLocal local = FSLocal.getInstance();
        local.initi(context);

        List<FSDbDownloadEntity> downloads = local.getMediaDownloads();
        // Only m3 reaches the new downloads; m4 is left out.
        assertEquals(1, downloads.size());
        assertEquals("m3", downloads.get(0).getMediaID());
        assertEquals("Ep 3", downloads.get(0).getEpisodeNum());
        // the refused one is not lost with the old table
        oldDownload = openFile("download.db");
        // Here the old download table stays in download.db, still holding m4.
        Cursor rows = oldDownload.rawQuery("select media_mid from download where media_mid='m4'", null);
        assertEquals(1, rows.getCount());
        rows.close();
        oldDownload.close();
    }

    @Test
    public void refusedRowsAndMissingTablesRaiseFSDbExceptionWhichFSLocalSwallows() {
        FSLocal local = FSLocal.getInstance();
        local.initi(context);
        // FSDb.open returns a DAO by kind, cast to its class so insert and select are called
        // directly and their exceptions reach the test.
        FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
        try {
            // media_type and media_id may not be null
            historyDao.insert(new FSDbHistoryEntity());
            fail();
        } catch (FSDbException expected) {
        }

        SQLiteDatabase db = openFile("obrilor.db");
        // Dropping fs_favorite while the app still uses the database makes the select below fail.
        db.execSQL("drop table fs_favorite");
        db.close();
        FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
        try {
            favoriteDao.select();
            fail();
        } catch (FSDbException expected) {
        }
        // FSLocal catches the FSDbException: the add has no visible effect, hasMediaFavorite
        // returns false, getFavorites returns null rather than an empty list, and the update count
        // is 0.
        local.addMediaFavorite("m1", "Series");
        assertFalse(local.hasMediaFavorite("m1"));
        assertNull(local.getFavorites());
        assertEquals(0, local.getFavoriteNewUpdateNum());
    }
}
