/*
 * Hosts the personal download screen: a radio-button tab bar switches a non-swipeable pager
 * between the downloads list and the local video list, and the action bar menu is rebuilt to match
 * the selected page. The selected page lives in the static mCurrItem, so it outlasts this fragment
 * instance until onDestroy resets it, and onResume re-applies it. Tab clicks go through
 * setPagerCurItem, which invalidates the options menu so onPrepareOptionsMenu inflates the delete
 * or delete-and-refresh actions and hands those items to the DeleteViewItem and FSRefresh
 * singletons. An SD card size manager is created once the view exists and refreshed whenever the
 * fragment becomes visible.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BaseFragmentActivity;
import com.obrilor.video.pad.adapter.DownloadSlidePagerAdapter;
import com.obrilor.video.pad.download.ContainSizeManager;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.manager.FSRefresh;
import com.obrilor.video.pad.widget.FSViewPager;

import java.util.ArrayList;

public class PersonalDownloadFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "PersonalDownloadFragment";
    public static final int DOWNLOAD_PAGE = 0;
    public static final int LOCAL_VIDEO_PAGE = 1;
    /**
     * Static, so a new instance reopens on the last selected page; onDestroy sets it back to
     * DOWNLOAD_PAGE.
     */
    public static int mCurrItem = DOWNLOAD_PAGE;
    private RadioGroup mTitleTabs;
    private FSViewPager mPager;
    private DownloadSlidePagerAdapter mPagerAdapter;
    private DownloadListFragment mDownloadFragment;
    private LocalVideoListFragment mLocalVideoFragment;
    private ArrayList<Fragment> fragmentsList;
    /**
     * Static and only assigned in initView, so setUserVisibleHint null-checks it because that hint
     * can come before the view is built.
     */
    public static ContainSizeManager mSizeManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is never called and the per-page delete and refresh
        // actions never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_download, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because getView() is only non-null after
        // onCreateView has returned the inflated layout.
        initView(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        FSLogcat.e(TAG, "mCurrItem:" + mCurrItem);
        setPagerCurItem(mCurrItem);
    }

    private void initView(View view) {
        mTitleTabs = (RadioGroup) view.findViewById(R.id.download_tabs_radiogroup);
        mTitleTabs.setOnCheckedChangeListener(this);
        initViewPager(view);
        // Built after the pager so the size view is looked up in the same inflated layout, then
        // asked at once to load the SD card size.
        mSizeManager = new ContainSizeManager(view);
        mSizeManager.ansynHandlerSdcardSize();
    }

    private void initViewPager(View view) {
        mPager = (FSViewPager) view.findViewById(R.id.vpager);
        // Swiping is off, so the radio tabs are the only way to change page.
        mPager.setPagingEnabled(false);
        fragmentsList = new ArrayList<Fragment>(2);
        mLocalVideoFragment = new LocalVideoListFragment();
        mDownloadFragment = new DownloadListFragment();
        // Insertion order must match the page constants: download at index 0 (DOWNLOAD_PAGE),
        // local video at index 1 (LOCAL_VIDEO_PAGE).
        fragmentsList.add(mDownloadFragment);
        fragmentsList.add(mLocalVideoFragment);
        mPagerAdapter = new DownloadSlidePagerAdapter(getChildFragmentManager(), fragmentsList);
        mPager.setAdapter(mPagerAdapter);
        // Both child fragments must already be assigned, since setPagerCurItem calls into them
        // directly.
        setPagerCurItem(mCurrItem);
    }

    /**
     * Records the page, moves the pager, and has the activity rebuild its options menu for that
     * page. It then resets delete state on the page being shown and registers that page's
     * listeners.
     */
    private void setPagerCurItem(int index) {
        mCurrItem = index;
        mPager.setCurrentItem(index);
        getActivity().supportInvalidateOptionsMenu();
        if (LOCAL_VIDEO_PAGE == index) {
            mLocalVideoFragment.resetFSDeleteItem();
            mDownloadFragment.hideDeleteSelectlayout();
            if(mLocalVideoFragment != null && !FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_LOCAL_VIDEO_HAS_SCANED)){
                // Triggers a local scan only while the preference records that no scan has
                // finished yet, so later visits reuse the earlier results.
                mLocalVideoFragment.refresh();
            }
            FSLogcat.v(TAG, " LOCAL_VIDEO_PAGE ");
            mLocalVideoFragment.setListener();
        } else if (index == DOWNLOAD_PAGE) {
            // The download grid may not exist yet on the first call from initViewPager, so delete
            // state is reset only once it does.
            if (mDownloadFragment.mGridView != null) {
                mDownloadFragment.resetFSDeleteItem();
            }
            FSLogcat.v(TAG, " DOWNLOAD_PAGE ");
            mDownloadFragment.setViewListener();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current selection rather than checkedId. Ids other than the two tab
        // buttons are ignored and leave the page unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.btn_download: {
                setPagerCurItem(DOWNLOAD_PAGE);
                break;
            }
            case R.id.btn_local: {
                setPagerCurItem(LOCAL_VIDEO_PAGE);
                break;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null &&
                ((BaseFragmentActivity) getActivity()).getSupportActionBar() != null) {
            // The menu is replaced only when the activity's action bar has navigation index 2
            // selected and PersonalFragment.mCurrentPos is 0. Otherwise the existing menu is left
            // untouched.
            if (((BaseFragmentActivity) getActivity()).getSupportActionBar().getSelectedNavigationIndex() == 2 &&
                    PersonalFragment.mCurrentPos == 0) {
                // Cleared first so actions from the previous page or another tab do not pile up on
                // each invalidate.
                menu.clear();
                MenuInflater inflater = getActivity().getMenuInflater();
                if (mCurrItem == DOWNLOAD_PAGE) {
                    inflater.inflate(R.menu.delete_action, menu);
                    MenuItem menuItem = menu.findItem(R.id.action_deleted);
                    FSLogcat.e(TAG, " DeleteViewItem.getInstance(): " +
                            DeleteViewItem.getInstance());
                    // The singleton keeps this menu item so other code can show or hide the delete
                    // action. The download list then hides it until a selection calls for it.
                    DeleteViewItem.getInstance().setmDeleteItem(menuItem);
                    if (mDownloadFragment != null) {
                        mDownloadFragment.hideDelItem();
                    }

                } else if (mCurrItem == LOCAL_VIDEO_PAGE) {
                    inflater.inflate(R.menu.delete_refresh_action, menu);
                    MenuItem deleteItem = menu.findItem(R.id.action_deleted);
                    MenuItem refreshItem = menu.findItem(R.id.action_refresh);
                    DeleteViewItem.getInstance().setmDeleteItem(deleteItem);
                    if (mLocalVideoFragment != null) {
                        FSRefresh.getInstance().setRefreshMenuItem(refreshItem);
                        mLocalVideoFragment.hideDelItem();
                    }
                }
            }
            // Reached only when both the activity and its support action bar exist, so in other
            // cases the superclass is not called either.
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        FSLogcat.e(TAG, "setUserVisibleHint" + isVisibleToUser +
                ";isVisibleToUser:" + mCurrItem);

        super.setUserVisibleHint(isVisibleToUser);
        // The downloads child always gets the hint. The local child gets it only while it is the
        // current page, so a hidden local list is not told it became visible.
        if (mDownloadFragment != null) {
            mDownloadFragment.setUserVisibleHint(isVisibleToUser);
        }
        if (mLocalVideoFragment != null && LOCAL_VIDEO_PAGE == mCurrItem) {
            mLocalVideoFragment.setUserVisibleHint(isVisibleToUser);
        }
        // Each time the fragment becomes visible, the SD card size is fetched again, so space
        // freed or used elsewhere shows up.
        if (isVisibleToUser && mSizeManager != null) {
            mSizeManager.ansynHandlerSdcardSize();
        }
    }

    @Override
    public void onDestroy() {
        FSLogcat.e("onDestroy");
        // Lets the DeleteViewItem singleton drop what it holds for this screen before the fragment
        // is gone.
        DeleteViewItem.getInstance().handleOnDestroyView();
        mCurrItem = DOWNLOAD_PAGE;
        super.onDestroy();
    }
}
