package com.obrilor.video.pad.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent searches of the old search screens, kept by the platform's recent-suggestions store
 * (one line per query).
 */
public class SearchHistoryProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.obrilor.video.pad.provider.SearchHistoryProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SearchHistoryProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
