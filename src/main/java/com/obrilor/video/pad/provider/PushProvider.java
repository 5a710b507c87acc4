/*
 * Exposes stored push records through one authority with two URI shapes, the collection pushinfos
 * and a single record pushinfos/<number>, and forwards each operation to FSLocal. For the
 * single-record shape the number becomes a message_id condition that is joined to any caller
 * selection, while the collection shape passes the selection unchanged. Every method throws
 * IllegalArgumentException for a URI that neither shape matches. Only an insert on the collection
 * URI notifies observers.
 */
package com.obrilor.video.pad.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.obrilor.video.local.FSLocal;

public class PushProvider extends ContentProvider {
    
    public PushProvider() {
    }
    
    /**
     * Unmatched URIs get NO_MATCH and fall into each switch's default branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int PUSHINFOS = 1;
    private static final int PUSHINFO = 2;
    
    static {
        MATCHER.addURI("com.obrilor.video.pad.provider.pushprovider", "pushinfos", PUSHINFOS);
        // # matches only a numeric segment, so .../pushinfos/abc is unknown and rejected.
        MATCHER.addURI("com.obrilor.video.pad.provider.pushprovider", "pushinfos/#", PUSHINFO);
    }
    
    @Override
    public boolean onCreate() {
        // No setup happens here; each operation reaches the store through FSLocal.getInstance()
        // when it runs.
        return false;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        long rowId = 0;
        
        switch (MATCHER.match(uri)) {
            case PUSHINFOS: {
                rowId = FSLocal.getInstance().insertPushRecord(values);
                // The returned URI is the collection URI plus the store's row id, e.g. row 7 gives
                // .../pushinfos/7. Observers of the collection URI are then told to re-query.
                ret = ContentUris.withAppendedId(uri, rowId);
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case PUSHINFO: {
                rowId = FSLocal.getInstance().insertPushRecord(values);
                String tmp = uri.toString();
                // Here the returned URI is built from the message_id value in values, not from the
                // row id or the number in the path. Inserting message_id "42" on .../pushinfos/5
                // returns .../pushinfos/42, and no change is notified.
                tmp = tmp.substring(0, tmp.lastIndexOf("/") + 1) + values.getAsString("message_id");
                ret = Uri.parse(tmp);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
            }
            
        }
        return ret;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        long id;
        String selectArg = null;
        
        switch (MATCHER.match(uri)) {
            case PUSHINFOS: {
                result = FSLocal.getInstance().deletePushRecord(selection, selectionArgs);
                break;
            }
            case PUSHINFO: {
                // The matcher has already checked that the last segment is digits, so parseId
                // yields the message_id used in the condition.
                id = ContentUris.parseId(uri);
                selectArg = "message_id=" + id;
                
                // A non-empty caller selection is ANDed in front, in parentheses, e.g. "read=0" on
                // .../pushinfos/42 becomes "(read=0) and message_id=42". With a null or empty
                // selection only the id condition is used.
                if (null != selection && !"".equals(selection)) {
                    selectArg = "(" + selection + ") and " + selectArg;
                }
                
                // selectionArgs only fill placeholders in the caller's selection, because the id
                // is written into the string as a literal.
                result = FSLocal.getInstance().deletePushRecord(selectArg, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
            }
        }
        
        return result;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        long id;
        String selectArg = null;
        
        switch (MATCHER.match(uri)) {
            case PUSHINFOS: {
                // Update and delete return the count from FSLocal and send no change notification,
                // unlike a collection insert.
                result = FSLocal.getInstance().updatePushRecord(values, selection, selectionArgs);
                break;
            }
            case PUSHINFO: {
                id = ContentUris.parseId(uri);
                selectArg = "message_id=" + id;
                if (null != selection && !"".equals(selection)) {
                    // Same combination as in delete: the caller's selection goes in parentheses
                    // and is ANDed with the id condition.
                    selectArg = "(" + selection + ") and " + selectArg;
                }
                
                result = FSLocal.getInstance().updatePushRecord(values, selectArg, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
            }
        }
        
        return result;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        String selectArg = null;
        long id = 0;
        
        switch (MATCHER.match(uri)) {
            case PUSHINFOS: {
                c = FSLocal.getInstance().queryPushRecord(projection, selection, selectionArgs, sortOrder);
                break;
            }
            case PUSHINFO: {
                id = ContentUris.parseId(uri);
                selectArg = "message_id=" + id;
                
                if (null != selection && !"".equals(selection)) {
                    selectArg = "(" + selection + ") and " + selectArg;
                }
                
                c = FSLocal.getInstance().queryPushRecord(projection, selectArg, selectionArgs, sortOrder);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
            }
        }
        
        return c;
    }
    
    @Override
    public String getType(Uri uri) {
        String result = null;
        switch (MATCHER.match(uri)) {
            case PUSHINFOS: {
                // The dir type answers for the collection URI and the item type for a single
                // record, both with the subtype pushinfos.
                result = "vnd.android.cursor.dir/pushinfos";
                break;
            }
            case PUSHINFO: {
                result = "vnd.android.cursor.item/pushinfos";
                break;
            }
            default: {
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
            }
        }
        
        return result;
    }
}
