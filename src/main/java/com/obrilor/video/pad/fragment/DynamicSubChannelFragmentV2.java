/*
 * Builds a sub-channel title bar by fetching the sub-titles for the "channel id" argument and
 * turning them into radio buttons, with a filter button beside them. Picking a sub-title posts
 * NAVI_VIDEO_TAB_CLICK on EventBus with the button's ChannelKeyValue tag. Opening the filter
 * clears the radio selection and posts VIDEO_FILTER_BTN_CLICK. The mIsDestroy flag, set in
 * onDestroyView and cleared in onActivityCreated, stops network callbacks from touching views that
 * are gone.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSSubTitlesEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.manager.ChannelAddRadioButton;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSFilterBtn;

import de.greenrobot.event.EventBus;

/**
 * 底层子频道
 */
public class DynamicSubChannelFragmentV2 extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "";
    private static final String CHANNEL_TAG = "频道页";
    private String mChannelName;
    /**
     * 子频道标题
     */
    private RadioGroup mSubTitlesView;
    /**
     * 频道ID
     */
    private String mChannelId;
    private ChannelAddRadioButton mAddRadioButton;
    private boolean mIsDestroy = false;
    private FSFilterBtn mFilterBtn;
    private RelativeLayout mTopFilterView;
    /**
     * Holds the checkedId last seen by onCheckedChanged, or -1 when nothing is selected, so that a
     * repeated id posts no second event.
     */
    private int mFiltersTabPos = -1;

    /**
     * 搜索子频道
     */
    private FSHandler mFilterHandler = new FSHandler() {
        public void onSuccess(SResp resp) {
            // The UI is rebuilt only when the entity and its subtitles are both non-null.
            // removeAllViews runs before addSubTitleView, so a repeated response replaces the
            // buttons instead of adding duplicates. Any exception from the cast or the view work
            // is logged and dropped.
            if (!mIsDestroy) {
                try {
                    FSSubTitlesEntity entity = (FSSubTitlesEntity) resp.getEntity();
                    if (entity != null) {
                        if (entity.getSubtitles() != null) {
                            EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.NAVI_SUB_REQ_SUCCESS));
                            onChanged(false);
                            mSubTitlesView.removeAllViews();
                            mAddRadioButton.addSubTitleView(mSubTitlesView, entity);
                            mTopFilterView.setVisibility(View.VISIBLE);
                            mFilterBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    FSLogcat.e(TAG, String.format("requestFilterData->error:%s", e.getMessage()));
                }
            }
        }

        public void onFailed(EResp resp) {
            if (!mIsDestroy) {
                FSLogcat.e(TAG, String.format("requestFilterData->error:%s", resp.getErrMsg()));
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsDestroy = false;
        // Without arguments, mChannelId and mChannelName stay null and are used as null in the
        // request and in the filter labels.
        if (getArguments() != null) {
            mChannelId = getArguments().getString("channel id");
            mChannelName = getArguments().getString("channel name");
        }
        // The views must be bound before the listeners are attached and before the request is
        // sent, because the success handler writes into them.
        initView(getView());
        setViewListener();
        requestFilterData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_video_v1_subtitle_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        mIsDestroy = true;
        super.onDestroyView();
    }

    private void initView(View view) {
        mTopFilterView = (RelativeLayout) view.findViewById(R.id.channel_video_v1_subtitle_layout);
        mSubTitlesView = (RadioGroup) view.findViewById(R.id.channel_video_v1_subtitle_radiogroup);
        mFilterBtn = (FSFilterBtn) view.findViewById(R.id.video_v1_filter_btn);
        // setViewDimens reads mTopFilterView and mFilterBtn, so it has to run after they are
        // looked up.
        setViewDimens(view);
        // The success handler uses mAddRadioButton, so a response can only be handled after
        // initView has created it.
        mAddRadioButton = new ChannelAddRadioButton(getActivity());
    }

    /**
     * 设置屏幕适配
     */
    private void setViewDimens(View view) {
        if (FSChannelDimens.IS_ADJUST) {
            view.findViewById(R.id.channel_video_v1_subtitle_layout).setPadding(0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE, 0, 0);
            // This is the same view padded on the line above. getPaddingTop keeps the
            // TABS_TOP_BOTTOM_SPACE top padding just set, while left and right become
            // LONG_VIDEO_DISPLAY_SPACE and bottom becomes TABS_TOP_BOTTOM_SPACE.
            mTopFilterView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, mTopFilterView.getPaddingTop(), FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
            mFilterBtn.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
            mFilterBtn.setPadding(FSChannelDimens.CLASSIFY_BUTTON_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING,
                    FSChannelDimens.CLASSIFY_BUTTON_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING);
        }
    }

    private void setViewListener() {
        mFilterBtn.setOnClickListener(this);
        mSubTitlesView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mFilterBtn != null) {
            // When the filter is hidden, this opens it. Otherwise it checks the button with id 0,
            // which runs onCheckedChanged; when 0 differs from mFiltersTabPos, that closes the
            // filter and posts a tab event.
            if (!mFilterBtn.isShowing()) {
                onChanged(true);
            } else {
                mSubTitlesView.check(0);
            }
        }
    }

    /**
     * 请求筛选数据
     */
    private void requestFilterData() {
        try {
            // The request event is posted before the call. If get throws FSDasException the error
            // is only logged, and no failure event follows.
            EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.REQ_DYNAMIC_SUBCHANNEL_LIST));
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_SUB_TITLE, FSHttpParams.newParams().put("channel", mChannelId), mFilterHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, String.format("requestFilterData->error:%s", e.getMessage()));
        }
    }

    private void onChanged(boolean show) {
        if (mFilterBtn != null) {
            // Both labels are built from CHANNEL_TAG and the channel name, one ending in 打开 and
            // one in 关闭.
            mFilterBtn.changFilterBtn(show, CHANNEL_TAG + "->" + mChannelName + "->筛选->打开", CHANNEL_TAG + "->" + mChannelName + "->筛选->关闭");
            if (mFilterBtn.isShowing()) {
                // Clearing the selection sends -1 to onCheckedChanged, which posts nothing but
                // stores -1. Picking any button afterwards, even the previously chosen one, then
                // posts again.
                mSubTitlesView.check(-1);
                EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.VIDEO_FILTER_BTN_CLICK));
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Example: with mFiltersTabPos at -1, checking id 2 posts an event and stores 2. A later
        // -1 posts nothing and only resets the stored id.
        if (mFiltersTabPos != checkedId && checkedId != -1) {
            onChanged(false);
            Bundle bd = new Bundle();
            // The checked button's tag must be a ChannelKeyValue; otherwise the cast throws here.
            ChannelKeyValue kv = (ChannelKeyValue) group.findViewById(checkedId).getTag();
            bd.putSerializable("navi_tab_key", kv);
            ChannelMessageEvent event = new ChannelMessageEvent(ChannelMessageEvent.NAVI_VIDEO_TAB_CLICK, bd);
            EventBus.getDefault().post(event);
        }
        mFiltersTabPos = checkedId;
    }
}
