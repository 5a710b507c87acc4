/*
 * Shows search suggestions for the current keyword. Creating the view sends one hint-word request
 * for mKeyWord, and a successful reply fills the list through a new SearchAdapter. Tapping a
 * suggestion stores it with SearchDefaultFragment.insertHistory, the same history the start page
 * shows, and then opens the result page through mChangeFragmentListener if the network is
 * available. Replies that arrive once isDestroy is set are dropped.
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
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSSearchHintWordEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.SearchAdapter;
import com.obrilor.video.util.FSDevice;

public class SearchPromptFragment extends SearchBaseFragment {
    private static final String TAG = SearchPromptFragment.class.getSimpleName();
    FragmentActivity mContext;
    View mRootView;
    ListView mListView;
    SearchAdapter mPromptAdapter;
    /**
     * A success builds a new adapter from the entity's keys and swaps it into the list, while a
     * null entity leaves the list as it was. Failures are ignored, so the list stays empty unless
     * an earlier reply filled it.
     */
    private FSHandler mPromptHandler = new FSHandler() {
        @Override
        public void onSuccess(FSHandler.SResp sresp) {
            if(!isDestroy){
                FSSearchHintWordEntity entity = (FSSearchHintWordEntity)sresp.getEntity();
                if(entity!=null)
                {
                    mPromptAdapter  = new SearchAdapter(mContext,entity.getKeys(),R.layout.search_prompt_item);
                    mListView.setAdapter(mPromptAdapter);
                }
            }
        }

        @Override
        public void onFailed(com.obrilor.video.das.FSHandler.EResp eresp) {
          
        }
    };
    /**
     * A null or empty keyword sends no request and leaves the list empty. The word goes out as
     * parameter "q". An exception thrown while starting the request is logged and swallowed,
     * leaving the page without suggestions.
     */
    private void SendPromptRequest(String q)
    {
        if(!TextUtils.isEmpty(q))
        {
            try {
                FSDas.getInstance().get(FSDasReq.PS_SEARCH_HINTWORD, FSHttpParams.newParams().put("q", q), mPromptHandler, true);
            } catch (Exception e) {
                FSLogcat.e(TAG, "when Get Prompt casuse exception : "+e.getMessage());
            }
            
        }
    }
    @Override
    public void onAttach(Activity activity) {
        mContext = getActivity();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView =  inflater.inflate(R.layout.search_prompt, null);
        initViews();
        // Sent after initViews, so mListView is set before any reply can use it.
        SendPromptRequest(mKeyWord);
        return mRootView;
    }
    private void initViews(){
        mListView = (ListView) mRootView.findViewById(R.id.search_prompt_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String content = (String) parent.getAdapter().getItem(position);
                // The tapped word is saved to history before the network check, so it is kept even
                // when the device is offline and no search follows.
                SearchDefaultFragment.insertHistory(content);

                boolean isnetless = FSDevice.Network.isAvailable(mContext);
                if (!isnetless) {
                    Toast.makeText(mContext, R.string.error_msg_network_notavailable,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The keyboard is closed only when the page is about to switch. When offline,
                    // it stays open behind the toast.
                    closeSoftInputMethod();
                    if (mChangeFragmentListener != null) {
                        mChangeFragmentListener.changeToSearchResultFragment(content);
                    }
                }
            }
            
        });
    }
    @Override
    public void onDestroy() {
        // Drops the handler, adapter and view references and hides both views, all before the base
        // class's onDestroy runs.
        if(mPromptHandler!=null)
            mPromptHandler = null;
        if(mPromptAdapter!=null)
            mPromptAdapter = null;
        if(mListView != null)
        {
            mListView.setVisibility(View.GONE);
            mListView = null;        
        }
        if(mRootView!=null)
        {
            mRootView.setVisibility(View.GONE);
            mRootView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
