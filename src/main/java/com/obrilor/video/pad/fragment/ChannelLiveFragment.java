/*
 * Shows the live channel page: a row of radio-button tabs above a display area, where each tab
 * swaps in a child fragment built from the template registry. Setup runs in onActivityCreated in a
 * fixed order: view lookup, tab data, listener, then tab buttons. The final check(0) loads the
 * first tab. A tab change looks up that tab's template name and creates the fragment through
 * ChannelTemplateFactory. It hands the fragment this fragment and the edit view, sets channel id,
 * name and tab name as its arguments, and puts it in the display area.
 */
package com.obrilor.video.pad.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obrilor.video.das.FSHandler;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelMediaDisplayTab;
import com.obrilor.video.pad.manager.ChannelAddRadioButton;
import com.obrilor.video.pad.manager.FSFilterViewAnimation;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSEditView;

import java.util.ArrayList;
import java.util.List;

public class ChannelLiveFragment extends ChannelTemplateBaseFragment implements RadioGroup.OnCheckedChangeListener,FSFilterViewAnimation.DisplayChangedListener
{
	private final String TAG = ChannelLiveFragment.class.getSimpleName();
	private RelativeLayout		 mRootView;
	private RadioGroup			 mChannelTabs;
    private ChannelAddRadioButton addRadio;
	private FSEditView			 mFSEditView;
	
	private List<ChannelMediaDisplayTab> mChannelMediaDisplayTabs;
	
	private ChannelTemplateBaseFragment mBaseFragment;
	private int mTabRadioButtonWidth = 150;
	/**
	 * Last tab handled. It starts at -1, so the first check, of id 0, counts as a change.
	 */
	private int mChannelTabCheckedId = -1;
	
	public interface ChannelFilterDataRetryListener
	{
		public void getRetryFilterData();
	}
	
	public static void register()
	{
		ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenChannel.Template.LIVE.name, ChannelLiveFragment.class);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_channel_live, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		initView(getView());
		initData();
		// The listener must be set before setViewData, because check(0) there only loads the first
		// tab if onCheckedChanged is already attached.
		setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
		setViewData();
	}
	
	@Override
	protected void initView(View rootView)
	{
		// Ten tabs share eleven twelfths of the screen width, computed in integer steps from left
		// to right: a width of 1280 gives 14080, then 1173, then 117 pixels.
		mTabRadioButtonWidth = FSChannelDimens.SCREEN_WIDTH * 11/12 / 10;
		
		
		mRootView = (RelativeLayout) rootView.findViewById(R.id.channel_live_root);
		
		mChannelTabs = (RadioGroup) rootView.findViewById(R.id.channel_tabs_radiogroup);
		
		mFSEditView = (FSEditView) rootView.findViewById(R.id.channel_live_edit);
		setViewDimens();
	}
	
	private void setViewDimens()
	{
		if(FSChannelDimens.IS_ADJUST)
		{
			mChannelTabs.setPadding(1, 1, 1, 1);
			mRootView.setPadding(0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE, 0, 0);
			RelativeLayout.LayoutParams rl =  (RelativeLayout.LayoutParams) mChannelTabs.getLayoutParams();
			rl.setMargins(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, 0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
			mChannelTabs.setLayoutParams(rl);
			
			RelativeLayout.LayoutParams rl1 =(RelativeLayout.LayoutParams) mFSEditView.getLayoutParams();
			rl1.setMargins(0, 0, 2 * FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
			mFSEditView.setLayoutParams(rl1);
		}
	}
	
	@Override
	protected void initData()
	{
		super.initData();
		
		Resources res = getActivity().getResources();
		
		initDisplayTabsData(res);
	}
	
	/**
	 * The template strings are the keys child fragments register under, such as live_recommend in
	 * ChannelLiveRecommendFragment, and the list order is the tab order.
	 */
	private void initDisplayTabsData(Resources res)
	{
		mChannelMediaDisplayTabs = new ArrayList<ChannelMediaDisplayTab>();
		
		mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("live_recommend",res.getString(R.string.channel_recommend)));
		
		mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("live_book",res.getString(R.string.channel_book)));
		
	}
	
	@Override
	public void onChanged(boolean isShow)
	{
	}
	
	@Override
	protected void getMediaData()
	{
	}
	
	@Override
    public void setViewListener(int preThreshold)
	{
		mChannelTabs.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void setViewData()
	{
		addRadio = new ChannelAddRadioButton(getActivity());
		mChannelTabs.setVisibility(View.VISIBLE);
		addRadio.addMediaDispalyTabsView(mChannelMediaDisplayTabs,mTabRadioButtonWidth,mChannelTabs);
		mChannelTabs.check(0);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		try
		{
			switch (group.getId())
			{
				case R.id.channel_tabs_radiogroup:
					// Repeated events for the tab already shown are dropped, so its fragment is
					// not rebuilt.
					if (mChannelTabCheckedId != checkedId)
					{
						mChannelTabCheckedId = checkedId;
						changChannelTabFragment(checkedId);
					}
					break;
				default:
					break;
			}
		}
		catch(Exception e)
		{
			FSLogcat.e(TAG, "onCheckedChanged", e);
		}
	}
	
	private void changChannelTabFragment(int checkedId)
	{
		try
		{
			// checkedId is used as the list index, so each radio button's id must equal its tab
			// position; an id past the list throws and is logged by the catch below.
			String template = mChannelMediaDisplayTabs.get(checkedId).getTemplate();
			String tabName = mChannelMediaDisplayTabs.get(checkedId).getName();
			
			// A tab with an empty template is skipped and the current child fragment stays.
			if (!TextUtils.isEmpty(template))
			{
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->" + tabName );
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				
				mBaseFragment = ChannelTemplateFactory.getInstance().newTemplate(template);
				
				if(mBaseFragment != null)
				{
					mBaseFragment.onAttachInterface(this);
					mBaseFragment.transmitData(mFSEditView);
					// Arguments are set before the transaction commits, so the child can read id,
					// name and tabName when it initialises.
					setBundle(tabName);
					ft.replace(R.id.channel_live_display, mBaseFragment);
					// Commits even after the activity has saved its state, accepting that this
					// swap may be lost on restore.
					ft.commitAllowingStateLoss();
					// On the first tab the edit view is reset with false.
					if(checkedId == 0)
					{
						mFSEditView.reSetAllViewVisibility(checkedId == 1);
					}
				}
			}
		}
		catch (Exception e)
		{
			FSLogcat.e(TAG, "changChannelTabFragment", e);
		}
	}
	
	private void setBundle(String tabName)
	{
		Bundle b = new Bundle();
		b.putString("id",mChannelId);
		b.putString("name", mChannelName);
		b.putString("tabName", tabName);
		mBaseFragment.setArguments(b);
	}
	
	/**
	 * Data for this page is loaded by the child tab fragments, so network results and retries need
	 * no handling here.
	 */
	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp resp)
	{
	}
	
	@Override
	protected void onFSHandlerFailed(FSHandler.EResp eResp)
	{
	}

	@Override
	protected void getRetryData()
	{
	}
}
