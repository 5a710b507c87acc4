/*
 * Shows a channel's recommended media as a paged list. Up to the first five items go into a header
 * view above the list, and the rest go into the list adapter. AutoScrollLoadingController drives
 * the paging: it calls getLoadingData to send a request for its current page number, then reports
 * back through loadingSuccess or loadingFailed. resetLoadingData starts a new load and is used for
 * the first load, pull to refresh and retry. analyzeData treats page "1" as a fresh start and
 * splits each page between mTopMedias and mBottomMedias. On view destruction mIsDestroy is set and
 * the controller is destroyed, so late responses leave the views alone.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaRecommendEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.adapter.ChannelMediaRecommendAdapter;
import com.obrilor.video.pad.utils.AutoScrollLoadingController;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.ChannelRecommendTopView;
import com.obrilor.video.pad.widget.FSNoDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelMediaRecommendFragmentV2 extends Fragment 
implements AutoScrollLoadingController.ScrollLoadingListener, FSErrorView.OnRetryClick,
           AdapterView.OnItemClickListener
{
    private static final String TAG = "ChannelMediaRecommendFragmentV2";
    private static final String CHANNEL_TAG = "频道页";
    
    private PullToRefreshListView mListView;
    private AutoScrollLoadingController mScrollController;
    private ChannelMediaRecommendAdapter mAdapter;
    private View mRecommendHeadLayout;
    /**
     * Header widget that renders mTopMedias and the channel name.
     */
    private ChannelRecommendTopView topView;
    private FSNoDataView mNoDataView;
    private String mChannelId;
    private String mChannelName;//频道名称
    private String mChannelTabName;//频道tab名称
    private String mTemplate;
    /**
     * Media shown in the header. analyzeData never lets this list grow past five items.
     */
    private List<FSBaseEntity.Media> mTopMedias = 
            new ArrayList<FSBaseEntity.Media>();
    /**
     * The same list object is given to the adapter, so it is changed in place and then notified.
     */
    private List<FSBaseEntity.Media> mBottomMedias =
            new ArrayList<FSBaseEntity.Media>();
    
    private boolean mIsDestroy = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_channel_media_recommend_v2, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Reset on each creation, so a recreated view accepts responses again.
        mIsDestroy = false;
        if (null != this.getArguments())
        {
        	mChannelTabName = this.getArguments().getString("channel_tab_name");
            mTemplate = this.getArguments().getString("channel template");
            mChannelName = this.getArguments().getString("channel name");
            mChannelId = this.getArguments().getString("channel id");
        }
        initView(this.getView());
        setViewListener();
        initData();
    }
    
    @Override
    public void onDestroyView()
    {
        mIsDestroy = true;
        if (mScrollController != null)
        {
            // The controller is only created in initData, so it may still be null here.
            mScrollController.destroy();
        }
        super.onDestroyView();
    }
    
    private void initView(View view)
    {
        mListView = (PullToRefreshListView)view.findViewById(R.id.recommend_listview);
        
        mRecommendHeadLayout = LayoutInflater.from(getActivity()).inflate(
                R.layout.channel_recommend_top_layout, null);
        // The header's root is sized with AbsListView.LayoutParams because it is added to the list
        // as a header row, at the fixed top view height.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, FSChannelDimens.CHANNEL_TOP_VIEW_HEIGHT);
        mRecommendHeadLayout.findViewById(R.id.channel_recommend_top).setLayoutParams(params);
        
        topView = new ChannelRecommendTopView(getActivity());
        topView.initView(mRecommendHeadLayout);

        // The header is added here, before initData sets the adapter; older Android ListView
        // versions require this order.
        mListView.getRefreshableView().addHeaderView(mRecommendHeadLayout);
        
        setViewDimens(view);
        // The retry callback is set here, before the first load begins in initData.
        mNoDataView = (FSNoDataView)getView().findViewById(R.id.common_no_data_view);
        mNoDataView.setOnErrorRetry(this);
    }
    
    private void setViewDimens(View view) {
    	if (FSChannelDimens.IS_ADJUST) {
            mRecommendHeadLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
    	}
    }
    
    private void initData()
    {
        mScrollController = new AutoScrollLoadingController(
                mListView.getRefreshableView(),
                this);
        // 6 columns by default, 4 for the CSTILL template.
        int column = 6;
        if (mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name))
        {
            column = 4;
        }
        mAdapter = new ChannelMediaRecommendAdapter(getActivity(),
                mBottomMedias, column, mTemplate);
        mListView.setAdapter(mAdapter);
        
        // Progress stays visible until the first response hides it or shows an error.
        mNoDataView.showProgress();
        mScrollController.resetLoadingData();
    }

    @Override
    public void getLoadingData(FSHandler netHandler)
    {
        try
        {
        	// An empty tab name drops its segment from the log path instead of logging an empty
        	// step.
        	String channelTabName = TextUtils.isEmpty(mChannelTabName) ? "" : mChannelTabName + "->";
            FSLogger.getInstance()
                    .logi(FSLogger.LT.ACTION,
                    	CHANNEL_TAG + "->" + mChannelName + "->" + channelTabName  + "翻页" + "|" + mScrollController.getPageNum());
            // The call returns the request URL, which is logged for debugging; the response goes
            // to the controller's handler.
            String url = FSDas.getInstance().get(FSDasReq.PM_MEDIA_RECOMMEND,
                    new FSHttpParams()
                            .put("fudid", FSUdid.getInstance().get())
                            .put("channel", mChannelId)
                            .put("pg", mScrollController.getPageNum()),
                    netHandler);
            // Logged only after the request has been sent without an exception.
            FSLogcat.d(TAG, String.format("getLoadingData->url:%s", url));
        }
        catch (FSDasException e)
        {
            FSLogcat.e(TAG, String.format("getLoadingData->error:%s", e.getMessage()));
        }
    }

    @Override
    public boolean loadingSuccess(FSHandler.SResp sresp)
    {
        if (mIsDestroy)
        {
            // After destruction the response is not parsed and the page counts as not loaded.
            return false;
        }
        else
        {
            mNoDataView.hide();
            mListView.onRefreshComplete();
            // The result tells the controller whether this page held any media.
            return analyzeData(sresp);
        }
    }

    @Override
    public void loadingFailed(FSHandler.EResp eresp)
    {
        if (!mIsDestroy)
        {
            FSLogcat.e(TAG, String.format("loadingFailed->error:%s", eresp.getErrMsg()));
            mListView.onRefreshComplete();
            // Every load failure shows error view 1, whatever the page.
            mNoDataView.showError(1);
        }
    }

    @Override
    public void retry(FSErrorView view)
    {
        // Retry restarts loading from the beginning through the controller.
        mScrollController.resetLoadingData();
    }
    
    private void setViewListener()
    {
    	// 频道推荐列表项点击事件
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull to refresh restarts loading the same way retry does.
                mScrollController.resetLoadingData();
            }
        });
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try
        {
            // The adapter's cells pass their item index as both position and id. A tap on a
            // header or between cells comes from the list itself, with a position that counts the
            // header rows and differs from its id, and is ignored.
            if (position == id && position < mBottomMedias.size())
            {
                FSBaseEntity.Media media = mBottomMedias.get(position);
            	FSLogger.getInstance()
    			.logi(
    					FSLogger.LT.ACTION,
                         CHANNEL_TAG + "->" + mChannelName + "->" + mChannelTabName  + "->" 
        					        + media.getName() + "|" + media.getId());
                // Only the media id is passed to the detail screen.
                FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(media.getId(), null, null, 0, null, null, null);
                MediaInfoActivity.start(getActivity(), enterMediaEntity);
            }
        }
        catch (Exception e)
        {
            FSLogcat.e(TAG, String.format("onItemClick->error:%s", e.getMessage()));
        }
		
	}
	
	/**
	 * Example with a first page of 12: the header takes items 0–4 and the list gets the other 7.
	 * With a first page of 3 and a second page of 4: the header takes 3, then 2 more from page two
	 * (min(4, 5−3)), and the list gets the last 2 (subList(2, 4)).
	 */
	private boolean analyzeData(FSHandler.SResp sresp)
    {
		boolean res = false;
        FSMediaRecommendEntity entity = (FSMediaRecommendEntity)sresp.getEntity();
        if (entity != null )
        {
            List<FSBaseEntity.Media> medias = entity.getMedias();
            if (medias != null && !medias.isEmpty())
            {
            	res = true;
            	int totalMediasSize = medias.size();
                //第一次请求到数据后需要将topMedias列表清空
                if (mScrollController.getPageNum().equals("1"))
                {
                    mTopMedias.clear();
                    mBottomMedias.clear();
                    // Called only after both lists are cleared, so the adapter is reset together
                    // with its data.
                    mAdapter.reSetData(0);
                }
                //当推荐到的影片数小于5时需要继续往下取并且要添加后面的列表中
                int topMediaSize = mTopMedias.size();
                if (topMediaSize < 5)
                {
                    mTopMedias.addAll(
                            medias.subList(0,Math.min(totalMediasSize, 5-topMediaSize)));
                    // The header is made visible once any top item exists and is refreshed with
                    // the current top list.
                    mRecommendHeadLayout.setVisibility(View.VISIBLE);
                    topView.setViewData(mTopMedias);
                    topView.setChannelName(mChannelName);
                    //有多余的返回数据
                    int newTopMediaSize = mTopMedias.size();
                    // Leftovers go to the list only after the header reaches five; a short page is
                    // kept entirely in the header.
                    if (newTopMediaSize >= 5 )
                    {
                        // The list part starts right after the items just moved to the header.
                        mBottomMedias.addAll(medias.subList(5-topMediaSize, totalMediasSize));
                    }
                }
                else
                {
                    // Once the header is full, every later page goes entirely to the list.
                    mBottomMedias.addAll(medias);
                }
                mAdapter.notifyDataSetChanged();
            }
            else
            {
                // An empty first page shows the error view; any empty page returns false.
                // A null entity returns false without changing any view.
                if (mScrollController.getPageNum().equals("1"))
                {
                    mNoDataView.showError(1);
                }
            }
        }
        // True only when the entity held a non-empty media list.
        return res;
    }

}
