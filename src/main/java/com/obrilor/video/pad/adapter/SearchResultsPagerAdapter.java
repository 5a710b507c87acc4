/*
 * Supplies the two pages of the search results pager: position 0 holds media results and position
 * 1 holds video results. Each fragment is created lazily on first request, kept in a field and
 * returned again on every later request. A new fragment gets the current query in its arguments
 * under "query". setQuery stores the new query and pushes it to both fragments, creating any that
 * do not yet exist. A position outside 0 and 1 is logged and yields null.
 */
package com.obrilor.video.pad.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.fragment.SearchResultsBaseFragment;
import com.obrilor.video.pad.fragment.SearchResultsMediaFragment;
import com.obrilor.video.pad.fragment.SearchResultsVideoFragment;

public class SearchResultsPagerAdapter extends FragmentPagerAdapter {
	
    private static final String TAG = "SearchResultsMediaFragment";

    /**
     * getCount always reports exactly these two pages, which matches the two cases handled in
     * getItem.
     */
    private static final int NUM = 2;
    
    private SearchResultsBaseFragment mediaFragment = null;
    
    private SearchResultsBaseFragment videoFragment = null;
    
    private String mQuery;

    public SearchResultsPagerAdapter(FragmentManager fm, String query) {
        super(fm);
        mQuery = query;
    }
    
    public void setQuery(String query) {
    	// mQuery is updated first, so a fragment created by the getters below receives the new
    	// query in its arguments as well as through setQuery.
    	mQuery = query;
    	
    	getSearchResultsMediaFragmentInstance().setQuery(mQuery);
    	getSearchResultsVideoFragmentInstance().setQuery(mQuery);
    }

    @Override
    public int getCount() {
        return NUM;
    }

    @Override
    public Fragment getItem(int positon) {
        Fragment fragment;
        
        switch (positon) {
        case 0:
        	fragment = getSearchResultsMediaFragmentInstance();
        	break;
        	
        case 1:
        	fragment = getSearchResultsVideoFragmentInstance();
        	break;
        	
    	default :
    		FSLogcat.e(TAG, "Index of fragment is out of bound!");
    		fragment = null;
        }
        
        return fragment;
    }
    
    private SearchResultsBaseFragment getSearchResultsMediaFragmentInstance () {
    	// Only the first call constructs the fragment. Later calls, including those from setQuery,
    	// return the same instance.
    	if(mediaFragment == null) {
    		FSLogcat.v(TAG, "new SearchResultsMediaFragment()");
    		mediaFragment = new SearchResultsMediaFragment();
    		passQueryStringViaArguments(mediaFragment);
    	}
    	return mediaFragment;
    }
    
    private SearchResultsBaseFragment getSearchResultsVideoFragmentInstance () {
    	if(videoFragment == null) {
    		FSLogcat.v(TAG, "new SearchResultsVideoFragment()");
    		videoFragment = new SearchResultsVideoFragment();
    		passQueryStringViaArguments(videoFragment);
    	}
    	return videoFragment;
    }
    
    private void passQueryStringViaArguments(Fragment fragment) {
    	// Arguments are set only right after construction, so later query changes reach the
    	// fragment only through setQuery.
    	Bundle data = new Bundle();
    	data.putString("query", mQuery);
    	fragment.setArguments(data);
    }
}
