/*
 * Hosts the personal center: a sidebar list whose entries each name a fragment class, and a
 * content area replaced with a new instance of the selected entry's fragment. The entry list is
 * rebuilt for each view and leaves out the download entry while FSDas reports checking mode. The
 * static mCurrentPos keeps the selected index across instances, so a new view reopens the same
 * entry. Each selection swaps the content, moves the selected flag, refreshes the adapter and
 * switches the action bar between the delete menu and the main menu. While its view exists the
 * fragment is an FSUser login listener that shows icon, name and VIP badge; clicking the icon or
 * name opens login or offers to log out.
 */
package com.obrilor.video.pad.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.entity.FSUserInfoEntity;
import com.obrilor.video.entity.FSUserVipInfoEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.LoginActivity;
import com.obrilor.video.pad.adapter.PersonalSideBarListAdapter;
import com.obrilor.video.pad.domain.PersonalSideBarItem;
import com.obrilor.video.pad.download.PersonalDownloadFragment;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.utils.PersonalDimens;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.pad.widget.FSYesOrNoDialog;
import com.obrilor.video.user.FSUser;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends Fragment implements FSUser.Login {

    private final String TAG = "PersonalFragment";
    public static final int MSG_WHAT_UPDATE_USER_ICON = 1;

    //user info
    private ImageView mLoginIcon;
    private TextView mLoginName;

    private ImageView mVIPIcon;

    //SideBar
    private ListView mPersonalSideBarListView ;
    private PersonalSideBarListAdapter mPersonalSideBarAdapter;
    private List<PersonalSideBarItem> mPersonalSideBarList;
    /**
     * Static, so it is shared by every instance and outlives the view; it must be a valid index
     * into mPersonalSideBarList, which holds 6 entries in checking mode and 7 otherwise.
     */
    public static int mCurrentPos = 0;

    /**
     * Holds the content fragment created by the last showCorrespondingFragment call, so
     * setUserVisibleHint can forward visibility to it.
     */
    private Fragment fragment;
    /**
     * Chooses the menu that onPrepareOptionsMenu inflates; updateActionBar flips it and
     * invalidates the menu only when the value changes.
     */
    private boolean isDeleteIconOnActionBar = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the host would never call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FSLogcat.v(TAG, "onCreateView, userVisibleHint=" + getUserVisibleHint());
        View rootView = inflater.inflate(R.layout.fragment_personal, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the views must exist before initData sets the adapter, the list must be
        // built before showCurrentFragmentAndUpdateItemInfo indexes it, and registration comes
        // last so login callbacks find the views assigned.
        initView(getView());
        initData();
        setViewListener();
        // On a first show both indexes are equal, e.g. mCurrentPos 0 and position 0, so
        // updateItemInfo clears entry 0 and then sets it again, leaving exactly that entry
        // selected.
        showCurrentFragmentAndUpdateItemInfo(mCurrentPos);
        FSUser.getInstance().register(this);
        FSLogcat.v(TAG, "onActivityCreated, userVisibleHint=" + getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the sidebar tip flags on each resume, not only when the user picks an entry.
        updateSideBarAdapter();
        FSLogcat.i(TAG, "onResume, userVisibleHint=" + getUserVisibleHint());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FSUser.getInstance().unRegister(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        FSLogcat.v(TAG, "onPrepareOptionsMenu, userVisibleHint=" + getUserVisibleHint());
        // Clearing first keeps a repeated prepare from stacking the items of both menus.
        menu.clear();
        MenuInflater inflater = getActivity().getMenuInflater();
        if(isDeleteIconOnActionBar) {
            inflater.inflate(R.menu.delete_action, menu);
            MenuItem menuItem = menu.findItem(R.id.action_deleted);
            FSLogcat.e(TAG, " DeleteViewItem.getInstance(): " + DeleteViewItem.getInstance());
            // The delete item from the freshly inflated menu is handed to the DeleteViewItem
            // singleton each time this branch runs.
            DeleteViewItem.getInstance().setmDeleteItem(menuItem);
        } else {
            inflater.inflate(R.menu.main_activity_actions, menu);

            // In checking mode the search, history and download actions are hidden, matching the
            // download entry being left out of the sidebar.
            if(FSDas.getInstance().isInChecking()) {
                menu.findItem(R.id.action_search).setVisible(false);
                menu.findItem(R.id.action_history).setVisible(false);
                menu.findItem(R.id.action_download).setVisible(false);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    private void initView(View rootView) {
        mPersonalSideBarListView = (ListView) rootView.findViewById(R.id.sidebar_list);

        //user info
        mLoginIcon = (ImageView) rootView.findViewById(R.id.personal_sidebar_login_icon);
         mLoginName = (TextView) rootView.findViewById(R.id.personal_sidebar_login_name);
        mVIPIcon = (ImageView) rootView.findViewById(R.id.icon_vip);

        adjustView(rootView);
    }

    private void adjustView(View rootView) {
        //user info
        mLoginName.setTextSize(PersonalDimens.TEXT_SIZE_BIG);
        mLoginName.setPadding(0, 0, 0, PersonalDimens.SIDEBAR_ITEM_PADDING * 2);
        ((FrameLayout) rootView.findViewById(R.id.personal_sidebar_login_icon_layout)).setPadding(0, PersonalDimens.SIDEBAR_ITEM_PADDING * 2, 0, PersonalDimens.SIDEBAR_ITEM_PADDING);

        // The cast assumes the sidebar layout's params are LinearLayout params, otherwise it
        // throws ClassCastException; the sidebar width is fixed to SIDEBAR_WIDTH.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)((LinearLayout)rootView.findViewById(R.id.personal_sidebar_layout)).getLayoutParams();
        layoutParams1.width = PersonalDimens.SIDEBAR_WIDTH;
        ((LinearLayout)rootView.findViewById(R.id.personal_sidebar_layout)).setLayoutParams(layoutParams1);

        // Both sides get TITLE_ICON_WIDTH, making the login icon square; the params are changed in
        // place without a setLayoutParams call.
        mLoginIcon.getLayoutParams().width = PersonalDimens.TITLE_ICON_WIDTH;
        mLoginIcon.getLayoutParams().height = PersonalDimens.TITLE_ICON_WIDTH;
    }

    private void initData() {
        initPersonalSideBarList();
        initAdapter();
    }

    private void initPersonalSideBarList() {
        mPersonalSideBarList = new ArrayList<PersonalSideBarItem>();
        // Each entry carries its fragment class, dark and light icons, a title, and the menu it
        // wants; updateActionBar reads that menu id, and printLog assumes this order.
        mPersonalSideBarList.add(new PersonalSideBarItem(GuessYouLikeFragment.class, R.drawable.icon_personal_dark_guess_you_like, R.drawable.icon_personal_light_guess_you_like, R.string.personal_guessyoulike, R.menu.main_activity_actions));
        // Leaving out the download entry shifts every later entry down by one, e.g. watch history
        // moves from 2 to 1.
        if(!FSDas.getInstance().isInChecking()) {
            mPersonalSideBarList.add(new PersonalSideBarItem(PersonalDownloadFragment.class, R.drawable.icon_personal_dark_download_manage, R.drawable.icon_personal_light_download_manage, R.string.personal_download_manage, R.menu.delete_action));
        }
        mPersonalSideBarList.add(new PersonalSideBarItem(PersonalPlayHistoryFragment.class, R.drawable.icon_personal_dark_watch_history, R.drawable.icon_personal_light_watch_history, R.string.personal_watch_history, R.menu.delete_action));
        mPersonalSideBarList.add(new PersonalSideBarItem(PersonalCollectionFragment.class, R.drawable.icon_personal_dark_my_favorite, R.drawable.icon_personal_light_my_favorite, R.string.personal_my_favorite, R.menu.delete_action));
        mPersonalSideBarList.add(new PersonalSideBarItem(PersonalSettingFragment.class, R.drawable.icon_personal_dark_setting, R.drawable.icon_personal_light_setting, R.string.personal_setting, R.menu.main_activity_actions));
        mPersonalSideBarList.add(new PersonalSideBarItem(PersonalFeedbackFragment.class, R.drawable.icon_personal_dark_feedback, R.drawable.icon_personal_light_feedback, R.string.personal_feedback, R.menu.main_activity_actions));
        mPersonalSideBarList.add(new PersonalSideBarItem(PersonalAboutFragment.class, R.drawable.icon_personal_dark_about, R.drawable.icon_personal_light_about, R.string.personal_about, R.menu.main_activity_actions));
    }

    private void initAdapter() {
        mPersonalSideBarAdapter = new PersonalSideBarListAdapter(getActivity(), mPersonalSideBarList);
        mPersonalSideBarListView.setAdapter(mPersonalSideBarAdapter);
    }

    private void setViewListener() {
        mLoginIcon.setOnClickListener(onClickShowDialog);
        mLoginName.setOnClickListener(onClickShowDialog);

        mPersonalSideBarListView.setOnItemClickListener(onItemClickShowFragmentAndUpdate);
    }

    private View.OnClickListener onClickShowDialog = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
           FSLogger.getInstance().logi(FSLogger.LT.ACTION , "个人中心->点击登录");
            // A logged-in user is asked to confirm logging out; otherwise LoginActivity is opened.
            if (FSUser.getInstance().isLogin()) {
                showExitLoginDialog();
            } else {
                LoginActivity.start(getActivity());
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickShowFragmentAndUpdate = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            printLog(position);
            // Clicking the selected entry only logs, so the current content fragment instance is
            // kept.
            if(position == mCurrentPos) {
                FSLogcat.d(TAG, "onItemClickShowFragmentAndUpdate position == mCurrentPos");
            } else {
                showCurrentFragmentAndUpdateItemInfo(position);
            }

        }
    };
    private void printLog(int position) {
        // Undoes the shift from the missing download entry, e.g. in checking mode a click on 1
        // becomes 2 and logs watch history; position 0 is not shifted because the first entry is
        // always present.
        if(FSDas.getInstance().isInChecking() && position > 0) {
            position++;
        }
        switch(position) {
            case 0:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->猜你喜欢");
                break;
            case 1:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->下载管理");
                break;
            case 2:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->观看历史");
                break;
            case 3:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->我的收藏");
                break;
            case 4:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->设置");
                break;
            case 5:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->问题反馈");
                break;
            case 6:
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->关于");
                break;
            default:break;
        }
    }

    private void showCurrentFragmentAndUpdateItemInfo(int position) {
        // updateItemInfo reads mCurrentPos as the previous selection, so mCurrentPos must be
        // assigned last.
        showCorrespondingFragment(position);
        updateItemInfo(position);

        updateActionBar(position);
        mCurrentPos = position;
    }

    /**
     * 更新ActionBar
     * @param position
     */
    private void updateActionBar(int position) {
        // Download, watch history and favorites carry delete_action; the other entries use the
        // main menu.
        if(mPersonalSideBarList.get(position).getMenuResId() == R.menu.delete_action) {
           if (!isDeleteIconOnActionBar) {
                isDeleteIconOnActionBar = true;
               // Invalidating triggers onPrepareOptionsMenu again, which now inflates the menu
               // chosen by the new flag value.
               getActivity().supportInvalidateOptionsMenu();
           }
        } else {
            if(isDeleteIconOnActionBar) {
                isDeleteIconOnActionBar = false;
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * 显示相应的Fragment
     * @param position
     */
    private void showCorrespondingFragment(int position){
        try {
            Class<?> correspondingFragmentClass = mPersonalSideBarList.get(position).getFragmentClass();
            // newInstance needs a public no-argument constructor; any failure here is caught below
            // and leaves the old content in place, while the caller still updates the selection
            // and action bar.
            fragment = (Fragment) correspondingFragmentClass.newInstance();
            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            ft.replace(R.id.personal_corresponding_content, fragment);
            // commitAllowingStateLoss lets the replacement proceed after the activity has saved
            // its state, at the cost of the change possibly being lost on restore.
            ft.commitAllowingStateLoss();
        } catch(Exception e) {
            FSLogcat.e(TAG, "showCorrespondingFragment Exception position= " + position +"," +e.toString() );
        }
    }

    /**
     * 根据选中的位置性更新对应的Item的状态
     * @param position 选中的位置
     */
    private void updateItemInfo(final int position) {
        //将之前选中的变为未选中
        mPersonalSideBarList.get(mCurrentPos).setIsSelected(false);
        //更新当前选中的item
        mPersonalSideBarList.get(position).setIsSelected(true);
        // E.g. with mCurrentPos 2 and position 4, entry 2 is cleared and entry 4 set before the
        // list redraws.
        updateSideBarAdapter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        FSLogcat.i(TAG, "PersonalFragment isVisibleToUser==" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility is forwarded only to the collection, play history and download fragments, not
        // to the other content fragments.
        if(fragment != null
                && (fragment instanceof PersonalCollectionFragment
                || fragment instanceof PersonalPlayHistoryFragment
                || fragment instanceof PersonalDownloadFragment)) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }

        if(isVisibleToUser) {
            //更新侧边栏上的提示信息
            updateSideBarAdapter();
        }
    }


    private void updateSideBarAdapter() {
        // The adapter is null until initAdapter runs, e.g. when the hint is set before the view is
        // created.
        if(mPersonalSideBarAdapter != null){
            mPersonalSideBarAdapter.updateIsShowTipFlag();
            mPersonalSideBarAdapter.notifyDataSetChanged();
        }
    }


    //-------------------------------------------------- Login Start ---------------------------------------------------------------
    @Override
    public void login(FSUserInfoEntity entity, FSUserVipInfoEntity fsUserVipInfoEntity) {
        // The VIP badge is only made visible here, never hidden; logout() is where it is set to
        // GONE.
        FSImageLoader.displayLogin2(entity.getRealIcon(), mLoginIcon);
        mLoginName.setText(entity.getNickName());

        if(FSUser.getInstance().isVip()) {
            mVIPIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void logout() {
        mLoginIcon.setImageResource(R.drawable.icon_personal_login);
        mVIPIcon.setVisibility(View.GONE);
        mLoginName.setText(getString(R.string.personal_click_to_login));
    }


    private void showExitLoginDialog() {
        try {
            Resources resources = getResources();
            String msgTitle = resources.getString(R.string.tip);
            String msgContent = resources.getString(R.string.is_confirm_exit_login);
            String positiveText = resources.getString(R.string.confirm);
            String negativeText = resources.getString(R.string.cancel);

            // Both buttons dismiss the dialog, and only the positive one calls FSUser logout.
            FSYesOrNoDialog mClearCacheDialog = new FSYesOrNoDialog(getActivity(), msgTitle, msgContent, positiveText, negativeText, new FSYesOrNoDialog.IYesOrNoDialog() {
                @Override
                public void positive(FSYesOrNoDialog dialog) {
                    FSUser.getInstance().logout();
                    dialog.dismiss();
                }

                @Override
                public void negative(FSYesOrNoDialog dialog) {
                    dialog.dismiss();
                }
            });

            // Cancelable, so back or an outside touch closes the dialog like the negative button,
            // without logging out.
            mClearCacheDialog.setCancelable(true);
            mClearCacheDialog.show();

        } catch (Exception e) {
            // If loading a string or showing the dialog throws, the error is only logged and no
            // dialog appears.
            FSLogcat.e(TAG, "showExitLoginDialog exception is:" + e.toString());
        }
    }

    //-------------------------------------------------- Login End ---------------------------------------------------------------
}
