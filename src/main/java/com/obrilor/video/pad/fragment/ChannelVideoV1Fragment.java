/*
 * Hosts a video channel page with a row of subtitle radio buttons and a filter button above a
 * frame that holds one child content fragment at a time. On activity creation it builds the views,
 * requests the subtitle list and wires the listeners. A successful response fills the radio group.
 * Checking a button or pressing the filter button swaps the child fragment through
 * ChannelTemplateFactory. mIsRetrievalFragment and mFiltersTabPos record the current child and
 * tab, so the handlers know whether to swap or only reopen the filter layout.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSSubTitlesEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.manager.ChannelAddRadioButton;
import com.obrilor.video.pad.manager.FSFilterViewAnimation;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSFilterBtn;

public class ChannelVideoV1Fragment extends ChannelTemplateBaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, FSFilterViewAnimation.DisplayChangedListener {
    private final String TAG = "ChannelVideoV1Fragment";

    private RelativeLayout mTopFilterView;
    private FrameLayout mContentView;
    private RadioGroup mSubTitlesView;
    private FSFilterBtn mFilterBtn;//筛选按钮

    private ChannelAddRadioButton mAddRadioButton;
    private FSSubTitlesEntity mSubTitlesEntity;
    private ChannelTemplateBaseFragment mContentFragment;//内容Fragment

    /**
     * Id of the last checked subtitle button, or -1 when none is checked; onCheckedChanged
     * compares against it so the same id reported again does not rebuild the child fragment.
     */
    private int mFiltersTabPos = -1;

    private boolean mIsRetrievalFragment;//子内容是否检索Fragment
    /**
     * Set once a cached subtitle response has been shown, so a later failed request leaves that
     * content on screen instead of showing the error view.
     */
    private boolean mIsHaseCacheData = false;//是否已有缓存数据

    /**
     * Maps this page's template name to this class in the factory, so the factory can build it by
     * name.
     */
    public static void register() {
        ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenChannel.Template.VEDIO.name, ChannelVideoV1Fragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_video_v1, container, false);
        return view;
    }

    /**
     * Views exist only after onCreateView, so the lookups, the request and the listener wiring
     * happen here in that order; setViewListener ignores its threshold argument.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        initData();
        setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTopFilterView = (RelativeLayout) view.findViewById(R.id.channel_video_v1_subtitle_layout);
        mContentView = (FrameLayout) view.findViewById(R.id.channel_video_v1_display);

        mSubTitlesView = (RadioGroup) view.findViewById(R.id.channel_video_v1_subtitle_radiogroup);
        mFilterBtn = (FSFilterBtn) view.findViewById(R.id.video_v1_filter_btn);

        setViewDimens(view);
        setViewData();
    }

    private void setViewDimens(View view) {
        if (FSChannelDimens.IS_ADJUST) {
            view.findViewById(R.id.channel_video_root).setPadding(0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE, 0, 0);
            mTopFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
            mFilterBtn.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
            mFilterBtn.setPadding(FSChannelDimens.CLASSIFY_BUTTON_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING, FSChannelDimens.CLASSIFY_BUTTON_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mAddRadioButton = new ChannelAddRadioButton(getActivity());

        // Content starts hidden, with the no-data and progress views showing, until
        // onFSHandlerSuccess reveals it when the subtitle request answers.
        setAllViewVisible(false);
        showNoDataView();
        hideErrorView();
        showProgressView();

        getMediaData();
    }


    private void setAllViewVisible(boolean flag) {
        if (flag) {
            setViewShow(mTopFilterView);
            setViewShow(mFilterBtn);
            setViewShow(mContentView);
        } else {
            setViewHide(mTopFilterView);
            setViewHide(mContentView);
        }
    }

    @Override
    protected void getMediaData() {
        try {
            // The response arrives through mChannelDasHandler; if the request cannot be issued it
            // is only logged, and the progress state stays as it was.
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_SUB_TITLE, getFSHttpParams(), mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getMediaData:ErrMsg==e==>" + e.getMessage());
        }
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
            mSubTitlesEntity = (FSSubTitlesEntity) sresp.getEntity();

            if (mSubTitlesEntity != null) {
                removeNoDataView();
                setAllViewVisible(true);
                onChanged(false);
                // Clearing first keeps a second response, such as network data after cached data,
                // from adding the subtitle buttons twice.
                mSubTitlesView.removeAllViews();
                mAddRadioButton.addSubTitleView(mSubTitlesView, mSubTitlesEntity);
                if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
                    mIsHaseCacheData = true;
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
        }
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            // Once cached subtitles are showing, a failure is ignored; otherwise error code 100
            // shows error view 0 and every other code shows view 1.
            if (!mIsHaseCacheData) {
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onSuccess:ErrMsg==e==>" + e.getMessage());
        }

    }

    @Override
    public void setViewListener(int preThreshold) {
        mFilterBtn.setOnClickListener(this);
        mSubTitlesView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Outside retrieval mode the press swaps in the retrieval template labelled with the
        // localized "all" string, which is empty when the fragment is detached, then opens the
        // filter and unchecks every tab. Inside retrieval mode it opens the filter and asks the
        // child to show its filter layout.
        if (!mIsRetrievalFragment) {
            String s = (getActivity() != null) ? getActivity().getResources().getString(R.string.channel_all) : "";
            changContentFragment(new ChannelKeyValue(FSOpen.OpenVideo.Template.RETRIEVAL.name, "01",
                    s));
            onChanged(true);
            // check(-1) fires onCheckedChanged with -1, which that method ignores; resetting
            // mFiltersTabPos lets the next tap on the previously selected tab load it again.
            mSubTitlesView.check(-1);
            mFiltersTabPos = -1;//不选中筛选标签
        } else {
            if (!mFilterBtn.isShowing()) {
                onChanged(true);
            }
            mContentFragment.showFilterLayout();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skips -1, which is reported when the group is cleared, and skips the tab already loaded;
        // the checked button's tag must be a ChannelKeyValue or the cast in refreshDataByArg
        // throws.
        if (mFiltersTabPos != checkedId && checkedId != -1) {
            mFiltersTabPos = checkedId;
            refreshDataByArg(group.findViewById(checkedId).getTag());
        }
    }

    @Override
    protected void refreshDataByArg(Object arg) {
        ChannelKeyValue ky = (ChannelKeyValue) arg;
        changContentFragment(ky);
    }

    /**
     * A null key, an empty template name, or a name the factory cannot build leaves the current
     * child and mIsRetrievalFragment unchanged.
     */
    private void changContentFragment(ChannelKeyValue ky) {
        if (null == ky) {
            return;
        }

        String template = ky.getKey();

        if (TextUtils.isEmpty(template)) {
            return;
        }

        //记录子标签点击日志
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + mChannelName + "->" + ky.getName());

        ChannelTemplateBaseFragment newFragment = ChannelTemplateFactory.getInstance().newTemplate(template);
        if (null != newFragment) {
            mContentFragment = newFragment;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("id", mChannelId);
            bundle.putString("name", mChannelName);
            bundle.putString("template", template);
            bundle.putString("tabName", ky.getName());
            bundle.putString("subChannelId", ky.getValue());
            mContentFragment.setArguments(bundle);
            ft.replace(R.id.channel_video_v1_display, mContentFragment);
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved, though the change may then not survive a restore.
            ft.commitAllowingStateLoss();

            // The retrieval child receives the filter button so it can drive it; other children
            // set the flag to false, so the next filter press swaps in a new retrieval child.
            if (template.equals(FSOpen.OpenVideo.Template.RETRIEVAL.name)) {//判断子内容请求是否检索
                mIsRetrievalFragment = true;
                /*传递数据给检索Fragment*/
                mContentFragment.transmitData(mFilterBtn);
            } else {
                mIsRetrievalFragment = false;
            }
        }
    }

    @Override
    protected void getRetryData() {
        getMediaData();
    }

    @Override
    public void onDestroy() {
        if (mContentFragment != null) {
            mContentFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onChanged(boolean isShow) {
        if (null != mFilterBtn) {
            mFilterBtn.changFilterBtn(isShow, "频道页->" + mChannelName + "->筛选->打开", "频道页->" + mChannelName + "->筛选->关闭");
        }
    }
}
