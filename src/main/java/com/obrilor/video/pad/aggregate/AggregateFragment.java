/*
 * Shows an aggregated channel home page: a pull-to-refresh list of content blocks whose first
 * header is an auto-scrolling focus carousel. When the activity is created it reads the nav id,
 * builds the views and attaches listeners, then either parses an album entity passed in the
 * arguments or requests the channel homepage. The mRequestComplete flag lets only one request run
 * at a time; the success and failure callbacks set it back and end the refresh animation.
 * parseEntity sends the "focus" block to the carousel and the remaining blocks to the list
 * adapter, while carousel clicks open media details and block navigation goes to the attached
 * parent fragment.
 */
package com.obrilor.video.pad.aggregate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSBaseAdapter.OnItemLoadingView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler.EResp;
import com.obrilor.video.das.FSHandler.SResp;
import com.obrilor.video.entity.FSBaseEntity.Block;
import com.obrilor.video.entity.FSBaseEntity.Content;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.FSHomeChannelAdapter;
import com.obrilor.video.pad.adapter.FSHomeChannelAdapter.NavigateCallback;
import com.obrilor.video.pad.adapter.MainHomeFocusAdapter;
import com.obrilor.video.pad.fragment.ChannelTemplateBaseFragment;
import com.obrilor.video.pad.fragment.ChannelTemplateFactory;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSLeftCycleView;
import com.obrilor.video.pad.widget.FSLeftCycleView.OnCycleItemSelectedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AggregateFragment extends ChannelTemplateBaseFragment implements OnItemClickListener, OnCycleItemSelectedListener<Content>, OnRefreshListener<ListView>, NavigateCallback {

	public static final String CLASS_ACTION = "聚合首页";
	public static final String TAG = "AggregateFragment";
    
	private PullToRefreshListView mListView;
	private FSLeftCycleView<Content> mFocusCycleView;
	private FSHomeChannelAdapter mAdapter;
	private LayoutInflater mInflater;
	private AggregateMainFragment mParent; 
	private String mNavId;
	/**
	 * 是否已销毁
	 */
	private boolean mIsDestroy = false;
    /**
     * 标示请求是否完成
     */
    private boolean mRequestComplete = true;

	/**
	 * Maps the "aggregate_recommend" template key to this class in the shared channel template
	 * factory.
	 */
	public static void register(){
		ChannelTemplateFactory.getInstance().registerTemplate("aggregate_recommend", AggregateFragment.class);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Kept so initView can inflate the carousel header later.
    	mInflater = inflater;
        return inflater.inflate(R.layout.fragment_aggregate_channel_home, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: mNavId must be set before setData may request with it, and setListener
        // needs the views that initView creates.
        getExtraParam();
        initView();
        setListener();
        setData();
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mFocusCycleView != null && mListView != null){
			mFocusCycleView.onDestroy();
			mFocusCycleView = null;
		}
		if(mListView != null){
			// Gives the list an adapter holding no blocks before the list reference is dropped, so
			// it no longer points at the old adapter.
			mListView.setAdapter(new FSHomeChannelAdapter(null, getActivity(), this));
			mListView = null;
		}
		if(mAdapter != null){
			mAdapter = null;
		}
		// Checked by both response callbacks, so a response that arrives after this point does not
		// touch mListView, which is now null.
		mIsDestroy = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mFocusCycleView != null){
			// The carousel auto-scrolls only while the fragment is resumed.
			mFocusCycleView.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mFocusCycleView != null){
			mFocusCycleView.startAutoScroll();
		}
	}
    
    private void getExtraParam() {
		Bundle bundle  = getArguments();
		if(bundle != null){
			// Stays null when there are no arguments, and is then sent as the nav_id parameter.
			mNavId = bundle.getString("nav_id");
		}
	}

	private void initView(){
    	super.initView(getView());
    	mListView = (PullToRefreshListView) getView().findViewById(R.id.setction_list_view);
    	mListView.setMode(Mode.PULL_FROM_START);
    	mFocusCycleView = (FSLeftCycleView<Content>)mInflater.inflate(R.layout.home_focus, null);    	
    	// The carousel is inflated without a parent and added as a list header, so it scrolls with
    	// the blocks. On older ListView versions the header has to be added before setAdapter,
    	// which parseEntity calls later.
    	mListView.getRefreshableView().addHeaderView(mFocusCycleView);
    }
    
    private void setListener(){
    	mListView.setOnRefreshListener(this);
    	mFocusCycleView.setOnItemClickListener(this);
    	mFocusCycleView.setOnItemSelectedListener(this);
    }

    private void setData(){
    	FSMediaAlbumEntity entity = (FSMediaAlbumEntity) getArguments().getSerializable("aggregate album entity");
    	// An entity passed in by the caller skips the network request entirely.
    	if(entity == null){
    		requestData(false);
    	}
    	else
    		parseEntity(entity);
    }
    
    /**
	 * 发送请求
	 */
    private void requestData(boolean isSilent) {
        // A call made while another request is still pending returns at once. The flag is set back
        // by the success callback, the failure callback or the synchronous exception below.
        if (mRequestComplete) {
            mRequestComplete = false;
            // Silent requests (pull-to-refresh and retry) keep the current content; otherwise the
            // progress view replaces it.
            if (isSilent) {
                setViewHide(mFSNoDataView);
            } else {
                setViewShow(mFSNoDataView);
                showProgressView();
                hideErrorView();
            }
        } else {
            return;
        }
        try {
        	String url = FSDas.getInstance().get(FSDasReq.PO_CHANNEL_HOMEPAGE_V5, 
        			FSHttpParams.newParams().put("nav_id", mNavId), mChannelDasHandler, true);
        	FSLogcat.i(TAG, "request channle home url:"+url);
         } catch (FSDasException e) {
        	 FSLogcat.e(TAG, e.getMessage());
        	 // Setting the flag back here lets a later refresh or retry send the request again.
        	 mRequestComplete = true;
        	 showErrorView(1);
        	 mListView.onRefreshComplete();
         }
    }

	    @SuppressWarnings("unchecked")
		private void parseEntity(FSMediaAlbumEntity entity) {
		ArrayList<Block> blocks = entity.getBlocks();
		List<Content> focus_content = null;
		// Takes out only the first block whose template is "focus" and stops at once, so the index
		// shift from remove does no harm. For blocks [focus, A, B], the carousel gets the focus
		// contents and the adapter gets [A, B]. This changes the entity's own list.
		for(int i = 0; i < blocks.size(); i++){
			Block b = blocks.get(i);
			if(b.getTemplate().equals("focus")){
				focus_content = b.getContents();
				blocks.remove(i);
				break;
			}
		}
		// A missing or empty focus block hides the carousel header.
		if(focus_content != null && focus_content.size()!=0){
			mFocusCycleView.setViewShow(true);
			mFocusCycleView.init(focus_content, new OnItemLoadingView<Content>(){
	            @Override
	            public View getView(View convertView, Content t) {
	            	try {
	            		return MainHomeFocusAdapter.getInstance(getActivity(), mFocusCycleView).getView(convertView, t, "focuse");
	            	} catch (Exception e) {
	            		FSLogcat.e(TAG, e.getMessage());
	            		// A blank view stands in for an item that fails to build, so one bad item
	            		// does not break the carousel.
	            		return new View(getActivity());
	            	}
	            }}, true);
		}
		else{
			mFocusCycleView.setViewShow(false);
		}
		// A new adapter is built on every parse and replaces whatever the list showed before.
		mAdapter = new FSHomeChannelAdapter(blocks, getActivity(), this);
		mListView.setAdapter(mAdapter);
	}

    @Override
    public void onItemSelected(TextView title, TextView updata, TextView aword, Content t) {
    	try {
    		// Each label is hidden when its field is empty and shown with the text otherwise.
    		updateTextView(t.getName(), title);
    		updateTextView(t.getAword(), aword);
    		updateTextView(t.getUpdate(), updata);
    	} catch (Exception e) {
    	   	FSLogcat.e(TAG, e.getMessage());
       	}
    }
    
    private void updateTextView(String string, TextView textView) {
		if(textView != null){
			if(TextUtils.isEmpty(string)){
				textView.setVisibility(View.GONE);
			}
			else{
				textView.setVisibility(View.VISIBLE);
				textView.setText(string);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The item comes from the carousel's own adapter, so the cast to Content holds only for
    	// clicks from the carousel.
    	Content content = (Content) parent.getAdapter().getItem(position);
		try {
			FSLogger.getInstance().logi(LT.ACTION, "聚合首页->焦点图->"+content.getName()+"|"+content.getMid());
			FSOpen.OpenMediaInfo.getIntance().open(getActivity(), content.getTemplate(), content.getMid(), content.getUrl(), content.getName(), null, null);
		} catch (Exception e) {
		   	FSLogcat.e(TAG, "FSLeftCycleView ：onItemClick", e);
	    }
	}
	
    @Override
	protected void getRetryData() {
    	// Retry runs silently, like pull-to-refresh.
    	requestData(true);
	}
   	
	@Override
	protected void getMediaData() {}

	@Override
	protected void onFSHandlerSuccess(SResp sresp) {
        if (!mIsDestroy) {
        	mRequestComplete = true;
            setViewHide(mFSNoDataView);
            mListView.onRefreshComplete();
            FSMediaAlbumEntity info = (FSMediaAlbumEntity) sresp.getEntity();
            // A response with no blocks leaves the content already shown in place.
            if (info != null && info.getBlocks() != null && info.getBlocks().size() != 0) {	
            	parseEntity(info);
            }
        }
	}

	@Override
	protected void onFSHandlerFailed(EResp eresp) {
		FSLogcat.e(TAG, eresp.getErrMsg());
		if (!mIsDestroy) {
        	mRequestComplete = true;
            // Error code 100 selects error view 0; any other code selects view 1.
            if (eresp.getErrCode() == 100) {
                showErrorView(0);
            } else {
                showErrorView(1);
            }
            mListView.onRefreshComplete();
        }
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// If a request is already pending, this call returns without sending one, and that
		// request's callback ends the refresh animation.
		requestData(true);
	}

	@Override
	public void navigate(String channelId) {
		// Navigation is ignored until onAttachInterface has supplied a parent.
		if(mParent != null){
			mParent.changeChannel(channelId);
		}
	}

	@Override
	public void onAttachInterface(Object object) {
		// Throws ClassCastException if the object passed in is not an AggregateMainFragment.
		mParent = (AggregateMainFragment) object;
	}
}
