/*
 * Builds the live channel's tab bar and connects it to the rest of the screen over the default
 * EventBus. onActivityCreated finds the views, builds two fixed tabs and attaches listeners. It
 * then checks the first button, so the first selection also runs through onCheckedChanged and
 * posts a NAVI_LIVE_TAB_CLICK event. Edit-view state arrives as ChannelMessageEvent instances in
 * onEvent. Clicks on the edit view's buttons leave as events with no data.
 */
package com.obrilor.video.pad.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelMediaDisplayTab;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.manager.ChannelAddRadioButton;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSEditView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChannelLiveNaviFragmentV2 extends Fragment implements RadioGroup.OnCheckedChangeListener, FSEditView.OnFSEditClickListener {

	private static final String TAG = "ChannelLiveNaviFragmentV2";

	/**
	 * Filled in a fixed order by initDisplayTabsData; changChannelTabFragment uses the checked
	 * RadioButton id as the index, so index 0 is the recommend tab and index 1 the book tab.
	 */
	private List<ChannelMediaDisplayTab> mChannelMediaDisplayTabs;

	private RelativeLayout mRootView;
	private RadioGroup mChannelTabs;
	private ChannelAddRadioButton addRadio ;

	private FSEditView mFSEditView;

	/**
	 * Overwritten in initView with a width derived from the screen, so 150 only holds before that.
	 */
	private int mTabRadioButtonWidth = 150;
	/**
	 * Starts at -1, which matches no tab index, so the first check(0) always counts as a change.
	 */
	private int mChannelTabCheckedId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with unregister in onDestroyView, so each created view registers exactly once.
		EventBus.getDefault().register(this);
		return inflater.inflate(R.layout.layout_channel_navi_fragment_v2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order matters: setViewData needs the tab list from initData, and the listener must
		// already be set when it checks the first tab, or that tab's click event would never be
		// posted.
		initView(getView());
		initData();
		setViewListener();
		setViewData();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void onEvent(ChannelMessageEvent event) {
		switch (event.getEventType()) {
		case ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_VISIBLE:
			handleUpdateEditViewVisible(event);
			break;
		case ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_DELETE:
			handleUpdateEditViewDelete(event);
			break;
		case ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ALL_TEXT:
			handleUpdateEditViewAllText(event);
			break;
		default:
			break;
		}
	}

	private void handleUpdateEditViewAllText(ChannelMessageEvent event) {
		// The Bundle keys read by these handlers must match the ones the poster writes; Bundle
		// returns null or false for a missing key.
		String text = event.getEventData().getString("live_book_edit_view_all_text");
		mFSEditView.setAllText(text);
	}

	private void handleUpdateEditViewDelete(ChannelMessageEvent event) {
		Bundle bd = event.getEventData();
		boolean checked = bd.getBoolean("live_book_edit_view_delete_checked");
		String content = bd.getString("live_book_edit_view_delete_text");
		mFSEditView.isCheckDeleteText(checked);
		mFSEditView.setDeletText(content);
	}

	private void handleUpdateEditViewVisible(ChannelMessageEvent event) {
		boolean visible = event.getEventData().getBoolean("live_book_edit_view_visible");
		mFSEditView.reSetAllViewVisibility(visible);
	}

	private void initView(View view) {
		// One tenth of eleven twelfths of the screen width, with integer division applied left to
		// right: 1280 gives 1280 * 11 = 14080, / 12 = 1173, / 10 = 117.
		mTabRadioButtonWidth = FSChannelDimens.SCREEN_WIDTH * 11 / 12 / 10;

		mRootView = (RelativeLayout) view.findViewById(R.id.channel_live_navi_root);
		mChannelTabs = (RadioGroup) view.findViewById(R.id.channel_tabs_radiogroup);
		mFSEditView = (FSEditView) view.findViewById(R.id.channel_live_edit);
		setViewDimens();
	}

	private void setViewDimens() {
		// Without IS_ADJUST the layout's own paddings and margins stay; the casts below assume
		// both views sit in a RelativeLayout.
		if (FSChannelDimens.IS_ADJUST) {
			mChannelTabs.setPadding(1, 1, 1, 1);
			mRootView.setPadding(0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE, 0, 0);

			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mChannelTabs.getLayoutParams();
			params1.setMargins(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, 0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
			mChannelTabs.setLayoutParams(params1);

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mFSEditView.getLayoutParams();
			params2.setMargins(0, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE * 2, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
			mFSEditView.setLayoutParams(params2);
		}
	}

	private void initData() {
		Resources res = getActivity().getResources();
		initDisplayTabsData(res);
	}

	private void initDisplayTabsData(Resources res) {
		mChannelMediaDisplayTabs = new ArrayList<ChannelMediaDisplayTab>();
		mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("live_recommend", res
				.getString(R.string.channel_recommend)));
		mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("live_book", res
				.getString(R.string.channel_book)));
	}

	private void setViewListener() {
		mChannelTabs.setOnCheckedChangeListener(this);
		mFSEditView.setOnFSEditClickListener(this);
	}

	private void setViewData() {
		addRadio = new ChannelAddRadioButton(getActivity());
		mChannelTabs.setVisibility(View.VISIBLE);
		addRadio.addMediaDispalyTabsView(mChannelMediaDisplayTabs,mTabRadioButtonWidth, mChannelTabs);
		// Relies on the first added button having id 0, matching the list index used in
		// changChannelTabFragment.
		mChannelTabs.check(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			switch (group.getId()) {
			case R.id.channel_tabs_radiogroup:
				// Repeat reports for the already selected id are dropped, so the tab event is
				// posted only on a real change.
				if (mChannelTabCheckedId != checkedId) {
					mChannelTabCheckedId = checkedId;
					changChannelTabFragment(checkedId);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Exceptions from the tab switch, such as an id with no matching tab, are logged
			// instead of reaching the RadioGroup.
			FSLogcat.e(TAG, "onCheckedChanged", e);
		}
	}

	/**
	 * 切换频道Tab对应的内容页
	 * 
	 * @param checkedId
	 *            当前选中的RadioButton的ID
	 */
	private void changChannelTabFragment(int checkedId) {
		// A button id outside 0..1 makes get throw IndexOutOfBoundsException, which
		// onCheckedChanged catches.
		String tabTemplate = mChannelMediaDisplayTabs.get(checkedId).getTemplate();
		String tabName = mChannelMediaDisplayTabs.get(checkedId).getName();
		if (!TextUtils.isEmpty(tabTemplate)) {
			Bundle bd = new Bundle();
			bd.putString("navi_tab_key", tabTemplate);
			bd.putString("channel_tab_name", tabName);
			ChannelMessageEvent event = new ChannelMessageEvent(ChannelMessageEvent.NAVI_LIVE_TAB_CLICK, bd);
			EventBus.getDefault().post(event);
			// Inside this branch checkedId == 1 is false, so selecting the first tab always passes
			// false; for the second tab the edit view waits for LIVE_BOOK_EDIT_VIEW_VISIBLE
			// events.
			if (checkedId == 0) {
				mFSEditView.reSetAllViewVisibility(checkedId == 1);
			}
		}
	}

	@Override
	public void onEdit() {
		// These four callbacks only forward the click; the subscribers to the
		// LIVE_BOOK_EDIT_VIEW_ON_* events do the work.
		EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ON_EDIT));
	}

	@Override
	public void onDelete() {
		EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ON_DELETE));
	}

	@Override
	public void onAll() {
		EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ON_ALL));
	}

	@Override
	public void onCancle() {
		EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.LIVE_BOOK_EDIT_VIEW_ON_CANCEL));
	}

}
