/*
 * Builds the search start page, with a grid of hot words taken from the hosting activity's shared
 * list and a grid of past searches read from preferences. The history lives in one preference
 * string, joined with "'='" and split again on every read. insertHistory is static, so the prompt
 * page records searches in the same store. Tapping a word in either grid records it, checks the
 * network and asks mChangeFragmentListener to show the result page.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.SearchFragmentActivity;
import com.obrilor.video.pad.adapter.SearchHistoryAdapter;
import com.obrilor.video.pad.adapter.SearchHotWordAdapter;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchDefaultFragment extends SearchBaseFragment implements SearchFragmentActivity.ILoadHotWordListener,View.OnClickListener{
    private static final String TAG="SearchDefaultFragment";
    private LinearLayout mSearchDefaultView;
    private SearchHotWordAdapter mHotWordsAdapter;
    private GridView mSearchHotWordsGridView;
	private GridView mSearchHistoryGridView;
    private GridViewItemClickListener mGridViewItemClickListener=null;
    /**
     * Cap on stored history: with eight entries, insertHistory drops the one at index 7 before
     * adding the new word at the front.
     */
    private static final int HISTORY_MAX_COUNT = 8;
    /**
     * Hot-word lists of this size or longer are cut to their entries at indexes 1 through 8, and
     * shorter lists are shown whole.
     */
    private static int HOTWORD_MAX_COUNT = 9;
    private SearchHistoryAdapter mHistoryAdapter;
    private TextView mClearHistoryWord;
    private TextView mHotwordTitle;
    private TextView mHistoryTitle;
    FragmentActivity mContext;
    /**
     * List handed to the history adapter. It is cleared and refilled in place rather than
     * replaced, and it is cleared again when the user wipes the history.
     */
    private final List<String> mHistoryList = new LinkedList<String>();

    @Override
    public void onAttach(Activity activity) {
        mContext = getActivity();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
    {
        mSearchDefaultView = (LinearLayout) inflater.inflate(R.layout.search, null);
        initViews();
        if(SearchFragmentActivity.mHotWordList!= null && SearchFragmentActivity.mHotWordList.size()>0)
            showHotWordGrid(SearchFragmentActivity.mHotWordList);
        // History is read from preferences each time the view is made, so searches recorded while
        // another page was showing appear here.
        showHistoryGrid();
        return mSearchDefaultView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
 
    private void initViews() {
        mHotwordTitle = (TextView) mSearchDefaultView.findViewById(R.id.search_hot_text);
        mHotwordTitle.setOnClickListener(this);
        mClearHistoryWord =(TextView)mSearchDefaultView.findViewById(R.id.search_history_clear);
        mClearHistoryWord.setOnClickListener(this);
        mHistoryTitle = (TextView) mSearchDefaultView.findViewById(R.id.search_history_text);
        mSearchHotWordsGridView = (GridView) mSearchDefaultView.findViewById(R.id.search_hot_grid);
        mSearchHistoryGridView = (GridView) mSearchDefaultView.findViewById(R.id.search_history_list);
        mGridViewItemClickListener = new GridViewItemClickListener();
        mSearchHotWordsGridView.setOnItemClickListener(mGridViewItemClickListener);
        mSearchHistoryGridView.setOnItemClickListener(mGridViewItemClickListener);
        // Titles scale through setTextSize but never drop below 18 (both titles) or 16 (the clear
        // button), so a scaled value of 15.4 becomes 18.
        mHotwordTitle.setTextSize(Math.max(setTextSize(22), 18f));
        mHistoryTitle.setTextSize(Math.max(setTextSize(22), 18f));
        mClearHistoryWord.setTextSize(Math.max(setTextSize(20), 16f));
    }
    @Override
    public void onClick(View v)
    {
        // Every click on this page hides the keyboard first, including a click on the hot-word
        // title, which has no case of its own.
        closeSoftInputMethod();
        switch(v.getId())
        {
            case R.id.search_history_clear:
                // Empties the in-memory list and tells the adapter to redraw, then wipes the
                // stored string. The grid's visibility is left as it was.
                mHistoryList.clear();
                if(mHistoryAdapter!=null)
                    mHistoryAdapter.notifyDataSetChanged();
                deleteHistory();
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        
        if(mContext!=null)
            mContext = null;
        if(mHotWordsAdapter!=null)
            mHotWordsAdapter =null;
        if(mHistoryAdapter!=null)
            mHistoryAdapter =null;
        if(mGridViewItemClickListener!=null)
            mGridViewItemClickListener = null;
        if(mSearchDefaultView!=null){
            mSearchDefaultView.removeAllViews() ;
            mSearchDefaultView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * One listener serves both grids: the clicked item's text becomes the keyword and is searched.
     * Clicks from any other AdapterView do nothing.
     */
    private class GridViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (parent.getId()) {
            case R.id.search_hot_grid:
            case R.id.search_history_list:               
                closeSoftInputMethod();
                String content = (String) parent.getAdapter().getItem(position);
                // The keyword is set here and again in showSearchResultFragment, so it changes
                // even when a blank word is refused.
                setKeyWord(content);
                showSearchResultFragment(content);
                break;
            default:
                break;
            }
        }
    
    }
    
    /**
     * Hides the grid for a null or empty list. Nine or more words become a copy of the entries at
     * indexes 1 to 8, so twelve words give eight and nine words also give eight. A list of eight
     * is shown whole. Each call sets a new adapter.
     */
    private void showHotWordGrid(ArrayList<String> nameList) {
        if ((nameList == null) || (nameList.size() <= 0)) {
            mSearchHotWordsGridView.setVisibility(View.GONE);
        } else {
            mSearchHotWordsGridView.setVisibility(View.VISIBLE);
            List<String> templist = nameList;
            if (nameList.size() >= HOTWORD_MAX_COUNT) {
                templist = new ArrayList<String>(nameList.subList(1, HOTWORD_MAX_COUNT));
            }
            mHotWordsAdapter = new SearchHotWordAdapter(mContext, templist);
            mSearchHotWordsGridView.setAdapter(mHotWordsAdapter);
        }
    }
    private void showHistoryGrid()
    {
        List<String> list = getHistoryList();
        if((list==null)||(list.size()<=0))
        {
            mSearchHistoryGridView.setVisibility(View.GONE);
        }else{
            mSearchHistoryGridView.setVisibility(View.VISIBLE);
            mHistoryList.clear();
            mHistoryList.addAll(list);
            mHistoryAdapter = new SearchHistoryAdapter(mContext, mHistoryList);
            mSearchHistoryGridView.setAdapter(mHistoryAdapter);
        }
    }
    /**
     * Moves content to the front of the stored history, removing any earlier copy first. With
     * eight entries stored and a new word, index 7 is dropped, so eight remain. Null or empty
     * content is ignored, and content is stored untrimmed.
     */
    public static void insertHistory(String content) {
        if(TextUtils.isEmpty(content))
            return;
        ArrayList<String> list= getHistoryList();
        if(list!=null)
        {
            if(list.contains(content))
                list.remove(content);
            if(list.size()>=HISTORY_MAX_COUNT)
                list.remove(HISTORY_MAX_COUNT-1);
            list.add(0,content);
            putHistoryList(list);
        }        
    }
    
    private static void putHistoryList(ArrayList<String> array) {
        String[] stringlist = array.toArray(new String[array.size()]);
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_SEARCH_HISTORY,TextUtils.join("'='", stringlist));
    }
    
    /**
     * Splits the stored string on "'='" into a new mutable list, which insertHistory then edits.
     * TextUtils.split gives an empty array for empty text, so a wiped history reads back as no
     * entries.
     */
    private static ArrayList<String> getHistoryList() 
    {
        String[] list = TextUtils.split(FSPreference.getInstance().getString(FSPreference.PrefID.PREF_SEARCH_HISTORY), "'='");
        return new ArrayList<String>(Arrays.asList(list));
    }
    private void deleteHistory() {
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_SEARCH_HISTORY,"");
    }
    /**
     * Returns size times windowHeightRatio divided by windowScaledDensity, and sets nothing
     * itself.
     */
    private float setTextSize(int size) {
        return (size*FSMediaConstant.windowHeightRatio/FSMediaConstant.windowScaledDensity);
    }
    /**
     * Null or blank input shows a toast and stops. Otherwise the word is saved to history before
     * the network check, so an offline tap is still remembered. The page switches only when the
     * network is up and a listener is set.
     */
    private void showSearchResultFragment(String content) {
        if ((content == null) || TextUtils.isEmpty(content.trim())) {
            Toast.makeText(mContext, R.string.search_text, Toast.LENGTH_SHORT).show();
        }else{
            insertHistory(content);
            setKeyWord(content);
            boolean isnetless = FSDevice.Network.isAvailable(mContext);
            if (!isnetless) {
                Toast.makeText(mContext, R.string.error_msg_network_notavailable,
                        Toast.LENGTH_LONG).show();
            } else {
                if (mChangeFragmentListener != null) {
                    mChangeFragmentListener.changeToSearchResultFragment(content);
                }
            }
        }
    }
	
	@Override
    public void loadHotWordSuccess(FSHandler.SResp sresp) {
        // Reads the activity's shared list rather than the response. The words can arrive after a
        // search has replaced (destroyed) this page, or before its view is made: they are then
        // shown by the next start page, or by this page's onCreateView.
        if (!isDestroy && mSearchHotWordsGridView != null) {
            showHotWordGrid(SearchFragmentActivity.mHotWordList);
        }
    }
	@Override
    public void loadWordFailed(com.obrilor.video.das.FSHandler.EResp eresp) {
        // A failed hot-word load is only logged, and the grid keeps whatever it showed before.
        FSLogcat.d(TAG, "loadWordFailed error code:" + eresp.getErrCode());
    }

}
