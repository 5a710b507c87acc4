/*
 * Hosts a two-page pager of download lists, with in-progress tasks on page 0 and finished ones on
 * page 1, under two text tabs and above a storage-space bar. Setup happens in onActivityCreated:
 * the views and size bar first, then the pager with its two child fragments, then a one-second
 * delayed check that jumps to whichever list has local tasks. Tab clicks and page swipes both go
 * through setPagerCurItem, which restyles the tabs, stores the page in the shared static mCurrItem
 * and moves the pager. While the fragment is resumed, a local broadcast receiver forwards delete
 * requests to the list on the current page.
 */
package com.obrilor.video.pad.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.DownloadScrollPagerAdapter;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.util.FSScreen;

import java.util.ArrayList;

public class PersonalDownloadFragment extends Fragment implements View.OnClickListener {

	private final static String TAG = "PersonalDownloadFragment";
	private final static String ACTION_DELETE = "com.obrilor.download.delete";
	private final static int DOWNLOADING_MANAGER_PAGE = 0;
	private final static int DOWNLOADED_MANAGER_PAGE = 1;
	
	private TextView mDownloadingTab;
	private TextView mDownloadedTab;	
	private DownloadedFragment mDownloadedFragment;
	private DownloadingFragment mDownloadingFragment;
	protected BroadcastReceiver mReceiver;
	protected IntentFilter mIntentFilter;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private DownloadScrollPagerAdapter mPagerAdapter;
	/** Static: the old download lists (fragment.DownloadListFragment, LocalVideoListFragment) read the current page. */
	public static int mCurrItem = DOWNLOADING_MANAGER_PAGE;
	private Context mContext;
	/** Static: the old download list screens refresh the storage bar after deleting. */
	public static ContainSizeManager mSizeManager;
	private boolean mInBackground = false;

	public PersonalDownloadFragment() {
		// The receiver is built once per instance but is registered only between onResume and
		// onPause. It picks its target from the static mCurrItem, so a delete goes to whichever
		// page was last selected.
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A broadcast with no action returns early, because the equals call below would
				// otherwise throw on null.
				if (action == null) {
					return;
				}
				if (action.equals(ACTION_DELETE)) {
					if (mCurrItem == DOWNLOADING_MANAGER_PAGE) {
						mDownloadingFragment.dispatchDeleteEvent();
					} else {
						mDownloadedFragment.dispatchDeleteEvent();
					}
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared page index on every creation, so a new instance starts on the
		// in-progress list even if an earlier one left page 1 selected.
		mCurrItem = DOWNLOADING_MANAGER_PAGE;
		setHasOptionsMenu(true);
		mContext = getActivity();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_DELETE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.download_fragment, container,
				false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView assigns mPager, which initViewPager needs, and the delayed check
		// in updateSelectIndex reads both child fragments that initViewPager creates.
		initView(getView());
		initViewPager();
		updateSelectIndex();
	}

	private void initView(View view) {
		mPager = (ViewPager) view.findViewById(R.id.view_pager);	
		mDownloadingTab = (TextView) view.findViewById(R.id.downloading_tv);
		mDownloadingTab.setOnClickListener(this);
		mDownloadedTab = (TextView) view.findViewById(R.id.downloaded_tv);
		mDownloadedTab.setOnClickListener(this);
		View space_view = view.findViewById(R.id.available_space_layout);
		// Replaces the static size manager each time the view is set up, so the older list screens
		// refresh this fragment's bar.
		mSizeManager = new ContainSizeManager(space_view);
		mSizeManager.ansynHandlerSdcardSize();
	}

	private void initViewPager() {
		fragmentsList = new ArrayList<Fragment>(2);
		mDownloadingFragment = new DownloadingFragment();
		setDownloadFragmentBundle(mDownloadingFragment, false);
		mDownloadedFragment = new DownloadedFragment();
		setDownloadFragmentBundle(mDownloadedFragment, false);
		fragmentsList.add(mDownloadingFragment);
		fragmentsList.add(mDownloadedFragment);
		// The order of this list fixes the page indexes: position 0 is the in-progress list and
		// position 1 the finished list, matching the two page constants.
		mPagerAdapter = new DownloadScrollPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * The selected tab gets the highlight colour and the slider drawable under it, while the other
	 * tab gets the plain colour and no drawable. Only the shown page's fragment refreshes its edit
	 * mode. The in-progress fragment is told the index every time. An index other than 0 or 1 only
	 * resets the delete icon and sets that index.
	 */
	private void initTitleAndTab(int index) {
		if(DeleteViewItem.getInstance().getmDeleteItem() != null) {
			DeleteViewItem.getInstance().getmDeleteItem().setIcon(R.drawable.pic_delete_normal);
		}
		mDownloadingFragment.setCurrentIndex(index);
		switch (index) {
		case DOWNLOADING_MANAGER_PAGE:
			mDownloadingTab.setTextColor(getResources().getColor(
					R.color.download_manager_textcolor_select));
			mDownloadingTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.common_silder);
			mDownloadedTab.setTextColor(getResources().getColor(
					R.color.download_manager_textcolor));
			mDownloadedTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mDownloadingFragment.updateEditMode();
			break;
		case DOWNLOADED_MANAGER_PAGE:
			mDownloadingTab.setTextColor(getResources().getColor(
					R.color.download_manager_textcolor));
			mDownloadingTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mDownloadedTab.setTextColor(getResources().getColor(
					R.color.download_manager_textcolor_select));
			mDownloadedTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.common_silder);
			mDownloadedFragment.updateEditMode();
			break;
		default:
			break;
		}
	}

