/*
 * Base class for fragments that show one media resource. onActivityCreated caches the host
 * activity and reads the entry entity from the arguments, then calls the subclass hooks initView,
 * setListener and initData in that order. Subclasses assign the view fields in initView. The show
 * and hide helpers skip any of those fields that are still null, so a subclass may leave out any
 * of these views. mCallHandler and mIsForceRequest are set from outside but not read in this
 * class.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.ToastUtils;

public abstract class MediaVideoBaseFragment extends Fragment {
    protected ScrollView mNoDataScrollView;
    protected FrameLayout mFSNoDataView;//数据为空时显示
    protected ProgressBar mProgressBar;//加载时的进度条
    protected FSErrorView mFSErrorView;//请求数据失败时显示
    /**
     * Filled from the "enterEntity" argument or by setMid, whichever runs last.
     */
    public FSEnterMediaEntity mEnterEntity;//当前要显示的资源实体
    protected Handler mCallHandler;//通讯用的Handler
    protected FragmentActivity mActivity;//上下文

    public Handler getmHandler() {
        return mCallHandler;
    }

    /**
     * Set through setIsForceRequest; this class only stores it.
     */
    protected boolean mIsForceRequest;// 是否强制重新请求

    public void setIsForceRequest(boolean isForceRequest) {
        this.mIsForceRequest = isForceRequest;
    }

    public void setmHandler(Handler mHandler) {
        this.mCallHandler = mHandler;
    }

    /**
     * 初始化UI
     */
    public abstract void initView();

    /**
     * 设置Listener
     */
    public abstract void setListener();

    /**
     * 初始化Data
     */
    public abstract void initData();

    /**
     * 刷新fragment
     */
    public abstract void refreshFragment();

    /**
     * item Click
     */
    public void onListItemClick(AdapterView<?> l, View v, int position, long id) {

    }

    /**
     * 获取Arguments
     */
    public void getmArguments() {
        // getArguments is null when no bundle was attached; mEnterEntity then keeps any value
        // given by setMid.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle lacks the key, getSerializable returns null and this assignment
            // replaces an entity set earlier by setMid.
            mEnterEntity = (FSEnterMediaEntity) bundle
                    .getSerializable("enterEntity");
        }
    }

    /**
     * 记录传入的资源实体
     *
     * @param entity
     */
    public void setMid(FSEnterMediaEntity entity) {
        // A null entity is ignored, so the previous entity stays in place.
        if(entity != null) {
            mEnterEntity = entity;
        }
    }

    /**
     * 抽出来需要在各Fragment调用
     *
     * @param type    请求参数
     * @param params  参数
     * @param handler 回调
     */
    public void requestHttpData(FSDasReq type, FSHttpParams params, FSHandler handler) throws FSDasException {
        // Any FSDasException is passed on to the caller; the result is delivered to the given
        // handler.
        FSDas.getInstance().get(type, params, handler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is cached before the hooks run so they and the toast helpers can use it.
        // initData comes last so that the views and listeners it may drive already exist.
        mActivity = getActivity();
        getmArguments();
        initView();
        setListener();
        initData();
    }


    /**
     * Puts the page into its loading look: container shown, error hidden, spinner on.
     */
    protected void initNoDataView() {
        // 显示总体容器，隐藏出错提示，显示进度条
        showNoDataView();
        hideErrorView();
        showProgressView();
    }

    /**
     * 显示整体容器
     */
    private void showNoDataView() {
        // The scroll wrapper is only made visible when the no-data frame also exists.
        if (mFSNoDataView != null) {
            if (mNoDataScrollView != null) {
                mNoDataScrollView.setVisibility(View.VISIBLE);
            }
            // isShown is also false when an ancestor is hidden, so this may set VISIBLE on a view
            // that is already VISIBLE, which has no effect.
            if (mFSNoDataView.isShown() == false) {
                mFSNoDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏出错提示View
     */
    private void hideErrorView() {
        if (mFSErrorView != null) {
            mFSErrorView.hide();
        }
    }

    /**
     * 显示出错提示View
     */
    protected void showErrorView(int errCode) {
        if (mFSErrorView != null) {
            mFSErrorView.show(errCode);
        }
    }

    /**
     * 隐藏进度条
     */
    protected void hideProgressView() {
        if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * 显示进度条
     */
    protected void showProgressView() {
        if (mProgressBar != null && !mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除整个无数据容器
     */
    protected void removeNoDataView() {
        if (mFSNoDataView != null) {
            if (mNoDataScrollView != null) {
                mNoDataScrollView.setVisibility(View.GONE);
            }

            if (mFSNoDataView.getVisibility() != View.GONE) {
                mFSNoDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 通知没有数据
     */
    protected void sayNoData() {
        // Both toast helpers depend on mActivity, which is set in onActivityCreated.
        ToastUtils.show(mActivity, R.string.sorrynodata);
    }

    /**
     * 通知检查网络
     */
    protected void sayCheckNetWork() {
        ToastUtils.show(mActivity, R.string.report_load_failed_no_net);
    }

    /**
     * Shared retry listener for the error view. A tap while the spinner is showing is ignored, so
     * repeated taps do not start overlapping initData calls.
     */
    protected FSErrorView.OnRetryClick onRetryClick = new FSErrorView.OnRetryClick() {

        @Override
        public void retry(FSErrorView errorView) {
            if (mProgressBar == null || !mProgressBar.isShown()) {
                showProgressView();
                initData();
            }
        }
    };

}
