/*
 * Hosts a channel page whose display tabs (all, recommend, special, rank) each swap a child
 * template fragment into the display area. The child is built by ChannelTemplateFactory from the
 * tab's template name and linked back through onAttachInterface. Filter orders and rank periods
 * picked in this fragment's radio groups reach the child through refreshDataByArg. For the
 * "media_all" tab the channel's filter data is requested; on success the entity goes to the child
 * and the order buttons are rebuilt, and on failure the child gets an error type and a retry
 * listener. onActivityCreated runs initView, initData, setViewListener and setViewData in that
 * order, so views, tab lists and listeners all exist before the first tab is checked.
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

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.domain.ChannelMediaDisplayTab;
import com.obrilor.video.pad.manager.ChannelAddRadioButton;
import com.obrilor.video.pad.manager.FSFilterViewAnimation;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSFilterBtn;

import java.util.ArrayList;
import java.util.List;

public class ChannelMediaFragment extends ChannelTemplateBaseFragment implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener,FSFilterViewAnimation.DisplayChangedListener {
	private final String TAG = "ChannelMediaFragment";
	private RadioGroup mChannelTabs;
	private RadioGroup mChannelFilterTabs;
	private FSFilterBtn mFilterBtn;
	private RelativeLayout mRootView;
	private RelativeLayout mFilterLay;
	private List<ChannelMediaDisplayTab> mChannelMediaDisplayTabs;
	private List<ChannelMediaDisplayTab> mChannelRankDisplayTabs;
	private FSMediaFiltersEntity mFiltersEntity;
	private ChannelFilterDataRetryListener mFilterDataRetryListener; //点击后重新请求筛选数据
	/**
	 * Placeholder width; initView replaces it with a value derived from the screen width before
	 * any tab button is built.
	 */
	private int mTabRadioButtonWidth=150;
	/**
	 * The three checked ids start at -1, which means nothing is checked, so the first real check
	 * always differs and gets handled.
	 */
	private int mRankTabCheckedId=-1;
	private int mFilterTabCheckedId=-1;
	private int mChannelTabCheckedId=-1;
	private String mTemplate;
	private ChannelTemplateBaseFragment mBaseFragment;
	private ChannelAddRadioButton addRadio;
	private RadioGroup mChannelRankTabs;
	/**
	 * Rank buttons are added to their group only on the first visit to the rank tab; later visits
	 * reuse them.
	 */
	private boolean isFirstShowRankTads=true;
	

	/**
	 * Maps both the MEDIA and the CSTILL template names to this class, so the factory builds this
	 * fragment for either.
	 */
	public static void register() {
		ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenChannel.Template.MEDIA.name, ChannelMediaFragment.class);
		ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenChannel.Template.CSTILL.name, ChannelMediaFragment.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry "id" and "template"; both are passed on to each child in
		// setBundle.
		mChannelId = getArguments().getString("id");
		mTemplate=getArguments().getString("template");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_channel_media, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
		initData();
		setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
		setViewData();
	}
	
	@Override
	protected void initView(View view) {
		//获取Tab宽度
		mTabRadioButtonWidth=FSChannelDimens.SCREEN_WIDTH*11/12/10;
		mRootView=(RelativeLayout)view.findViewById(R.id.channel_media_root);
		mFilterLay=(RelativeLayout)view.findViewById(R.id.channel_filter_lay);
		mChannelTabs=(RadioGroup)view.findViewById(R.id.channel_tabs_radiogroup);
		mChannelFilterTabs=(RadioGroup)view.findViewById(R.id.channel_filter_tabs_radiogroup);
		mChannelRankTabs=(RadioGroup)view.findViewById(R.id.channel_rank_tabs_radiogroup);
		mFilterBtn=(FSFilterBtn)view.findViewById(R.id.filter_btn);
		setViewDimens();
	}
	
	private void setViewDimens() {
		// When IS_ADJUST is false, the padding and margins from the layout XML stay as they are.
		if (FSChannelDimens.IS_ADJUST) {
			mChannelTabs.setPadding(1,1,1,1);
			mRootView.setPadding(0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE, 0, 0);
			RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) mChannelTabs.getLayoutParams();
			params1.setMargins(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, 0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
			mChannelTabs.setLayoutParams(params1);
			RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams) mFilterLay.getLayoutParams();
			params2.setMargins(0, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
			mFilterLay.setLayoutParams(params2);
			mFilterBtn.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
			mFilterBtn.setPadding(FSChannelDimens.CLASSIFY_BUTTON_PADDING, 
					FSChannelDimens.RADIOBUTTON_TOP_PADDING, FSChannelDimens.CLASSIFY_BUTTON_PADDING, 
					FSChannelDimens.RADIOBUTTON_TOP_PADDING);
		}
	}
	
	@Override
	protected void initData() {
		super.initData();
		Resources res = getActivity().getResources();
		// The tab lists must exist before setViewData, which builds the tab buttons from
		// mChannelMediaDisplayTabs.
		initDisplayTabsData(res);
		initRankDisplayTabsData(res);
	}
	
	@Override
	protected void getMediaData() {
		try {	
			// With a null channel id no request is sent and nothing is reported.
			if (mChannelId!=null) {
				FSDas.getInstance().get(FSDasReq.PM_MEDIA_FILTERS, FSHttpParams.newParams().put("channel", mChannelId), mChannelDasHandler);
			}
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
        	// A wrong entity type, or a null mBaseFragment, throws here; the catch below only logs
        	// it.
        	mFiltersEntity = (FSMediaFiltersEntity) sresp.getEntity();
			setFilterTabsView();
			// The filter row becomes visible only if the first tab ("media_all") is still the
			// checked one.
			setFilterTabsViewVisibility(true);
			mBaseFragment.setFiledType(123);
        } catch (Exception e) {
        	FSLogcat.e(TAG, "ErrMsg==e==>" + e.getMessage());
        }
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp eresp) {
		//获取筛选数据遇到网络错误时点击重新请求
        try {    	
        	FSLogcat.e(TAG, "ErrMsg====>" + eresp.getErrMsg());
            // Code 100 gives the child type 0 and any other code gives type 1; either way the
            // retry listener is handed over so the child can ask for the filter data again.
            if (eresp.getErrCode()==100) {
            	mBaseFragment.setFiledType(0);
            }else{
            	mBaseFragment.setFiledType(1);
            }
        	mBaseFragment.setCallBackListener(mFilterDataRetryListener);
        } catch (Exception e) {
        	FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
        }
	}
	
	private void initDisplayTabsData(Resources res) {
		// changChannelTabFragment uses the checked button id as an index into this list, so the
		// list order must match the ids the buttons receive; index 0 is the one
		// setFilterTabsViewVisibility treats as "all".
		mChannelMediaDisplayTabs= new ArrayList<ChannelMediaDisplayTab>();
		mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("media_all", res.getString(R.string.channel_all)));
		mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("media_recommend", res.getString(R.string.channel_recommend)));
		mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("media_special", res.getString(R.string.channel_special)));
		mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("media_rank", res.getString(R.string.channel_rank)));	
	}
	
	private void initRankDisplayTabsData(Resources res) {
		// The rank group looks up its buttons by child position, so index 0 ("daily") is what
		// setRankTabsViewVisibility selects by default.
		mChannelRankDisplayTabs=new ArrayList<ChannelMediaDisplayTab>();
		mChannelRankDisplayTabs.add(new ChannelMediaDisplayTab("daily", res.getString(R.string.channel_daily)));
		mChannelRankDisplayTabs.add(new ChannelMediaDisplayTab("weekly", res.getString(R.string.channel_weekly)));
		mChannelRankDisplayTabs.add(new ChannelMediaDisplayTab("monthly", res.getString(R.string.channel_monthly)));
		mChannelRankDisplayTabs.add(new ChannelMediaDisplayTab("total", res.getString(R.string.channel_total)));
	}

	@Override
	public void setViewListener(int preThreshold) {
		// All three groups share this listener; onCheckedChanged tells them apart by group id.
		mChannelTabs.setOnCheckedChangeListener(this);
		mChannelFilterTabs.setOnCheckedChangeListener(this);
		mChannelRankTabs.setOnCheckedChangeListener(this);
        mFilterBtn.setOnClickListener(this);
        //获取筛选数据遇到网络错误时点击重新请求监听
        mFilterDataRetryListener=new ChannelFilterDataRetryListener() {
			@Override
			public void getRetryFilterData() {
				getMediaData();
			}
		};
	}

	@Override
	protected void setViewData() {
		// addRadio is built here and later used by changChannelTabFragment and setFilterTabsView,
		// so neither can run before this method.
		addRadio=new ChannelAddRadioButton(getActivity());
		mChannelTabs.setVisibility(View.VISIBLE);
		addRadio.addMediaDispalyTabsView(mChannelMediaDisplayTabs, mTabRadioButtonWidth, mChannelTabs);
		// Checking id 1 fires onCheckedChanged at once, which opens the tab at list index 1
		// ("media_recommend").
		mChannelTabs.check(1);
	}
	
	@Override
	protected void getRetryData() {}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			switch (group.getId()) {
			case R.id.channel_tabs_radiogroup:
				// Checking the tab that is already selected does nothing, so the child fragment is
				// not rebuilt.
				if (mChannelTabCheckedId!=checkedId) {
					//重置频道页面下筛选器和排序
					mChannelTabCheckedId=checkedId;
					changChannelTabFragment(checkedId);
				}
				break;
			case R.id.channel_filter_tabs_radiogroup:
				if (mFilterTabCheckedId!=checkedId) {
					mFilterTabCheckedId=checkedId;
					// A check(-1) that clears the selection arrives here as -1 and sends no
					// refresh.
					if (checkedId!=-1) {
						mBaseFragment.refreshDataByArg((ChannelKeyValue) group.findViewById(checkedId).getTag());
					}
				}
				break;
			case R.id.channel_rank_tabs_radiogroup:
				if (mRankTabCheckedId!=checkedId) {
					mRankTabCheckedId=checkedId;
					if (checkedId!=-1) {
						// Here the checked id is used as a child position, unlike the filter group
						// above, which looks the button up by its view id.
						mBaseFragment.refreshDataByArg((ChannelKeyValue) group.getChildAt(checkedId).getTag());
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "onCheckedChanged",e);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks before any child fragment exists are ignored.
		if (mBaseFragment!=null) {
			//补偿UI数据
			if (!mFilterBtn.isShowing()) {
				onChanged(true);
			}
			mBaseFragment.showFilterLayout();
		}
	}

	private void changChannelTabFragment(int checkedId) {
		try {
			// An id outside the list throws IndexOutOfBoundsException, which the catch below only
			// logs.
			String tabTemplate=mChannelMediaDisplayTabs.get(checkedId).getTemplate();
			String tabName=mChannelMediaDisplayTabs.get(checkedId).getName();
			if (!TextUtils.isEmpty(tabTemplate)) {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->"+mChannelName+"->"+tabName);
				boolean rankFlag=false;
				FragmentTransaction ft=getChildFragmentManager().beginTransaction();
				// Each tab switch builds a new child; if the factory returns null, no transaction
				// is made and the old child stays.
				mBaseFragment=ChannelTemplateFactory.getInstance().newTemplate(tabTemplate);
				if (mBaseFragment!=null) {
					//设置频道页面和筛选页面的关联
					mBaseFragment.onAttachInterface(this);
					// Arguments are set before the replace, because the child reads "tabName" and
					// "template" in its own initData.
					setBundle(tabName);
					ft.replace(R.id.channel_long_video_display, mBaseFragment);
					// Does not throw when the activity state has already been saved, but then the
					// replacement can be lost.
					ft.commitAllowingStateLoss();
					// The filter row stays hidden until new filter data arrives for the "all" tab.
					setFilterTabsViewVisibility(false);
					if (tabTemplate.equals("media_all")) {
						// Clearing the selection turns mFilterTabCheckedId into -1 through
						// onCheckedChanged, so any order is treated as new later.
						mChannelFilterTabs.check(-1);
						getMediaData();
					}else if (tabTemplate.equals("media_rank")) {
						rankFlag=true;
						if (isFirstShowRankTads) {
							addRadio.addRankTabsView(mChannelRankDisplayTabs, mChannelRankTabs);
							isFirstShowRankTads=false;
						}
						// Clears the old rank choice; setRankTabsViewVisibility then checks
						// position 0 if the group was hidden, so each visit starts on "daily".
						mChannelRankTabs.check(-1);
					}
					setRankTabsViewVisibility(rankFlag);
				}
		    }
		} catch (Exception e) {
			FSLogcat.e(TAG, "changChannelTabFragment",e);
		}
	}
	
	private void setBundle(String tabName) {
		Bundle bundle=new Bundle();
		// The child gets the channel's template, not the tab's template; the rank child uses it to
		// choose its column count.
		bundle.putString("template",mTemplate);
		bundle.putString("id", mChannelId);
		bundle.putString("name",mChannelName );
		bundle.putString("tabName", tabName);
		mBaseFragment.setArguments(bundle);
	}
	
	
	private void setFilterTabsViewVisibility(boolean flag) {
		// Shown only when asked and the checked tab is index 0; every other case hides both the
		// order row and the filter button.
		if (flag&&mChannelTabCheckedId==0) {
			setViewShow(mChannelFilterTabs);
			setViewShow(mFilterBtn);
			onChanged(true);
		}else {
			setViewHide(mChannelFilterTabs);
			setViewHide(mFilterBtn);
		}
	}
	
	private void setFilterTabsView() {
		if (mFiltersEntity!=null) {
			// The child gets the entity before the old order buttons are cleared and rebuilt from
			// its orders.
			mBaseFragment.transmitData(mFiltersEntity);
			mChannelFilterTabs.removeAllViews();//清空之前的状态
			// Reset so that the first order checked on the new buttons counts as a change.
			mFilterTabCheckedId=-1;
			mChannelFilterTabs.invalidate();
			mChannelFilterTabs.requestLayout();
			addRadio.addOrderView( mChannelFilterTabs,mFiltersEntity.getOrders());	
		}
	}
	private void setRankTabsViewVisibility(boolean flag) {
		if (flag) {
			// isShown also returns false while an ancestor is hidden; the default check(0) runs
			// only when the group is not showing.
			if (!mChannelRankTabs.isShown()) {
				mChannelRankTabs.setVisibility(View.VISIBLE);
				mChannelRankTabs.check(0);
			}
		}else{
			setViewHide(mChannelRankTabs);
		}
	}

	/**
	 * 筛选区显示状态变化回调
	 */
	@Override
	public void onChanged(boolean isShow) {
		// The button may not exist yet if the animation callback fires before initView; the two
		// strings are the log labels for opening and closing.
		if (mFilterBtn!=null) {
			mFilterBtn.changFilterBtn(isShow,"频道页->"+mChannelName+"->全部->筛选->打开","频道页->"+mChannelName+"->全部->筛选->关闭");
		}
	}
	
	public interface ChannelFilterDataRetryListener {
		public void getRetryFilterData();
	}
}
