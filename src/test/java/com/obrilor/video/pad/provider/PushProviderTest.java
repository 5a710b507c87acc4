/*
 * Drives the content provider at the pushinfos address through the application's ContentResolver
 * under Robolectric, using both the collection address and single-message addresses whose last
 * segment is a message_id. setUp initialises FSLocal with the application before any resolver
 * call. The tests check that inserts answer with the row's address, and that query, update and
 * delete on a message address reach only that message. The last test checks this also holds when
 * the selection contains an OR.
 */
package com.obrilor.video.pad.provider;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obrilor.video.local.FSLocal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Push messages already received, inserted and queried through PushProvider (the manifest's
 * provider) into the local store's fs_push_history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushProviderTest {
    /**
     * Collection address; the tests append a message id with withAppendedPath to address one
     * message.
     */
    private static final Uri PUSHINFOS = Uri.parse("content://com.obrilor.video.pad.provider.pushprovider/pushinfos");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        FSLocal.getInstance().initi(RuntimeEnvironment.getApplication());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Values for one push row, keyed by the column names message_id and push_time.
     */
    private static ContentValues push(long messageId, long time) {
        ContentValues values = new ContentValues();
        values.put("message_id", messageId);
        values.put("push_time", time);
        return values;
    }

    /**
     * Counts the rows the provider returns for uri and selection, closing the cursor in finally
     * even if getCount throws.
     */
    private int count(Uri uri, String selection) {
        Cursor c = resolver.query(uri, null, selection, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void aPushInsertedIsFoundByItsMessageId() {
        Uri row = resolver.insert(PUSHINFOS, push(42, 1000));
        // An insert on the collection answers the collection address plus the new row's last
        // segment.
        assertEquals(PUSHINFOS.toString() + "/" + row.getLastPathSegment(), row.toString());
        // inserting on a message's own address answers that address
        assertEquals(PUSHINFOS + "/43", resolver.insert(Uri.withAppendedPath(PUSHINFOS, "43"), push(43, 2000)).toString());

        // Columns come back in projection order, so index 0 is message_id and index 1 is
        // push_time.
        Cursor c = resolver.query(Uri.withAppendedPath(PUSHINFOS, "43"), new String[]{"message_id", "push_time"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(43, c.getLong(0));
            assertEquals(2000, c.getLong(1));
        } finally {
            c.close();
        }
        // Both inserts, 42 and 43, are in the table.
        assertEquals(2, count(PUSHINFOS, null));
        assertEquals("vnd.android.cursor.item/pushinfos", resolver.getType(Uri.withAppendedPath(PUSHINFOS, "42")));
    }

    @Test
    public void aSelectionOnAMessageAddressNarrowsTheMessage() {
        resolver.insert(PUSHINFOS, push(42, 1000));
        resolver.insert(PUSHINFOS, push(43, 2000));
        Uri message42 = Uri.withAppendedPath(PUSHINFOS, "42");

        // Message 42 has push_time 1000, so push_time>1500 finds nothing on its address, though
        // message 43 at 2000 would match on the collection.
        assertEquals(0, count(message42, "push_time>1500"));
        ContentValues later = new ContentValues();
        later.put("push_time", 3000);
        // With no selection the update changes only message 42, now at 3000, which then passes
        // push_time>1500.
        assertEquals(1, resolver.update(message42, later, null, null));
        assertEquals(1, count(message42, "push_time>1500"));

        // Message 43 is at 2000 and fails push_time>2500, so nothing goes; message 42 at 3000
        // passes and is deleted, leaving only 43.
        assertEquals(0, resolver.delete(Uri.withAppendedPath(PUSHINFOS, "43"), "push_time>2500", null));
        assertEquals(1, resolver.delete(message42, "push_time>2500", null));
        assertEquals(1, count(PUSHINFOS, null));
    }

    @Test
    public void aSelectionWithAnOrOnAMessageAddressStaysWithinTheMessage() {
        resolver.insert(PUSHINFOS, push(42, 1000));
        resolver.insert(PUSHINFOS, push(43, 2000));
        Uri message42 = Uri.withAppendedPath(PUSHINFOS, "42");

        // On the collection this OR matches both rows; on 42's address only one row counts, so the
        // message condition must hold for the whole OR, not just one side of it.
        assertEquals(1, count(message42, "push_time=2000 or push_time=1000"));
        ContentValues later = new ContentValues();
        later.put("push_time", 3000);
        assertEquals(1, resolver.update(message42, later, "push_time=2000 or push_time=1000", null));
        // Message 43 still has 2000, so the update on 42's address left it alone.
        assertEquals(1, count(PUSHINFOS, "push_time=2000"));
        // Removes 42, now at 3000; message 43 at 2000 stays even though push_time=2000 is in the
        // selection.
        assertEquals(1, resolver.delete(message42, "push_time=2000 or push_time=3000", null));
        assertEquals(1, count(Uri.withAppendedPath(PUSHINFOS, "43"), null));
    }
}
