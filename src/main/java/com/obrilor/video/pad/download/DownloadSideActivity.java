/*
 * Hosts the download manager side panel: a left area that closes the activity when tapped, and a
 * right panel at 37.5% of screen width with two tabs over a ViewPager holding a
 * DownloadingFragment page and a DownloadedFragment page. Tab taps, swipes and the delayed
 * start-up choice all go through setPagerCurItem, which restyles the tabs, lets the selected
 * page's fragment update the shared delete icon, and moves the pager. The delete icon forwards its
 * tap to whichever page is current. The storage-space display is kept in a public static field so
 * other code can reach it.
 */
package com.obrilor.video.pad.download;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BaseFragmentActivity;
import com.obrilor.video.pad.adapter.DownloadScrollPagerAdapter;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.util.FSScreen;

import java.util.ArrayList;

public class DownloadSideActivity extends BaseFragmentActivity implements View.OnClickListener {

	 private final static String TAG = "DownloadSideActivity";
	 /**
	  * Set in initView and cleared in destroy only while it still points at this activity's own
	  * instance in mOwnSizeManager, so an older activity's teardown does not clear a newer
	  * activity's manager.
	  */
	 public static ContainSizeManager mSizeManager;
	 private ContainSizeManager mOwnSizeManager;
	 private static final int DOWNLOADING_MANAGER_PAGE = 0;
	 private static final int DOWNLOADED_MANAGER_PAGE = 1;
	 
	 private View mSideLeftView;
	 private LinearLayout mSideRightLayout;
	 private ImageView mDeleteIcon;
	 private TextView mDownloadingTab;
	 private TextView mDownloadedTab;
	 private ViewPager mPager;// 页卡内容
	 private ArrayList<Fragment> fragmentsList;
	 private DownloadScrollPagerAdapter mPagerAdapter;