	private void setDownloadFragmentBundle(Fragment fragment, boolean isListMode) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("mode", isListMode);
		fragment.setArguments(bundle);
	}

	/**
	 * The tabs are styled before mCurrItem changes. setCurrentItem can fire onPageSelected, which
	 * calls back here with the same index.
	 */
	private void setPagerCurItem(int index) {
		initTitleAndTab(index);
		mCurrItem = index;
		mPager.setCurrentItem(index);
	}
	
	
	/**
	 * After one second, unless the fragment has been paused, it selects the in-progress page if
	 * that list has tasks, and otherwise the finished page if that list has tasks. For example, 0
	 * running and 3 finished tasks gives page 1; with none in either list the page stays as it is.
	 */
	private void updateSelectIndex() {
		// The Handler binds to the calling thread's looper, here the main thread from
		// onActivityCreated, so the runnable touches views on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(!mInBackground) {
					if (mDownloadingFragment.getLocalTasks() > 0) {
						if (mCurrItem != DOWNLOADING_MANAGER_PAGE) {
							setPagerCurItem(0);
						}
					} else if(mDownloadedFragment.getLocalTasks() > 0) {
						if (mCurrItem != DOWNLOADED_MANAGER_PAGE) {
							setPagerCurItem(1);
						}
					}
				}
			}		
		}, 1000);
		return;
	}
		
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Half the screen width in pixels, the distance between the two tab positions. It is
		 * computed once, when initViewPager creates the listener, after onCreate has set mContext.
		 */
		int offset = FSScreen.getScreenWidth(mContext) / 2;
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		

		@Override
		public void onPageSelected(int position) {
			// Built from the old index before mCurrItem is overwritten. Going from page 0 to page
			// 1 on a 1080-pixel-wide screen spans x from 0 to 540.
			Animation animation = new TranslateAnimation(offset * mCurrItem,
					offset * position, 0, 0);
			mCurrItem = position;
			setPagerCurItem(mCurrItem);
			animation.setFillAfter(true); 

		}

	}

	@Override
	public void onResume() {
		FSLogcat.d(TAG, "PersonalDownloadFragment >> onResume ");
		super.onResume();	
		if (mIntentFilter != null) {
			LocalBroadcastManager.getInstance(mContext).registerReceiver(
					mReceiver, mIntentFilter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag is never cleared in this class, so a delayed selection from updateSelectIndex
		// that fires after any pause does nothing.
		mInBackground = true;
		// Paired with the registration in onResume, so delete broadcasts are handled only while
		// the fragment is resumed.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mReceiver);			
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}


	@Override
	public void onClick(View v) {
		// Clicks from any view other than the two tabs fall through and change nothing.
		switch (v.getId()) {
		case R.id.downloading_tv:
			setPagerCurItem(DOWNLOADING_MANAGER_PAGE);
			break;
		case R.id.downloaded_tv:
			setPagerCurItem(DOWNLOADED_MANAGER_PAGE);
			break;
		}
	}

}
