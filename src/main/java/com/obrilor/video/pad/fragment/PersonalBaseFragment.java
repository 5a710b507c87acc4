/*
 * Base for personal-center pages that share the DeleteViewItem singleton for multi-select delete.
 * Through the onDeleteListener interface, initDeleteCountView inflates the selection bar and
 * stores its widgets. onActivityCreated then registers this fragment as the delete listener,
 * refreshes the action bar and points the bar's click handling at the singleton. isInitFragment
 * gates setUserVisibleHint, which resets the delete state when the page is hidden and refreshes it
 * when shown. setDeleteTitle switches the bar and the menu icon by the selected count.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BaseFragmentActivity;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.utils.FSMediaConstant;

public abstract class PersonalBaseFragment extends Fragment implements DeleteViewItem.onDeleteListener {

    private final String TAG = "PersonalBaseFragment";
    protected RelativeLayout mDeleteSelectLayout;
    protected ImageView mMoreData;
    protected TextView mSelectDeleteCountTv;
    /**
     * True only between onActivityCreated and onDestroy. This keeps setUserVisibleHint from
     * touching views or the singleton before they are wired.
     */
    private boolean isInitFragment = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FSLogcat.v(TAG, "onCreate");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FSLogcat.v(TAG, "onActivityCreated");
        initView();
        setViewListener();
        isInitFragment = true;
    }

    @Override
    public void onResume() {
        // The subclass refresh runs before super.onResume.
        updateView();
        super.onResume();

    }

    private void initView() {
        DeleteViewItem.getInstance().setDeleteListener(this);
        // The host activity must be a BaseFragmentActivity or this cast throws.
        DeleteViewItem.getInstance().updateActionBar((BaseFragmentActivity) getActivity());
    }

    private void setViewListener() {
        // These fields must already have been set by initDeleteCountView, or these calls
        // dereference null.
        mSelectDeleteCountTv.setOnClickListener(DeleteViewItem.getInstance());
        mMoreData.setOnClickListener(DeleteViewItem.getInstance());
        mDeleteSelectLayout.setOnClickListener(DeleteViewItem.getInstance());
    }

    // 需要在初始化完成之后处理
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, the shared delete state is reset. setDeleteTitle then sees the
        // new count, which for zero hides the bar and restores the normal icon.
        if (!isVisibleToUser && isInitFragment) {
            // 不可见时重置删除状态

            DeleteViewItem.getInstance().handleOnDestroyView();

            setDeleteTitle();
        } else if (isVisibleToUser && isInitFragment) {
            updateView();
        }
    }

    @Override
    public void onDestroy() {
        FSLogcat.i(TAG, "PersonalBaseFragment onDestroy() ");

        // The selection is reset before the singleton is torn down. The widget references are then
        // cleared and the init flag lowered.
        DeleteViewItem.getInstance().initDeleteState();
        DeleteViewItem.getInstance().destory();
        mDeleteSelectLayout = null;
        mMoreData = null;
        mSelectDeleteCountTv = null;
        isInitFragment = false;
        super.onDestroy();
    }

    @Override
    public View initDeleteCountView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_select_delete, null);
        mSelectDeleteCountTv = (TextView) view.findViewById(R.id.user_select_delete_count);
        // Text size scales 19 by height ratio over scaled density, with a floor of 16. For
        // example, ratio 1.0 and density 2.0 give 9.5, so 16 is used; ratio 2.0 and density 1.0
        // give 38.
        float deleteTextSize = Math.max(19 * FSMediaConstant.windowHeightRatio
                / FSMediaConstant.windowScaledDensity, 16);
        mSelectDeleteCountTv.setTextSize(deleteTextSize);
        DeleteViewItem.getInstance().setSelectDeleteCountTv(mSelectDeleteCountTv);
        mMoreData = (ImageView) view.findViewById(R.id.user_select_delete_more);
        mDeleteSelectLayout = (RelativeLayout) view
                .findViewById(R.id.user_select_delete_layout);
        return view;
    }
    @Override
    public void setDeleteTitle() {
        // A count of 0 hides the bar, and a positive count shows it. A negative count matches
        // neither branch and changes nothing.
        if (DeleteViewItem.getInstance().getmDeleteCount() == 0) {
            mDeleteSelectLayout.setVisibility(View.GONE);
            setMenuIcon(R.drawable.pic_delete_normal);
        } else if (DeleteViewItem.getInstance().getmDeleteCount() > 0) {
            showUserSelectedItem();
        }
    }

    private void showUserSelectedItem() {
        mDeleteSelectLayout.setVisibility(View.VISIBLE);
        // The selected count fills the select_video_number format.
        mSelectDeleteCountTv.setText(String.format(getActivity().getString(R.string.select_video_number),
                DeleteViewItem.getInstance().getmDeleteCount()));
        setMenuIcon(R.drawable.pic_delete_highlight_normal);
    }

    private void setMenuIcon(int resDrawable) {
        // The menu item is null until the options menu exists, so the icon change is skipped then.
        if (DeleteViewItem.getInstance().getmDeleteItem() != null) {
            DeleteViewItem.getInstance().getmDeleteItem().setIcon(resDrawable);
        }
    }

    /**
     * Default does nothing; subclasses that support deletion override it.
     */
    @Override
    public void delete() {

    }

    /**
     * update the view
     */
    protected abstract void updateView();

}
