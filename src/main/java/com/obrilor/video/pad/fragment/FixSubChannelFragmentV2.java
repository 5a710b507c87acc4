/*
 * Builds a channel's top navigation from four fixed first-level tabs (media_all, media_recommend,
 * media_special, media_rank) and two second-level radio groups. One of these holds filter/order
 * buttons fetched from the server, and the other holds four rank periods. Each selection becomes a
 * ChannelMessageEvent posted on EventBus. The fragment also listens on EventBus for
 * REQ_FILTER_CONFIG so that it can fetch the filters again. It registers in onCreateView and
 * unregisters in onDestroyView. onActivityCreated binds the views, attaches the listeners and then
 * builds the tabs, and building them checks tab 1, which starts the event flow.
 */
package com.obrilor.video.pad.fragment;

import android.content.res.Resources;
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
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.domain.ChannelMediaDisplayTab;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.manager.ChannelAddRadioButton;
import com.obrilor.video.pad.utils.FSChannelDimens;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 底层子频道
 */
public class FixSubChannelFragmentV2 extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "FixSubChannelFragmentV2";

    /**
     * These hold the last checkedId handled for each radio group, with -1 meaning none.
     * onCheckedChanged compares against them so a repeated selection is not handled twice.
     */
    private int mChannelTabCheckedId = -1;
    private int mFilterTabCheckedId = -1;
    private int mRankTabCheckedId = -1;

    /**
     * 频道ID
     */
    private String mChannelId;
    /**
     * 顶部的RadioGroup
     */
    private RadioGroup mChannelTabs;
    private RadioGroup mChannelFilterTabs;
    private RadioGroup mChannelRankTabs;
    /**
     * 一级栏目tab(全部 推荐 专题 排行)
     */
    private ArrayList<ChannelMediaDisplayTab> mChannelMediaDisplayTabs;
    private ArrayList<ChannelMediaDisplayTab> mChannelRankDisplayTabs;
    private ChannelAddRadioButton mAddRadio;
    private RelativeLayout mFilterLay;
    private boolean mIsDestroy = false;
    /**
     * tab的宽度
     */
    private int mTabRadioButtonWidth;

    /**
     * 全部内容（筛选）子频道
     */
    private FSHandler mMediaAllSubChannelHandler = new FSHandler() {

        public void onSuccess(SResp resp) {
            // Filter buttons are rebuilt only when getFilters() is non-null, but the buttons
            // themselves come from getOrders(). mFilterTabCheckedId is reset to -1 so that the
            // first pick in the new list is not taken for a repeat. The whole entity is posted
            // under "filter_entity" for other listeners.
            if (!mIsDestroy) {
                FSMediaFiltersEntity entity = (FSMediaFiltersEntity) resp.getEntity();
                if (entity != null) {
                    if (entity.getFilters() != null) {
                        mChannelFilterTabs.removeAllViews();
                        mFilterTabCheckedId = -1;
                        mChannelFilterTabs.invalidate();
                        mChannelFilterTabs.requestLayout();
                        mAddRadio.addOrderView(mChannelFilterTabs, entity.getOrders());
                        Bundle bd = new Bundle();
                        bd.putSerializable("filter_entity", entity);
                        ChannelMessageEvent ev = new ChannelMessageEvent(ChannelMessageEvent.REQ_FILTER_SUCCESS, bd);
                        EventBus.getDefault().post(ev);
                    }
                }
            }
        }

        public void onFailed(EResp resp) {
            // Only a failed response turns into REQ_FILTER_FAILED. A FSDasException thrown
            // synchronously in reqFilterConfig is only logged.
            if (!mIsDestroy) {
                FSLogcat.e(TAG, String.format("handleTabChanged->req failed:%s", resp.getErrMsg()));
                ChannelMessageEvent ev = new ChannelMessageEvent(ChannelMessageEvent.REQ_FILTER_FAILED);
                EventBus.getDefault().post(ev);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsDestroy = false;
        // Registration is paired with the unregister in onDestroyView, so onEvent is delivered
        // only while this fragment's view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_fix_top_navibar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mChannelId = getArguments().getString("channel id");
        }
        View view = getView();
        // Integer division truncates at each step. For example, a SCREEN_WIDTH of 1280 gives
        // 1280*11 = 14080, then /12 = 1173, then /10 = 117.
        mTabRadioButtonWidth = FSChannelDimens.SCREEN_WIDTH * 11 / 12 / 10;
        mFilterLay = (RelativeLayout) view.findViewById(R.id.channel_filter_lay);
        mChannelTabs = (RadioGroup) view.findViewById(R.id.channel_tabs_radiogroup);
        mChannelFilterTabs = (RadioGroup) view.findViewById(R.id.channel_filter_tabs_radiogroup);
        mChannelRankTabs = (RadioGroup) view.findViewById(R.id.channel_rank_tabs_radiogroup);
        setViewDimens();
        // Listeners are attached before initData, so its check(1) already reaches
        // onCheckedChanged.
        setViewListener();
        initData();
        // This is posted without any request because the first-level tabs here are built locally.
        EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.NAVI_SUB_REQ_SUCCESS));
    }

    @Override
    public void onDestroyView() {
        mIsDestroy = true;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * greenrobot EventBus delivers every ChannelMessageEvent to this onEvent method. Only
     * REQ_FILTER_CONFIG is acted on; all other types are ignored.
     */
    public void onEvent(ChannelMessageEvent event) {
        switch (event.getEventType()) {
            case ChannelMessageEvent.REQ_FILTER_CONFIG:
                reqFilterConfig();
                break;
        }
    }

    /**
     * 设置屏幕适配
     */
    private void setViewDimens() {
        // All margins and padding keep their layout values unless FSChannelDimens.IS_ADJUST is
        // set.
        if (FSChannelDimens.IS_ADJUST) {
            mChannelTabs.setPadding(1, 1, 1, 1);
            RelativeLayout.LayoutParams pms1 = (RelativeLayout.LayoutParams) mChannelTabs.getLayoutParams();
            pms1.setMargins(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, 0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
            mChannelTabs.setLayoutParams(pms1);
            RelativeLayout.LayoutParams pms2 = (RelativeLayout.LayoutParams) mFilterLay.getLayoutParams();
            pms2.setMargins(0, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
            mFilterLay.setLayoutParams(pms2);
        }
    }

    private void setViewListener() {
        mChannelTabs.setOnCheckedChangeListener(this);
        mChannelFilterTabs.setOnCheckedChangeListener(this);
        mChannelRankTabs.setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            switch (group.getId()) {
                case R.id.channel_tabs_radiogroup:
                    // checkedId is used directly as an index, so the first-level button ids must
                    // match positions in mChannelMediaDisplayTabs. An id of -1 or out of range
                    // throws, and the catch below logs it. displayFilterNavi runs on every call,
                    // but handleTabChanged runs only when the id changes.
                    String tabTemplate = mChannelMediaDisplayTabs.get(checkedId).getTemplate();
                    displayFilterNavi(tabTemplate);
                    if (mChannelTabCheckedId != checkedId) {
                        mChannelTabCheckedId = checkedId;
                        handleTabChanged(checkedId);
                    }
                    break;
                case R.id.channel_filter_tabs_radiogroup:
                    if (mFilterTabCheckedId != checkedId) {
                        mFilterTabCheckedId = checkedId;
                        // A cleared group (-1) still updates the stored id but sends no event, so
                        // re-picking the same button later posts again.
                        if (checkedId != -1) {
                            sendFilterChangeEvent(group, checkedId);
                        }
                    }
                    break;
                case R.id.channel_rank_tabs_radiogroup:
                    if (mRankTabCheckedId != checkedId) {
                        mRankTabCheckedId = checkedId;
                        if (checkedId != -1) {
                            sendFilterChangeEvent(group, checkedId);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, String.format("onCheckedChanged->error:%s", e.getMessage()));
        }
    }

    /**
     * Posts NAVI_TAB_CLICK with the template string under "navi_tab_key". media_all fetches the
     * filters again each time it becomes the selected tab. media_rank checks rank button 0 when no
     * rank button is checked yet, and through onCheckedChanged that also posts a
     * NAVI_FILTER_CLICK.
     */
    private void handleTabChanged(int checkedId) {
        Bundle tab_bd = new Bundle();
        String tab_name = mChannelMediaDisplayTabs.get(checkedId).getTemplate();
        tab_bd.putString("navi_tab_key", tab_name);
        ChannelMessageEvent tab_event = new ChannelMessageEvent(ChannelMessageEvent.NAVI_TAB_CLICK, tab_bd);
        EventBus.getDefault().post(tab_event);
        if (tab_name.equals("media_all")) {
            reqFilterConfig();
        } else if (tab_name.equals("media_rank")) {
            if (mChannelRankTabs.getCheckedRadioButtonId() == -1)
                mChannelRankTabs.check(0);
        }
    }

    private void reqFilterConfig() {
        try {
            // A null channel id skips the request silently and posts no failure event.
            if (mChannelId != null) {
                FSDas.getInstance().get(FSDasReq.PM_MEDIA_FILTERS, FSHttpParams.newParams().put("channel", mChannelId), mMediaAllSubChannelHandler);
            }
        } catch (FSDasException e) {
            FSLogcat.e(TAG, String.format("handleTabChanged->error:%s", e.getMessage()));
        }
    }

    /**
     * media_all shows only the filter group and media_rank shows only the rank group. Any other
     * template, such as media_recommend or media_special, hides both.
     */
    private void displayFilterNavi(String template) {
        if (template.equals("media_all")) {
            mChannelFilterTabs.setVisibility(View.VISIBLE);
            mChannelRankTabs.setVisibility(View.GONE);
        } else {
            if (template.equals("media_rank")) {
                mChannelRankTabs.setVisibility(View.VISIBLE);
                mChannelFilterTabs.setVisibility(View.GONE);
            } else {
                mChannelRankTabs.setVisibility(View.GONE);
                mChannelFilterTabs.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filter and rank selections both end here and post NAVI_FILTER_CLICK under the same
     * "navi_filter_key_value" key. Each checked button's tag must be a ChannelKeyValue.
     */
    private void sendFilterChangeEvent(RadioGroup group, int checkedId) {
        ChannelKeyValue kv = (ChannelKeyValue) group.findViewById(checkedId).getTag();
        Bundle filter_bd = new Bundle();
        filter_bd.putSerializable("navi_filter_key_value", kv);
        ChannelMessageEvent filter_event = new ChannelMessageEvent(ChannelMessageEvent.NAVI_FILTER_CLICK, filter_bd);
        EventBus.getDefault().post(filter_event);
    }

    /**
     * The lists and mAddRadio must exist before the buttons are added. check(1) then gives get(1)
     * = media_recommend, which hides both second-level groups and, since the stored id is -1,
     * posts NAVI_TAB_CLICK without a filter request.
     */
    private void initData() {
        initDisplayTabsData(getResources());
        initRankDisplayTabsData(getResources());
        mAddRadio = new ChannelAddRadioButton(getActivity());
        mChannelTabs.setVisibility(View.VISIBLE);
        mAddRadio.addMediaDispalyTabsView(mChannelMediaDisplayTabs, mTabRadioButtonWidth, mChannelTabs);
        mAddRadio.addRankTabsView(mChannelRankDisplayTabs, mChannelRankTabs);
        mChannelTabs.check(1);
    }

    private void initDisplayTabsData(Resources res) {
        // The insertion order sets the indexes that onCheckedChanged and handleTabChanged look up,
        // so reordering these lines changes which template each button selects.
        mChannelMediaDisplayTabs = new ArrayList<ChannelMediaDisplayTab>();
        mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("media_all", res.getString(R.string.channel_all)));
        mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("media_recommend", res.getString(R.string.channel_recommend)));
        mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("media_special", res.getString(R.string.channel_special)));
        mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("media_rank", res.getString(R.string.channel_rank)));
    }

    private void initRankDisplayTabsData(Resources res) {
        // These rank entries only build the rank buttons. Later selections read each button's tag,
        // not this list.
        mChannelRankDisplayTabs = new ArrayList<ChannelMediaDisplayTab>();
        mChannelRankDisplayTabs.add(new ChannelMediaDisplayTab("daily", res.getString(R.string.channel_daily)));
        mChannelRankDisplayTabs.add(new ChannelMediaDisplayTab("weekly", res.getString(R.string.channel_weekly)));
        mChannelRankDisplayTabs.add(new ChannelMediaDisplayTab("monthly", res.getString(R.string.channel_monthly)));
        mChannelRankDisplayTabs.add(new ChannelMediaDisplayTab("total", res.getString(R.string.channel_total)));
    }

}
