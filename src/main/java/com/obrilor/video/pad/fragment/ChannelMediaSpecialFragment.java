/*
 * Shows a channel's topics in a pull-to-refresh grid and opens a topic's page when one is tapped.
 * After the activity is created, the grid and its adapter over topics are set up and the first
 * page is requested. addMedias appends each reply whose URL matches the last request. A failure
 * shows an error view on a first load with nothing cached, or a no-data notice for a user-scrolled
 * load. Pull-to-refresh starts again from page 1.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaTopicsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.ChannelSpecialActivity;
import com.obrilor.video.pad.adapter.ChannelMediaSpecialAdapter;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 专题模板
 */
public class ChannelMediaSpecialFragment extends ChannelTemplateBaseFragment {

	private final String TAG = "ChannelMediaSpecialFragment";

	/**
	 * Every topic shown, in reply order; the adapter is built over this list and the click handler
	 * indexes it by grid position.
	 */
	private List<FSBaseEntity.Topic> topics = new ArrayList<FSBaseEntity.Topic>();

	private PullToRefreshGridView mDisplayGridView;

	private ChannelMediaSpecialAdapter mAdapter;

	private String mTemplate;

	public static void register(){
		ChannelTemplateFactory.getInstance().registerTemplate("media_special", ChannelMediaSpecialFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_channel_media_special, container,
				false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
		initData();
		// setViewData runs last, after the listeners are attached and the first request has been
		// sent.
		setViewListener(PRESTRAIN_THRESHOLD_TOPICS);
		setViewData();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mDisplayGridView = (PullToRefreshGridView) view
				.findViewById(R.id.channel_media_special_gridview);

		mAbsListView = (GridView) view.findViewById(R.id.gridview);
		// The adapter is created here, before initData sends the first request, so addMedias can
		// notify it.
		mAdapter = new ChannelMediaSpecialAdapter(getActivity(), topics, TOPICS_POSTER_NUM);
		mDisplayGridView.setAdapter(mAdapter);
		setViewDimens(view);
	}

	private void setViewDimens(View view) {
        // When IS_ADJUST is false, the grid keeps the spacing and padding from its layout.
        if(FSChannelDimens.IS_ADJUST){
            GridView gridView = (GridView) view.findViewById(R.id.gridview);
            gridView.setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
            view.findViewById(R.id.channel_special_layout).setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
        }
	}

	@Override
	protected void initData() {
		super.initData();
		mChannelTabName = getArguments().getString("tabName");
		mTemplate = getArguments().getString("template");
		isFirstRequset = true;
		// The grid stays hidden until a first-request reply with an entity shows it in addMedias.
		setMediaDataViewVisible(false);
		firstPageRequset();
		getMediaData();
	}

	/**
	 * URL of the latest request; replies with another URL are dropped. It keeps its previous value
	 * when FSDas.get throws.
	 */
	private String url = "";

    /**
     * Set when a non-empty cache reply has been appended and never cleared here, so a failed
     * refresh does not replace topics already shown with the error view.
     */
    private boolean mIsHaseCatchData = false;

	@Override
	protected void getMediaData() {
		try {
			url = FSDas.getInstance().get(FSDasReq.PM_MEDIA_TOPICS, getFSHttpParams(), mChannelDasHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.obrilor.video.pad.fragment.ChannelTemplateBaseFragment#onFSHandlerSuccess(com.obrilor.video.das.FSHandler.SResp)
	 */
	@Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
            // The refresh indicator is closed for every reply, matched or not.
            onRefreshComplete(mDisplayGridView);
            if (!TextUtils.isEmpty(url) && url.equals(sresp.getUrl())) {
                addMedias(sresp);
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
        }
    }

	/* (non-Javadoc)
	 * @see com.obrilor.video.pad.fragment.ChannelTemplateBaseFragment#onFSHandlerFailed(com.obrilor.video.das.FSHandler.EResp)
	 */
    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            onRefreshComplete(mDisplayGridView);
            // Only a first load with nothing cached shows the error view: view 0 for code 100,
            // view 1 otherwise. A later failure with another code shows the no-data notice only if
            // the user scrolled to load it.
            if (isFirstRequset && !mIsHaseCatchData) {
                setMediaDataViewVisible(false);
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            } else if (eresp.getErrCode() != 100 && mIsScrolled) {
                sayNoData();
            }

            // Both flags are reset on every failure so that paging can be retried.
            mIsScrolled = false;
            mIsCanLoadMore = true;
        } catch (Exception e) {
            mIsCanLoadMore = true;
            FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
        }
    }

    private void addMedias(FSHandler.SResp sresp) {
        FSMediaTopicsEntity entity = (FSMediaTopicsEntity) sresp.getEntity();
        if (entity != null) {
        
            // Dropping the old topics and showing the grid needs a non-null entity, so a
            // first-load reply without one leaves the grid hidden.
            if (isFirstRequset) {
                topics.clear();
                removeNoDataView();
                setMediaDataViewVisible(true);
            }
            
            // An expired cache reply leaves paging as it is; every other reply moves to the next
            // page. This happens even when the page is empty.
            if(sresp.isExpired() && sresp.getType() == FSHandler.SResp.Type.CACHE) {
                // the page stays: the network answer for it follows and advances it
            } else {
                mPagination++;
            }
            
            List<FSBaseEntity.Topic> getList = entity.getTopics();
            // An empty reply leaves mIsCanLoadMore and the cache flag as they were.
            if (getList == null || getList.isEmpty()) {
                if (mIsScrolled) { //用户主动滚动才出现空的情况下
                    sayNoData();
                    mIsScrolled = false;
                }
            } else {
                topics.addAll(getList);
                mAdapter.notifyDataSetChanged();
                mIsCanLoadMore = true;

                if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
                    mIsHaseCatchData = true;
                }
            }
        }
    }

	private void setMediaDataViewVisible(boolean isVisible) {
		if (mDisplayGridView != null) {
			if (isVisible) {
				setViewShow(mDisplayGridView);
			} else {
				setViewHide(mDisplayGridView);
			}
		}
	}


	@Override
	public void setViewListener(int preLoad) {
	    super.setViewListener(preLoad);
		mDisplayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                try {
                    // A position outside topics makes get() throw; the catch logs it and nothing
                    // opens.
                    FSBaseEntity.Topic topic = topics.get(position);
                    
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" 
                            + mChannelName + "->"
                            + mChannelTabName + "->" 
                            + topic.getName() + "|" +topic.getId());

                    // The topic page receives the topic's id and name and this fragment's
                    // template.
                    ChannelSpecialActivity.start(getActivity(), topic.getId(), mTemplate, topic.getName());
                } catch (Exception e) {
                    FSLogcat.e(TAG, "onItemClick：", e);
                }
            }
            
        });

		mDisplayGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			    FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" 
		                            + mChannelName + "->"
		                            + mChannelTabName + "->下拉刷新");
				// Restarts paging at page 1 with the first-request flag set, so the reply replaces
				// the topics instead of appending to them.
				isFirstRequset = true;
				mPagination = 1;
				mParams.put("pg",String.valueOf(mPagination));
				getMediaData();
			}
		});
	}

	@Override
	protected void getRetryData() {
		// A retry sends the request again through getMediaData, which updates url.
		getMediaData();
	}

	@Override
	public void onDestroy() {
		// Only the adapter's data is released; topics itself is not cleared here.
		if (mAdapter != null) {
			mAdapter.releaseData();
		}
		super.onDestroy();
	}

}
