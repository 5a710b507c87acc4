/*
 * A side-panel activity that holds two pages in a ViewPager: the download list and a list of local
 * videos. The shared header controls (delete, refresh, the select-all popup and the two tabs) send
 * their clicks to whichever fragment matches mCurrItem. onCreate has to run its init steps in
 * order: views are looked up before listeners are attached, the right panel width is set before
 * the slider bar is sized from it, and the pager is built last. The activity also publishes a
 * static storage-size manager, and it listens for live-order notifications from onResume until
 * destroy.
 */
package com.obrilor.video.pad.activity;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.util.FSScreen;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.DownloadSlidePagerAdapter;
import com.obrilor.video.pad.download.ContainSizeManager;
import com.obrilor.video.pad.fragment.DownListSideFragment;
import com.obrilor.video.pad.fragment.LocalVideoListSideFragment;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.ScanLocalVideoTask;

import java.util.ArrayList;

/**
 * <p>
 * Title: 侧栏下载管理
 * </p>
 */
public class DownloadSideActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Page indices match the order in which initViewPager adds the fragments to fragmentsList, so
	 * index 0 is the download fragment and index 1 is the local-video fragment.
	 */
	private static final int DOWNLOAD_MANAGER_PAGE = 0;
	private static final int LOCAL_VIDEOS_PAGE = 1;
	
	/**
	 * Static so that it can be reached without an activity reference; destroy clears it only while
	 * it still holds this activity's instance.
	 */
	public static ContainSizeManager mSizeManager;
	/**
	 * Keeps the instance this activity created, so destroy does not clear a manager that a later
	 * instance has stored in the static field.
	 */
	private ContainSizeManager mOwnSizeManager;

	private LinearLayout mRefreshLayout;
	private LinearLayout mDelLayout;

	/**
	 * 点击此处显示框计数
	 */
	private RelativeLayout mUserDeletecount;
	private TextView mUserDeleteContent;
	private ImageView mDeleteIcon;
	private ImageView mRefreshIcon;
	private TextView mTitle;
	private View mSideLeftView;
	private LinearLayout mSideRightLayout;
	
	//全选标题
	private PopupWindow mCheckAllPopWindow;
	/**
	 * Set to screen height * 6 / 80, for example 1600 * 6 / 80 = 120 px.
	 */
	private int mDeletePopWindowHeight; // 删除全选框高度
	private RelativeLayout mCheckTabLayout;
	private TextView mCheckTabText;
	private TextView downloadTab;
	private TextView localVideoTab;
	
	private ImageView mSelectBar;
	private int mImageWidth;
	/**
	 * Index of the visible page; click routing reads it, and onPageSelected uses it as the start
	 * point of the slider animation.
	 */
	private int mCurrItem = 0;
	/**
	 * Added twice to the slider step in PageChangeListener; while it is 0 the step equals
	 * mImageWidth.
	 */
	private int mOffset = 0;
	private ViewPager mPager;
	
	private DownloadSlidePagerAdapter mPagerAdapter;
	private ArrayList<Fragment> fragmentsList;
	
	private DownListSideFragment mDownloadFragment;
	private LocalVideoListSideFragment mLocalVideoFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If hiding the support action bar throws, the title is removed instead; that request runs
		// before super.onCreate because window features must be requested before content is added.
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		super.onCreate(savedInstanceState);
		mCurrItem = DOWNLOAD_MANAGER_PAGE;
		initView();
		setViewListener();
		initScreeWidth();
		initSliderImageView();
		initViewPager();
	}
	

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_side_download);

	}

	@Override
	protected void onResume() {
		super.onResume();
		//监听直播
		FSLiveObservable.getInstance().addObserver(observer);
		// When the activity returns, the download page's delete button is refreshed; the
		// local-video page needs no update here.
		if(mCurrItem == DOWNLOAD_MANAGER_PAGE) {
			mDownloadFragment.updateDeleteIcon(mDelLayout);
		} else if(mCurrItem == LOCAL_VIDEOS_PAGE) {
			
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so that it is not passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.side_download_left:
			finish();
			
			break;
		case R.id.delete_layout:
			// Toggles delete mode in the current fragment; on the local-video page this is ignored
			// while a scan is running.
			if (mCurrItem == DOWNLOAD_MANAGER_PAGE) {
				// 删除列表进入删除界面 ， 完成显示删除头
				mDownloadFragment.updateDeleteView();
			} else if (mCurrItem == LOCAL_VIDEOS_PAGE && !ScanLocalVideoTask.mIsScaning) {
				mLocalVideoFragment.updateDeleteView();
			}
			break;
		case R.id.userselectdeleteitem:
			// 点击正在被选删除的item
			if (mCurrItem == DOWNLOAD_MANAGER_PAGE) {
				if (mDownloadFragment.adapter != null) {
					// The popup reads "deselect all" only when every item is marked, that is,
					// deletedNum equals the item count; for example, 3 of 5 marked gives "check
					// all".
					boolean isSelectedAll = (mDownloadFragment.adapter.deletedNum != mDownloadFragment.getItemCount()) ? false : true;	
					setCheckTabText(isSelectedAll);
				}
			} else if (mCurrItem == LOCAL_VIDEOS_PAGE && mLocalVideoFragment.mLocalVideoAdapter != null) {
				boolean isSelectedAll = (mLocalVideoFragment.mLocalVideoAdapter.deletedNum != mLocalVideoFragment.mLocalVideoAdapter.getCount()) ? false : true;	
				setCheckTabText(isSelectedAll);
			}
			onPopWindowSelected();
			break;
		case R.id.check_tab_layout:
			// Applies the popup's select or deselect action to the current page, then closes the
			// popup.
			if (mCheckAllPopWindow != null) {
				if (mCurrItem == DOWNLOAD_MANAGER_PAGE) {
					mDownloadFragment.selectDownloadVideo();
				} else if (mCurrItem == LOCAL_VIDEOS_PAGE) {
					mLocalVideoFragment.selectDownloadVideo();
				}	
				dismissPopWindow();
			}
			break;
		case R.id.refresh_layout:
			// Refresh is only acted on for the local-video page and only when no scan is in
			// progress; it starts the spinner and shows the scanning tip.
			if (mCurrItem == LOCAL_VIDEOS_PAGE && !ScanLocalVideoTask.mIsScaning) {
				mLocalVideoFragment.refresh();
				startRotateAni();
				mLocalVideoFragment.showScanTipLayout(R.string.scaning);
			}
			break;

		default:
			break;
		}
	}
	


	/**
	 * Dereferences the popup without a null check; its only caller is inside the null check on the
	 * check_tab_layout branch.
	 */
	private void dismissPopWindow() {
		if (mCheckAllPopWindow.isShowing()) {
			mCheckAllPopWindow.dismiss();
		}
	}
	
	private void setCheckTabText(boolean isAll) {
        if (isAll) {
        	mCheckTabText.setText(R.string.deselect_all);
        } else {
        	mCheckTabText.setText(R.string.check_all);
        }
	}

	/**
	 * Toggles the popup. Before it is shown, its width is matched to the count label's measured
	 * width; if that width is 0 (not yet measured), the 232 px set at creation is kept.
	 */
	private void onPopWindowSelected() {
		if (mCheckAllPopWindow != null) {
			if (mCheckAllPopWindow.isShowing()) {
				mCheckAllPopWindow.dismiss();
			} else {
				int deleteCountWidth = mUserDeleteContent.getMeasuredWidth();
				if (deleteCountWidth > 0) {
					mCheckAllPopWindow.setWidth(deleteCountWidth);
				}
				mCheckAllPopWindow.showAsDropDown(mUserDeleteContent, 0, 0);
			}
		}
	}

	private void initView() {
		mSideLeftView = (View) findViewById(R.id.side_download_left);
		mSideRightLayout = (LinearLayout) findViewById(R.id.side_download_right);
		mTitle = (TextView) findViewById(R.id.download_middle_title);
		mUserDeletecount = (RelativeLayout) findViewById(R.id.userselectdeleteitem);
		mDeleteIcon = (ImageView) findViewById(R.id.deleteicon);
		mUserDeleteContent = (TextView) findViewById(R.id.deletecount);

		mRefreshLayout = (LinearLayout) findViewById(R.id.refresh_layout);
		mRefreshIcon = (ImageView) findViewById(R.id.refreshicon);
		mDelLayout = (LinearLayout) findViewById(R.id.delete_layout);
		
		downloadTab = (TextView) findViewById(R.id.download_tv);
		localVideoTab = (TextView) findViewById(R.id.localvideo_tv);
		
		View space_view = findViewById(R.id.available_space_layout);
		
		initCheckTabPopWindow();
		// The manager is bound to the available-space view, and the storage size is fetched
		// asynchronously.
		mSizeManager = new ContainSizeManager(space_view);
		mOwnSizeManager = mSizeManager;
        mSizeManager.ansynHandlerSdcardSize();		

	}
	
    private void initScreeWidth() {
    	int screenWidth = FSScreen.getScreenWidth(getApplicationContext());
    	// The right panel takes 34.375% of the screen width and the tappable left area takes the
    	// rest; for example, 1280 gives 440 and 840. Tapping the left area finishes the activity.
    	float rightLayoutWidth = screenWidth * 0.34375f;
		float leftViewWidth = screenWidth - rightLayoutWidth;
		mSideLeftView.getLayoutParams().width = (int) leftViewWidth;
		mSideRightLayout.getLayoutParams().width = (int) rightLayoutWidth;
	}
	
	private void initCheckTabPopWindow() {
		View mPopWindowView = LayoutInflater.from(this).inflate(R.layout.user_checkall_tab, null);
		if (mPopWindowView != null) {
			mDeletePopWindowHeight = FSScreen.getScreenHeight(this) * 6 / 80;
			// Initial width is a fixed 232 px, and onPopWindowSelected may replace it; focusable
			// plus a background drawable lets the popup be dismissed by an outside touch.
			mCheckAllPopWindow = new PopupWindow(mPopWindowView, 232, mDeletePopWindowHeight);
			mCheckAllPopWindow.setFocusable(true);  
			mCheckAllPopWindow.setBackgroundDrawable(new BitmapDrawable());
			initPopWindowComponent(mPopWindowView);
		}
	}
	
	private void initPopWindowComponent(View view) {
		mCheckTabLayout = (RelativeLayout) view.findViewById(R.id.check_tab_layout);
		mCheckTabText = (TextView) view.findViewById(R.id.user_checkall_tv);
		
		mCheckTabLayout.setOnClickListener(this);
	}
	
	
	
	private void initSliderImageView() {
		mSelectBar = (ImageView)this.findViewById(R.id.select_image);	
		// One bar per tab, so it is half the right panel width, which initScreeWidth must have set
		// first; for example, 440 / 2 = 220.
		mImageWidth = mSideRightLayout.getLayoutParams().width/2;
		ViewGroup.LayoutParams vgp = mSelectBar.getLayoutParams();
		vgp.width = mImageWidth;
		mSelectBar.setLayoutParams(vgp);
        Matrix matrix = new Matrix();  
        matrix.postTranslate(0, 0);  
        mSelectBar.setImageMatrix(matrix);
	}
	
	private void initViewPager() {
		mPager = (ViewPager)findViewById(R.id.vpager);
		fragmentsList = new ArrayList<Fragment>(2);
		mDownloadFragment = new DownListSideFragment();
		mLocalVideoFragment = new LocalVideoListSideFragment();
		fragmentsList.add(mDownloadFragment);
		fragmentsList.add(mLocalVideoFragment);
		
		mPagerAdapter = new DownloadSlidePagerAdapter(getSupportFragmentManager(), fragmentsList);
		// Updates the tabs and delete state for the start page before the adapter is attached.
		setPagerCurItem(mCurrItem);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	private void setPagerCurItem(int position) {
		// Header and tab state are updated before the pager moves; when this is called from
		// onPageSelected, the pager is already on that page.
		initTitleAndTab(position);
		this.mCurrItem = position;
		mPager.setCurrentItem(position);
	}
	
	private void initTitleAndTab(int position) {
		switch(position) {
		// Download page: stops and hides refresh, highlights its tab, resets the delete header,
		// and leaves delete mode if its adapter is in it and has items.
		case 0:
			mRefreshIcon.clearAnimation();
			mRefreshLayout.setVisibility(View.GONE);
			mDownloadFragment.updateDeleteIcon(mDelLayout);
			downloadTab.setTextColor(getResources().getColor(R.color.download_manager_textcolor_select));
			localVideoTab.setTextColor(getResources().getColor(R.color.download_manager_textcolor));
			
			cancelDelete();
			if(mDownloadFragment.adapter != null && mDownloadFragment.adapter.isDeleteState() && mDownloadFragment.adapter.getCount() > 0) {				
				mDownloadFragment.handleBackOnDelete();
			}
			break;
		// Local-video page: shows refresh and resumes the spinner if a scan is already running,
		// then resets the header, clears any pending delete selection and resets the delete
		// button.
		case 1:
			mRefreshLayout.setVisibility(View.VISIBLE);
			localVideoTab.setTextColor(getResources().getColor(R.color.download_manager_textcolor_select));
			downloadTab.setTextColor(getResources().getColor(R.color.download_manager_textcolor));
			if(mLocalVideoFragment != null) {
				if(ScanLocalVideoTask.mIsScaning) {
					startRotateAni();
				}
			}
			
			cancelDelete();
			if(mLocalVideoFragment.mLocalVideoAdapter != null && mLocalVideoFragment.mLocalVideoAdapter.isDeleteState()
					&& mLocalVideoFragment.mLocalVideoAdapter.getCount() > 0) {
				mLocalVideoFragment.resetDeleteList();
			}
			mLocalVideoFragment.resetDeleteIconVisiable();
			
			break;
			
		}
	}
	
	public void startRotateAni() {
		Animation rotateAni = AnimationUtils.loadAnimation(this, R.anim.rotateanim);
		LinearInterpolator lin = new LinearInterpolator();  
        rotateAni.setInterpolator(lin);
        // The refresh layout stays unclickable while the icon spins.
        mRefreshLayout.setClickable(false);
		mRefreshIcon.startAnimation(rotateAni);
		
	}
	
	private void cancelDelete() {
		mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
		mTitle.setVisibility(View.VISIBLE);
		mUserDeletecount.setVisibility(View.GONE);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once, when initViewPager builds the listener, after initSliderImageView has set
		 * mImageWidth; with width 220 and offset 0, the step is 220.
		 */
		int one = mOffset * 2 + mImageWidth;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			Animation animation = null;	
			// Built from the old mCurrItem before it is overwritten; for example, moving from page
			// 0 to page 1 slides the bar from 0 to 220.
			animation = new TranslateAnimation(one*mCurrItem, one*position, 0, 0);
			
			mCurrItem = position;
			setPagerCurItem(mCurrItem);
			
			// Keeps the bar at its end position after the 300 ms slide.
			animation.setFillAfter(true);
			animation.setDuration(300);
			
			if (mSelectBar != null) {
				mSelectBar.startAnimation(animation);
			}
			// May start a first scan when the local-video page becomes visible.
			autoScanLocalVideo();
		}

	}
	
	private void setViewListener() {
		mUserDeletecount.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
		mDelLayout.setOnClickListener(this);
		downloadTab.setOnClickListener(tabClickListener);
		localVideoTab.setOnClickListener(tabClickListener);
		mSideLeftView.setOnClickListener(this);
		
	}
	
	//点击标题栏切换页面
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.download_tv:
				setPagerCurItem(DOWNLOAD_MANAGER_PAGE);
				break;
			case R.id.localvideo_tv:
				setPagerCurItem(LOCAL_VIDEOS_PAGE);
				break;
			}
		}
	};

	/**
	 * Restores the normal title and idle delete icon; the delete button is shown again only if the
	 * download list has items.
	 */
	public void restoreDeleteView() {
		mTitle.setVisibility(View.VISIBLE);
		mUserDeletecount.setVisibility(View.GONE);
		if(mDownloadFragment.adapter != null && mDownloadFragment.adapter.getCount() > 0){
			mDelLayout.setVisibility(View.VISIBLE);
		}
		mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
	}

	/**
	 * Switches the header to a selected-count label; for example, deleteNum 3 gives the
	 * selected_up text, then " 3 ", then the selected_below text.
	 */
	public void deleteView(int deleteNum) {
		mTitle.setVisibility(View.GONE);
		mUserDeletecount.setVisibility(View.VISIBLE);

		String count = getString(R.string.selected_up) + " " + deleteNum + " "
				+ getString(R.string.selected_below);

		mUserDeleteContent.setText(count);
		mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_highlight_normal);
	}


	/**
	 * Always forwarded to the download fragment, whichever page is showing.
	 */
	public void toggleSDFullView(boolean visible) {
		mDownloadFragment.toggleSDFullView(visible);
	}
	
	private void autoScanLocalVideo() {
		// A scan is started only on the local-video page and only while the preference records
		// that no scan has been done yet.
		if((mCurrItem == LOCAL_VIDEOS_PAGE) && (mLocalVideoFragment != null) && 
				!FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_LOCAL_VIDEO_HAS_SCANED))
		mLocalVideoFragment.refresh();
	}

	
	@Override
	public void destroy() {
		//取消监听直播
		FSLiveObservable.getInstance().delObserver(observer);
		// Unregisters the observer added in onResume, and nulls the static manager only if it is
		// still the one this activity created.
		if (mSizeManager == mOwnSizeManager) {
			mSizeManager = null;
		}
	}
	/**
	 * While registered, a dialog is shown for each non-null live-order entry; null entries are
	 * ignored.
	 */
	FSLiveObserver observer = new FSLiveObserver() {
		@Override
		public void notify(FSDbLiveOrderEntity entry) {
			if(entry != null){
				DialogTools.notifyDialog(DownloadSideActivity.this,entry);
			}
		}
	};
}
