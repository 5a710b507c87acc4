/*
 * Shows a channel's ranked media in a pull-to-refresh grid. It requests the list from the data
 * service with the channel id plus the entries of mParams, whose "rank" starts as "daily" and is
 * replaced when a navigation filter event arrives. The fragment is registered on the EventBus from
 * view creation until view destruction, and onActivityCreated reads the arguments, wires the views
 * and listeners, then sends the first request. Every response goes to one handler: on the first
 * success it builds the adapter, and later successes replace the shared list's contents in place.
 * mIsDestroy keeps responses that arrive after the view is gone from touching views.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaTopEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.adapter.ChannelMediaRankAdapter;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelMediaRankFragmentV2 extends Fragment implements FSErrorView.OnRetryClick
{
    private final static String TAG = "ChannelMediaRankFragmentV2";
    /**
     * Prefix of every action log line written by this fragment.
     */
    private final static String CHANNEL_TAG = "频道页";
    private PullToRefreshGridView mDisplayRankGridView ;
    private String mChannelId ;
    private String mChannelName;
    private String mChannelTabName;
    private String mTemplate;
    /**
     * The same list object is handed to the adapter, so later responses refill it in place. It
     * stays null until the first success, so a click before then throws inside the click handler's
     * try and is only logged.
     */
    private List<FSBaseEntity.Media> mMedias;
    private ChannelMediaRankAdapter mAdapter;
    private FSNoDataView mErrorLoadingView;
    /**
     * Set when the view is destroyed so that late network callbacks skip all view work.
     */
    private boolean mIsDestroy ;
    /**
     * Query parameters sent along with the channel id; requestData sends nothing while this map is
     * empty.
     */
    private HashMap<String,String> mParams = new HashMap<String,String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Paired with the unregister in onDestroyView, so filter events are only received while
        // the view exists.
        EventBus.getDefault().register(this);
        mIsDestroy = false;
        return inflater.inflate(R.layout.fragment_channel_media_rank_v2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the channel fields stay null and the request is sent with a null
        // channel value.
        if (null != this.getArguments())
        {
            mChannelId = this.getArguments().getString("channel id"); 
            mChannelName = this.getArguments().getString("channel name");
            mChannelTabName = this.getArguments().getString("channel_tab_name");
            mTemplate = this.getArguments().getString("channel template");
        }
            
        initView(this.getView());
        setViewListener();
        // Must be set before requestData, which skips the request while mParams is empty.
        mParams.put("rank", "daily");
        requestData();
    }
    
    @Override
    public void onDestroyView()
    {
        mIsDestroy = true;
        // Clearing the adapter makes the next success after the view is recreated take the build
        // branch and bind a new adapter to the new grid, instead of notifying the old one.
        mAdapter = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
    
    /**
     * EventBus calls this method on registered subscribers for each posted ChannelMessageEvent.
     * Only the navigation filter type is handled.
     */
    public void onEvent(ChannelMessageEvent event)
    {
        switch (event.getEventType())
        {
        case ChannelMessageEvent.NAVI_FILTER_CLICK:
            handleNaviFilterClick(event);
            break;
        default:
            break;
        }
        
    }
    
    private void initView(View view)
    {
        mDisplayRankGridView = (PullToRefreshGridView)view.findViewById(R.id.channel_media_rank_gridview);  
        mErrorLoadingView = (FSNoDataView)view.findViewById(R.id.common_no_data_view);
        // The progress indicator stays up until a response hides it or replaces it with an error.
        mErrorLoadingView.showProgress();
        setViewDimens(view);
    }
    
    private void setViewDimens(View view) {
    	// Grid spacing is only changed when the shared dimension settings ask for adjustment.
    	if (FSChannelDimens.IS_ADJUST) {
	        GridView gridView = (GridView)view.findViewById(R.id.gridview);
	        gridView.setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
    	}
    }
    
    private void setViewListener()
    {
        //重试
        mErrorLoadingView.setOnErrorRetry(this);
        //列表单击事件监听
        mDisplayRankGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                try
                {
                    // The click position is used directly as the index into the media list.
                    FSBaseEntity.Media media = mMedias.get(position);
                    FSLogger.getInstance()
    			        .logi(
    			                FSLogger.LT.ACTION,
    			                  CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName  + "->" 
    			       	        + media.getName() + "|" + media.getId());
                    // Only the media id is passed on to the detail screen; every other field is
                    // null or 0.
                    FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, null, null, null);
                    MediaInfoActivity.start(getActivity(), enterMediaEntity);
                }
                catch (Exception e)
                {
                    FSLogcat.e(TAG,"onItemClick：",e);
                }
            }
        });
        /**
         * 上拉、下拉监听
         */
        mDisplayRankGridView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<GridView>(){
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView)
            {
            	FSLogger.getInstance()
    			.logi(
    			FSLogger.LT.ACTION,
    			CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName + "->下拉刷新");
                // A pull refresh reuses the current mParams, so the selected rank is kept.
                requestData();//刷新当前请求
            }
        });
    }

    public void requestData()
    {
        if (mParams.size()!=0)
        {
            try 
            {
                // A failure to send the request is only logged here.
                FSDas.getInstance().get(FSDasReq.PM_MEDIA_TOP,
                        new FSHttpParams().put("channel", mChannelId).put(mParams),
                        mNetReqHandler);
            } 
            catch (FSDasException e) 
            {
                FSLogcat.e(TAG, String.format("getLoadingData->error:%s", e.getMessage()));
            }
        }
        
    }
    
    private FSHandler mNetReqHandler = new FSHandler()
    {
        @Override
        public void onSuccess(FSHandler.SResp sresp)
        {
            if (!mIsDestroy)
            {
                mDisplayRankGridView.onRefreshComplete();
                mErrorLoadingView.hide();
                
                FSMediaTopEntity entity = (FSMediaTopEntity)(sresp.getEntity());
                // A null media list is treated as empty, so the grid is cleared instead of
                // throwing.
                List<FSBaseEntity.Media> medias = entity.getMedias();
                if (medias == null)
                {
                    medias = new ArrayList<FSBaseEntity.Media>();
                }
                if (mAdapter == null)
                {
                    // The column count is fixed when the adapter is built: 5 by default, 4 for the
                    // CSTILL template. Both the grid and the adapter are given the same number.
                    int numColumns = 5;
                    if (mTemplate !=null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name))
                    {
                        numColumns = 4;                       
                    }
                    mMedias = medias;
                    GridView gv = mDisplayRankGridView.getRefreshableView();
                    gv.setNumColumns(numColumns);
                    mAdapter = new ChannelMediaRankAdapter(getActivity(), mMedias, numColumns, mTemplate);
                    mDisplayRankGridView.setAdapter(mAdapter);
                }
                else
                {
                    // Clearing and refilling the list the adapter already holds keeps its
                    // reference valid before it is notified.
                    mMedias.clear();
                    mMedias.addAll(medias);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailed(FSHandler.EResp eresp)
        {
            if (!mIsDestroy)
            {
                mDisplayRankGridView.onRefreshComplete();
                // Error code 100 selects error view 0; every other code selects error view 1.
                if (eresp.getErrCode() == 100)
                {
                    mErrorLoadingView.showError(0);
                }
                else
                {
                    mErrorLoadingView.showError(1);
                }
            }
        }
    };
    
    @Override
    public void retry(FSErrorView view)
    {
        // Retry shows progress again and repeats the request with the current parameters.
        mErrorLoadingView.showProgress();
        requestData();        
    }
    
    private void handleNaviFilterClick(ChannelMessageEvent event)
    {
        Bundle bundle = event.getEventData();
        ChannelKeyValue kv = (ChannelKeyValue)bundle.getSerializable("navi_filter_key_value");
        // Only the "rank" entry is replaced with the chosen filter's value, and the grid then
        // reloads with it.
        mParams.put("rank", kv.getValue());
        requestData();
    }
}
