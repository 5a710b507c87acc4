/*
 * Hosts the pad channel page as three child containers, a left navigation list, a top bar and a
 * main content area, all filled through the child fragment manager. When first visible it shows a
 * progress view and adds a ChannelListFragmentV2, then reacts to ChannelMessageEvents posted on
 * the default EventBus. A channel click stores the current channel and shows its template fragment
 * in the top bar, or in the main area for the personal template. Tab, filter and live-tab events
 * then replace the main area with fragments built for that channel, and request events switch the
 * shared no-data view between progress, error and hidden.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.ui.SubChannelNaviCreater;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSNoDataView;

import de.greenrobot.event.EventBus;

public class ChannelFragmentV2 extends Fragment implements FSErrorView.OnRetryClick {

	/**
	 * Prefix of the action log lines written when a tab is chosen.
	 */
	private static final String CHANNEL_TAG="频道页";
	//导航条
	private ChannelListFragmentV2 mNaviChannel;
	//当前频道
	private FSChannelsEntity.Channel  mCurrentChannel;
	//失败页面
	private FSNoDataView mNoDataView;
    //顶部content区域
    private FrameLayout mTopBar;

	//判断是fragment否被摧毁
	private boolean mIsDestroy = false;

	public ChannelFragmentV2() {
		// Required empty public constructor
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so onEvent is called only while a
		// view exists; mIsDestroy is reset for the new view.
		EventBus.getDefault().register(this);
		mIsDestroy = false;
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_channel_fragment_v2, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // The no-data view and top bar are looked up here, once the view exists, and kept for the
        // event handlers.
        mNoDataView = (FSNoDataView)getView().findViewById(R.id.common_no_data_view);
        mNoDataView.setOnErrorRetry(this);
        mTopBar = (FrameLayout)getView().findViewById(R.id.top_navi_bar);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//请求网络数据，展示view
		if (getView() != null && isVisibleToUser) {
            if(mNaviChannel == null)
            {
                // The progress stays until a NAVI_SUB_REQ_SUCCESS event hides it or a failure
                // event replaces it with an error.
                mNoDataView.showProgress();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                mNaviChannel = new ChannelListFragmentV2();
                ft.replace(R.id.left_navi_bar, mNaviChannel);
                ft.commitAllowingStateLoss();
            }
		}
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		// Until a new view is created, onEvent ignores every event. mNaviChannel is cleared so a new view gets a
		// new navigation fragment.
		mIsDestroy = true;
		mNaviChannel = null;
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

    @Override
    public void retry(FSErrorView view) {
    }

    /**
	 * 频道Frament友消息的处理.
	 */
	 public void onEvent(ChannelMessageEvent event) {
		 //已被摧毁时不再处理消息
		 if(mIsDestroy) return;

		 // greenrobot EventBus calls this method by its onEvent name; each event type goes to its
		 // own handler and unknown types are ignored.
		 int eventType = event.getEventType();
		 switch (eventType) {
		 case ChannelMessageEvent.REQUEST_CHANNEL_FAILED:
			 handleReqChannelFailed(event);
			 break;
		 case ChannelMessageEvent.REQUEST_CHANNEL_SUCCESS:
			 handleReqChannelSuccess(event);
			 break;
		 case ChannelMessageEvent.CHANNEL_ITEM_CLICK:
			 handleChangeChannel(event);
			 break;
		 case ChannelMessageEvent.NAVI_TAB_CLICK:
			 handleNaviChannelChange(event);
			 break;			 
		 case ChannelMessageEvent.NAVI_VIDEO_TAB_CLICK:
			 handleNaviVideoTabClick(event);
			 break;
		 case ChannelMessageEvent.VIDEO_FILTER_BTN_CLICK:
			 handleVideoFilterBtnClick(event);
			 break;
		 case ChannelMessageEvent.NAVI_LIVE_TAB_CLICK:
			 handleNaviLiveTabClick(event);
			 break;
		 case ChannelMessageEvent.REQ_DYNAMIC_SUBCHANNEL_LIST:
			 handleReqDynamicSubChannelList(event);
			 break;
		 case ChannelMessageEvent.NAVI_SUB_REQ_FAILED:
			 handleNaviSubChannelReqFailed(event);
			 break;
		 case ChannelMessageEvent.NAVI_SUB_REQ_SUCCESS:
			 handleNaviSubChannelReqSuccess(event);
			 break;
		 case ChannelMessageEvent.CLICK_HOME_PAGE_MORE:
			 handleClickMore(event);
			 break;
		 default:
			 break;
		 }
	 }

    private void handleClickMore(ChannelMessageEvent event)
	 {
		 // The channel is read from the key for CLICK_HOME_PAGE_MORE and the navigation list is
		 // told to reselect it; before the list exists nothing happens.
		 Bundle bd = event.getEventData();
		 FSChannelsEntity.Channel channel = (FSChannelsEntity.Channel)bd.getSerializable(ChannelMessageEvent.getTypeStringKey(ChannelMessageEvent.CLICK_HOME_PAGE_MORE));
		 if(channel != null && mNaviChannel != null)
		 {
			mNaviChannel.resetSelItem(channel);
		 }
	 }

	 private void handleNaviLiveTabClick(ChannelMessageEvent event)
	 {
		 Bundle bd = event.getEventData();
		 // The tab template picks the fragment; it and the tab name go into the fragment's
		 // arguments along with the current channel's id and name.
		 String tab_template = bd.getString("navi_tab_key");
		 String tab_name = bd.getString("channel_tab_name");
		 FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG+"->" + mCurrentChannel.getName() + "->" + tab_name);
		 Fragment fg = SubChannelNaviCreater.createSubChannelFragment(tab_template);
		 if(fg != null)
		 {
			 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			 Bundle arg = new Bundle();
			 arg.putString("channel id", mCurrentChannel.getId());
			 arg.putString("channel name",mCurrentChannel.getName());
			 arg.putString("channel template",tab_template);
			 arg.putString("navi_tab_key",tab_name);
			 fg.setArguments(arg);
			 ft.replace(R.id.main_content, fg);
			 ft.commitAllowingStateLoss();
		 }
	 }
	/**
	 * 点击筛选,前往筛选
	 * @param event
     */
	 private void handleVideoFilterBtnClick(ChannelMessageEvent event)
	 {
		 // The filter page always uses the RETRIEVAL video template and gets the channel's code as
		 // well as its id and name.
		 Bundle bd = new Bundle();
		 bd.putString("channel id", mCurrentChannel.getId());
		 bd.putString("channel name",mCurrentChannel.getName());
		 bd.putString("channel code", mCurrentChannel.getCode());
		 Fragment fg = SubChannelNaviCreater.createSubChannelFragment(FSOpen.OpenVideo.Template.RETRIEVAL.name);
		 if(fg != null)
		 {
			 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			 fg.setArguments(bd);
			 ft.replace(R.id.main_content, fg);
			 ft.commitAllowingStateLoss();
		 }
	 }

	/**
	 * 点击频道导航栏，资源换
	 * @param event
     */
	 private void handleNaviVideoTabClick(ChannelMessageEvent event)
	 {
		 // The tab's key chooses the fragment and is passed on as the sub-channel template, while
		 // its value goes along as the sub-channel id.
		 ChannelKeyValue kv = (ChannelKeyValue)event.getEventData().getSerializable("navi_tab_key");
		 FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG+"->" + mCurrentChannel.getName() + "->" + kv.getName());
		 Fragment fg = SubChannelNaviCreater.createSubChannelFragment(kv.getKey());
		 if(fg != null)
		 {
			 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			 Bundle arg = new Bundle();
			 arg.putString("channel id", mCurrentChannel.getId());
			 arg.putString("channel name",mCurrentChannel.getName());
			 arg.putString("channel template",mCurrentChannel.getTemplate());
			 arg.putString("video_sub_channel_template",kv.getKey());
			 arg.putString("channel_tab_name",kv.getName());
			 arg.putString("video_sub_channel_id",kv.getValue());
			 fg.setArguments(arg);
			 ft.replace(R.id.main_content, fg);
			 ft.commitAllowingStateLoss();
		 }
	}

	private void handleReqChannelFailed(ChannelMessageEvent event)
	{
        // Code 100 shows error variant 0, any other code variant 1; sub-channel failures follow
        // the same rule.
        if(event.getEventData().getInt("net_req_error") == 100)
        {
            mNoDataView.showError(0);
        }else
        {
            mNoDataView.showError(1);
        }
	}
	private void handleReqChannelSuccess(ChannelMessageEvent event)
	{
        // Once the channel list has loaded, the left navigation area is made visible and laid out
        // again.
        FrameLayout left_area = (FrameLayout)getView().findViewById(R.id.left_navi_bar);
        left_area.setVisibility(View.VISIBLE);
        left_area.requestLayout();
	}

	 private void handleChangeChannel(ChannelMessageEvent event)
	 {
		 // Read from the key for CHANNEL_ITEM_CLICK; this is the only place mCurrentChannel is
		 // set, and the tab, filter and live-tab handlers read its id and name.
		 mCurrentChannel = (FSChannelsEntity.Channel)event.getEventData().getSerializable(ChannelMessageEvent.getTypeStringKey(ChannelMessageEvent.CHANNEL_ITEM_CLICK));
		 if(mCurrentChannel != null)
		 {
			 Fragment fg = SubChannelNaviCreater.createSubChannelFragment(mCurrentChannel.getTemplate());
			 if(fg != null)
			 {
				 // Every fragment of this page's containers goes through the child fragment
				 // manager, so a tab's page replaces the personal page in main_content.
				 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				 Bundle bd = new Bundle();
				 bd.putString("channel id", mCurrentChannel.getId());
				 bd.putString("channel name",mCurrentChannel.getName());
				 fg.setArguments(bd);
				 // The personal template fills main_content and hides the top bar; any other
				 // template goes into the top bar and leaves main_content as it was.
				 if(mCurrentChannel.getTemplate().equals(FSOpen.OpenChannel.Template.CPERSONAL.name))
                 {
                     mTopBar.setVisibility(View.GONE);
                     ft.replace(R.id.main_content, fg);
                 } else
                 {
                     mTopBar.setVisibility(View.VISIBLE);
                     ft.replace(R.id.top_navi_bar, fg);
                 }

				 ft.commitAllowingStateLoss();
			 }
		 }
	 }

	 private void handleNaviChannelChange(ChannelMessageEvent event)
	 {
		 // The tab string is both the template used to build the fragment and the tab name passed
		 // in its arguments.
		 String tabName = event.getEventData().getString("navi_tab_key");
		 FSLogger.getInstance().logi(FSLogger.LT.ACTION, CHANNEL_TAG+"->" + mCurrentChannel.getName() + "->" + tabName);
		 Fragment fg = SubChannelNaviCreater.createSubChannelFragment(tabName);
		 if(fg != null)
		 {
			 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			 Bundle arg = new Bundle();
			 arg.putString("channel id", mCurrentChannel.getId());
			 arg.putString("channel name",mCurrentChannel.getName());
			 arg.putString("channel template",mCurrentChannel.getTemplate());
			 arg.putString("channel_tab_name",tabName);
			 fg.setArguments(arg);
			 ft.replace(R.id.main_content, fg);
			 ft.commitAllowingStateLoss();
		 }
	 }

	 private void handleNaviSubChannelReqSuccess(ChannelMessageEvent event)
	 {
		 //关闭加载动画
        mNoDataView.hide();
	 }
	 private void handleNaviSubChannelReqFailed(ChannelMessageEvent event)
	 {
        if(event.getEventData().getInt("net_req_error") == 100)
        {
            mNoDataView.showError(0);
        }else
        {
            mNoDataView.showError(1);
        }
	 }
	 /**
	  * A sub-channel list request shows the progress view until a success or failure event for it
	  * arrives.
	  */
	 private void handleReqDynamicSubChannelList(ChannelMessageEvent event)
	 {
		 //显示加载动画
         mNoDataView.showProgress();
	 }
}