	 private DownloadingFragment mDownloadingFragment;
	 private DownloadedFragment mDownloadedFragment;
	 /**
	  * Index of the page shown, kept in step with the pager by setPagerCurItem; 0 and 1 match the
	  * order the fragments are added in initViewPager.
	  */
	 private int mCurrItem = DOWNLOADING_MANAGER_PAGE;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// If hiding the action bar throws, for instance because there is none, the activity
			// asks for no title bar instead.
			try{ 
				getSupportActionBar().hide();
			}catch(Exception e){ 
				supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			// Order matters: initView finds the views the later steps use, initScreeWidth must run
			// before initViewPager because PageChangeListener reads the right panel's width when
			// it is built, and initViewPager creates the fragments that setPagerCurItem relies on.
			initView();
			setViewListener();
			initScreeWidth();
			initViewPager();
			
			updateSelectIndex();

	}
	 
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_side_download);
	}
	
	@Override
	public void destroy() {
		FSLiveObservable.getInstance().delObserver(observer);
		if (mSizeManager == mOwnSizeManager) {
			mSizeManager = null;
		}
	}

	private void updateSelectIndex() {
		// One second later, opens the first page if its fragment reports local tasks, otherwise
		// the second page if that one does; with none on either, the page stays as it is. The
		// Handler is made on the thread running onCreate, so the check runs there.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				if (mDownloadingFragment.getLocalTasks() > 0) {
					if (mCurrItem != DOWNLOADING_MANAGER_PAGE) {
						setPagerCurItem(DOWNLOADING_MANAGER_PAGE);
					}
				} else {
					if (mDownloadedFragment.getLocalTasks() > 0) {
						if (mCurrItem != DOWNLOADED_MANAGER_PAGE) {
							setPagerCurItem(DOWNLOADED_MANAGER_PAGE);
						}
					}
				}
			}},1000);
	}
	
	/**
	* 准备直播预约弹框 
	*/
    FSLiveObserver observer = new FSLiveObserver(){

        @Override
        public void notify(FSDbLiveOrderEntity orderEntity) {
            // Null entities are ignored; otherwise a dialog for the order is shown over this
            // activity. The observer is added in onResume and removed in destroy.
            if(orderEntity != null) {
                DialogTools.notifyDialog(DownloadSideActivity.this, orderEntity);
            }

        }
    };
    
	@Override
	protected void onResume() {
		super.onResume();

		FSLogcat.d(TAG, "onResume >>");
		
		FSLiveObservable.getInstance().addObserver(observer);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.side_download_left:
			finish();
			break;
		case R.id.deleteicon:
			// The tap acts on whichever page mCurrItem records as current.
			if (mCurrItem == DOWNLOADING_MANAGER_PAGE) {
				mDownloadingFragment.dispatchDeleteEvent();
			} else if(mCurrItem == DOWNLOADED_MANAGER_PAGE) {
				mDownloadedFragment.dispatchDeleteEvent();
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		
		mSideLeftView = findViewById(R.id.side_download_left);
		mSideRightLayout = (LinearLayout) findViewById(R.id.side_download_right);
		mDeleteIcon = (ImageView) findViewById(R.id.deleteicon);
		mDownloadingTab = (TextView) findViewById(R.id.downloading_tv);
		mDownloadedTab =  (TextView) findViewById(R.id.downloaded_tv);
		View space_view = findViewById(R.id.available_space_layout);
		
        // A fresh manager replaces any earlier static one and is remembered as this activity's own
        // so destroy can tell whether to clear it; ansynHandlerSdcardSize is started right away.
        mSizeManager = new ContainSizeManager(space_view);
        mOwnSizeManager = mSizeManager;
	    mSizeManager.ansynHandlerSdcardSize();
	}
	
	private void initScreeWidth() {
		int screenWith = FSScreen.getScreenWidth(getApplicationContext());
		// The right panel gets 37.5% of the width and the left area the rest; for a 1280-pixel
		// screen that is 480 and 800 pixels, each cast to int.
		float rightLayoutWith = screenWith * 0.375F;
		float leftViewWith = screenWith - rightLayoutWith;
		mSideLeftView.getLayoutParams().width = (int) leftViewWith;
		mSideRightLayout.getLayoutParams().width = (int) rightLayoutWith;
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vpager);
		// List position is the page index: 0 for the DownloadingFragment, 1 for the
		// DownloadedFragment, matching the page constants.
		fragmentsList = new ArrayList<Fragment>(2);
		mDownloadingFragment = new DownloadingFragment();
		// Both fragments get the boolean argument "mode" set to true.
		setDownloadFragmentBundle(mDownloadingFragment,true);
		mDownloadedFragment = new DownloadedFragment();
		setDownloadFragmentBundle(mDownloadedFragment,true);
		fragmentsList.add(mDownloadingFragment);
		fragmentsList.add(mDownloadedFragment);
		mPagerAdapter = new DownloadScrollPagerAdapter(getSupportFragmentManager(), fragmentsList);
		// Styles the tabs and the delete icon for the starting page.
		setPagerCurItem(mCurrItem);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void setDownloadFragmentBundle(Fragment f,boolean isListMode) {
		 Bundle args = new Bundle();
		 args.putBoolean("mode", isListMode);
		 f.setArguments(args);
	}

	private void setPagerCurItem(int item) {
		// Tabs and delete icon are updated first, then the index is stored, then the pager moves;
		// onPageSelected calls back here, so swipes restyle the tabs the same way tab taps do.
		initTitleAndTab(item);
        mCurrItem = item;
        mPager.setCurrentItem(item);
	}

	 /**
	* @param item current page position
	 */
	private void initTitleAndTab(int item) {

		// The selected tab gets the pressed background and white text, the other the normal look,
		// and only the selected page's fragment updates the delete icon; any other value changes
		// nothing.
		switch(item) {
		case DOWNLOADING_MANAGER_PAGE:
			mDownloadingTab.setBackgroundResource(R.drawable.new_button_press);
			mDownloadingTab.setTextColor(getResources().getColor(R.color.white));
			mDownloadedTab.setBackgroundResource(R.drawable.retry_btn_normal);
			mDownloadedTab.setTextColor(getResources().getColor(R.color.download_manager_textcolor));
			mDownloadingFragment.refreshDeleteIcon(mDeleteIcon);
			break;
			
		case DOWNLOADED_MANAGER_PAGE:
			mDownloadingTab.setBackgroundResource(R.drawable.retry_btn_normal);
			mDownloadingTab.setTextColor(getResources().getColor(R.color.download_manager_textcolor));
			mDownloadedTab.setBackgroundResource(R.drawable.new_button_press);
			mDownloadedTab.setTextColor(getResources().getColor(R.color.white));
			mDownloadedFragment.refreshDeleteIcon(mDeleteIcon);
			
			break;
	   }
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Half the right panel's width, read once when the listener is built, so it depends on
		 * initScreeWidth having already set that width.
		 */
		int offset = mSideRightLayout.getLayoutParams().width/2;
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		
		@Override
		public void onPageSelected(int position) {
			// 选择的页卡内容
			Animation animation = new TranslateAnimation(offset * mCurrItem, offset * position, 0, 0);
			mCurrItem = position;
			setPagerCurItem(mCurrItem); 
			animation.setFillAfter(true);
		}

	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.downloading_tv:
				setPagerCurItem(DOWNLOADING_MANAGER_PAGE);
				break;
			case R.id.downloaded_tv:
				setPagerCurItem(DOWNLOADED_MANAGER_PAGE);
				break;
			}

		}
	};


	private void setViewListener() {

		mSideLeftView.setOnClickListener(this);
		mDeleteIcon.setOnClickListener(this);
		mDownloadingTab.setOnClickListener(tabClickListener);
		mDownloadedTab.setOnClickListener(tabClickListener);
	}
	
	public void restoreDeleteView() {
	
		// The icon is made visible only when the first page's adapter exists and holds items; the
		// normal image is set in either case.
		if (mDownloadingFragment.mAdapter!=null && mDownloadingFragment.mAdapter.getCount() > 0) {
			mDeleteIcon.setVisibility(View.VISIBLE);
		}
		mDeleteIcon.setImageResource(R.drawable.pic_delete_normal);
	}
	
	public void deleteView(int cnt) {
		mDeleteIcon.setImageResource(R.drawable.pic_delete_highlight_normal);
	}

	/**
	 * Turns the refresh icon while local videos are scanned (LocalVideoListSideFragment); a panel
	 * without the icon has nothing to turn.
	 */
	public void startRotateAni() {
		View refreshIcon = findViewById(R.id.refreshicon);
		if (refreshIcon != null) {
			Animation rotateAni = AnimationUtils.loadAnimation(this, R.anim.rotateanim);
			rotateAni.setInterpolator(new LinearInterpolator());
			refreshIcon.startAnimation(rotateAni);
		}
	}
}
