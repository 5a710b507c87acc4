/*
 * Extends the platform's recent-suggestions helper with a reader. The constructor derives the
 * suggestions table URI from the authority, and readHistoryAsList queries that table through the
 * content resolver, newest entries first, and collects each row's query text.
 */
package com.obrilor.video.pad.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads back the recent searches that SearchRecentSuggestions stores in a provider, newest first.
 */
public class SearchHistory extends SearchRecentSuggestions {

    private final Context mContext;
    private final Uri mSuggestionsUri;

    public SearchHistory(Context context, String authority, int mode) {
        super(context, authority, mode);
        mContext = context;
        // Built from the same authority the parent writes to, so rows saved through
        // saveRecentQuery are the ones read back here.
        mSuggestionsUri = Uri.parse("content://" + authority + "/suggestions");
    }

    /**
     * Null when the store can't be read.
     */
    public List<String> readHistoryAsList() {
        // The one-line projection and its query index are both inherited from
        // SearchRecentSuggestions, so the index always matches the projection.
        Cursor cursor = mContext.getContentResolver().query(mSuggestionsUri,
                QUERIES_PROJECTION_1LINE, null, null, "date DESC");
        if (cursor == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        // The cursor is closed even if reading a row throws; an empty store gives an empty list,
        // not null.
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(QUERIES_PROJECTION_QUERY_INDEX));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
