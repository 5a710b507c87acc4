/*
 * Shows one navigation page as a row of channel tabs over a swappable content area, filled from
 * the channel home page request keyed by the "nav_id" argument. A successful response becomes a
 * tab list: a fixed recommend tab first, then one tab per usable block. Each tab check builds a
 * template fragment through ChannelTemplateFactory and swaps it into the display container. The
 * recommend tab receives the album entity and nav id, and channel tabs receive their channel id
 * and name. The filter button forwards clicks to the current child fragment and keeps its open or
 * closed state in step through onChanged. onActivityCreated must run initView before requestData
 * and setViewListener, because both use the views it looks up.
 */
package com.obrilor.video.pad.aggregate;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelMediaDisplayTab;
import com.obrilor.video.pad.fragment.ChannelTemplateBaseFragment;
import com.obrilor.video.pad.fragment.ChannelTemplateFactory;
import com.obrilor.video.pad.manager.ChannelAddRadioButton;
import com.obrilor.video.pad.manager.FSFilterViewAnimation;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSFilterBtn;

import java.util.ArrayList;
import java.util.List;

public class AggregateMainFragment extends ChannelTemplateBaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, FSFilterViewAnimation.DisplayChangedListener {

    private static final String TAG = "AggregateMainFragment";
    /**
     * -1 means no tab has been handled yet, so the first check, id 0, always counts as a change
     * and loads a fragment.
     */
    private int mChannelTabCheckedId = -1;// 频道 tab 位置
    private ChannelAddRadioButton mChannelRadio;
    private RadioGroup mChannelTabs;
    private FSMediaAlbumEntity mAlbumEntity;
    private FSFilterBtn mFilterBtn;
    private ChannelTemplateBaseFragment mBaseFragment;
    private RelativeLayout mRootView;
    private RelativeLayout mFilterLay;
    private String mNavId;
    /**
     * The default of 150 is only used until initView replaces it with a value derived from the
     * screen width.
     */
    private int mTabRadioButtonWidth = 150;
    
    private List<ChannelMediaDisplayTab> mChannelMediaDisplayTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_media, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read first because requestData sends mNavId as the "nav_id" parameter.
        getExtraParams();
        initView(getView());
        requestData();
        setViewListener(0);
    }

    /**
     * 获取传递的参数
     */
    private void getExtraParams() {
        Bundle b = getArguments();
        if (b != null) {
            mNavId = b.getString("nav_id");
        }
    }

    /**
     * 初始化布局
     * 
     * @param view
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        // Divides 11/12 of the screen width among eight tabs, evaluated left to right in integer
        // math; for a width of 1920 this gives 1920*11 = 21120, then /12 = 1760, then /8 = 220.
        mTabRadioButtonWidth = FSChannelDimens.SCREEN_WIDTH * 11 / 12 / 8;
        mRootView = (RelativeLayout) view.findViewById(R.id.channel_media_root);
        mFilterLay = (RelativeLayout) view.findViewById(R.id.channel_filter_lay);
        mChannelTabs = (RadioGroup) view.findViewById(R.id.channel_tabs_radiogroup);
        mFilterBtn = (FSFilterBtn) view.findViewById(R.id.filter_btn);
        setViewDimens();
    }

    private void setViewDimens() {
        // When IS_ADJUST is false, the paddings, margins and text size from the layout file are
        // left unchanged.
        if (FSChannelDimens.IS_ADJUST) {
            mChannelTabs.setPadding(1, 1, 1, 1);
            mRootView.setPadding(0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE, 0, 0);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mChannelTabs.getLayoutParams();
            params1.setMargins(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, 0, 0, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
            mChannelTabs.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mFilterLay.getLayoutParams();
            params2.setMargins(0, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE, FSChannelDimens.TABS_TOP_BOTTOM_SPACE);
            mFilterLay.setLayoutParams(params2);
            mFilterBtn.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
            mFilterBtn.setPadding(FSChannelDimens.CLASSIFY_BUTTON_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING,
                    FSChannelDimens.CLASSIFY_BUTTON_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING);
        }

    }

    /**
     * 生成显示 tab 的数据
     * 
     * @param entity
     */
    private void initDisplayTabsData(FSMediaAlbumEntity entity) {
        // On a null entity the tab list stays unset, so changeChannel returns early and no tabs
        // are drawn; a non-null entity must also return a non-null block list.
        if (entity != null) {
            Resources res = getActivity().getResources();
            mChannelMediaDisplayTabs = new ArrayList<ChannelMediaDisplayTab>();
            // The recommend tab is always at index 0, which is the entry that check(0) in
            // setViewData selects.
            mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("aggregate_recommend", res
                    .getString(R.string.channel_recommend)));
            for (int i = 0; i < entity.getBlocks().size(); i++) {
                FSBaseEntity.Block b = entity.getBlocks().get(i);
                // A block becomes a tab only if it has a channel, a non-empty name and a non-empty
                // channel code, although the tab keeps only the channel id.
                if (b != null && b.getChannel() != null && !TextUtils.isEmpty(b.getName())
                        && !TextUtils.isEmpty(b.getChannel().getCode())) {
                    mChannelMediaDisplayTabs.add(new ChannelMediaDisplayTab("aggregate_channel", b.getName(), b.getChannel().getId()));
                }
            }
            setViewData();
        }
    }

    /**
     * 每个页面继承的setViewListener
     * 
     * @param preThreshold
     */
    @Override
    public void setViewListener(int preThreshold) {
        mChannelTabs.setOnCheckedChangeListener(this);
        mFilterBtn.setOnClickListener(this);
    }

    /**
     * 每个页面继承
     */
    @Override
    protected void setViewData() {
        mChannelRadio = new ChannelAddRadioButton(getActivity());
        mChannelTabs.setVisibility(View.VISIBLE);
        // Tab positions in the RadioGroup must match list indexes, because changChannelTabFragment
        // uses the checked id directly as an index into mChannelMediaDisplayTabs.
        mChannelRadio.addMediaDispalyTabsView(mChannelMediaDisplayTabs, mTabRadioButtonWidth, mChannelTabs); // 添加媒体页的tab
        // Once setViewListener has registered the listener, this check reaches onCheckedChanged
        // and loads the recommend fragment.
        mChannelTabs.check(0);
    }

    /**
     * 重新请求数据实现
     */
    @Override
    protected void getRetryData() {
        // A retry reruns the whole request, including the reset of the no-data, error and progress
        // views.
        requestData();
    }

    @Override
    protected void getMediaData() {

    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        setViewHide(mFSNoDataView);
        // The cast requires the home page response entity to be a FSMediaAlbumEntity; it is kept
        // so setBundle can hand it to the recommend tab.
        mAlbumEntity = (FSMediaAlbumEntity) sresp.getEntity();
        initDisplayTabsData(mAlbumEntity);
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        FSLogcat.e(TAG, eresp.getErrMsg());
        // Error code 100 selects error view variant 0 and every other code selects variant 1.
        if (eresp.getErrCode() == 100){
            showErrorView(0);
        }
        else{
            showErrorView(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until a tab has produced a child fragment; if the button is in its
        // closed state, onChanged(true) switches it to open before the child is asked to show its
        // filter layout.
        if (mBaseFragment != null){
            if (!mFilterBtn.isShowing()){
                onChanged(true);
            }
            mBaseFragment.showFilterLayout();
        }
    }
 

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking the tab that is already current is ignored, so the child fragment is not
        // rebuilt.
        if (mChannelTabCheckedId != checkedId){
            mChannelTabCheckedId = checkedId;
            changChannelTabFragment(checkedId);
            
        }
    }

    private void changChannelTabFragment(int checkedId) {
        // Any exception, such as an index outside the tab list, is only logged, and the current
        // child fragment stays in place.
        try {
            String tabTemplate = mChannelMediaDisplayTabs.get(checkedId).getTemplate();
            String tabName = mChannelMediaDisplayTabs.get(checkedId).getName();
            String channelId = mChannelMediaDisplayTabs.get(checkedId).getChannelId();
            if (!TextUtils.isEmpty(tabTemplate)) {
                // The filter button is hidden on every switch and becomes visible again only when
                // onChanged is called.
                setViewHide(mFilterBtn);
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->" + tabName + "->" + tabName + "");
                FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
                mBaseFragment = ChannelTemplateFactory.getInstance().newTemplate(tabTemplate);
                // If the factory returns null for the template, nothing is replaced, even though
                // mBaseFragment is now null and filter clicks are ignored.
                if (mBaseFragment != null) {
                    mBaseFragment.onAttachInterface(this);
                    setBundle(mBaseFragment, tabTemplate, tabName, channelId);
                    ft.replace(R.id.channel_long_video_display, mBaseFragment);
                    // commitAllowingStateLoss lets a tab switch go through after the fragment
                    // state has been saved, at the cost that the switch may not survive a state
                    // restore.
                    ft.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "changChannelTabFragment", e);
        }
    }
    
    /**
     * Templates other than the two known names get no arguments at all.
     */
    private void setBundle(Fragment fg, String template, String name, String channelId) {
        if (template.equals("aggregate_recommend")) {
            Bundle mainBundle = new Bundle();
            mainBundle.putSerializable("aggregate album entity", mAlbumEntity);
            mainBundle.putString("nav_id", mNavId);
            fg.setArguments(mainBundle);
            // The entity is handed to the recommend fragment once and the field is then cleared,
            // so a later return to the recommend tab puts a null value under that key.
            mAlbumEntity = null;
        } else if (template.equals("aggregate_channel")) {
            Bundle chBundle = new Bundle();
            chBundle.putSerializable("channel id", channelId);
            chBundle.putString("tabName", name);
            chBundle.putString("template", template);// 标识频道模板名称
            fg.setArguments(chBundle);
        } 
    }
    
    /**
     * 请求频道首页数据
     */
    private void requestData() {
        // The views are reset to no-data and progress before the request; the result arrives
        // through mChannelDasHandler in onFSHandlerSuccess or onFSHandlerFailed.
        showNoDataView();
        hideErrorView();
        showProgressView();
        try {
            String url = FSDas.getInstance().get(FSDasReq.PO_CHANNEL_HOMEPAGE_V5,
                    FSHttpParams.newParams().put("nav_id", mNavId), mChannelDasHandler, true);
            FSLogcat.i(TAG, "request channle home url:" + url);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /********************************************
     * 筛选按钮 事件
     ********************************************/
    @Override
    public void onChanged(boolean isShow) {
        if (mFilterBtn != null){
            // isShown reports view visibility, while isShowing reports the button's own open or
            // closed state.
            if (!mFilterBtn.isShown()){
                setViewShow(mFilterBtn);
            }
            if (mFilterBtn.isShowing() != isShow) {
                mFilterBtn.changFilterBtn(isShow, "频道页->" + mChannelName + "->全部->筛选->打开", "频道页->"
                        + mChannelName + "->全部->筛选->关闭");
            } 
        }
    }
    
    /**
     * Selects the first tab whose channel id equals channelId; the check then runs
     * onCheckedChanged, which swaps the fragment, and an unknown id changes nothing.
     */
    public void changeChannel(String channelId) {
        if (TextUtils.isEmpty(channelId) || mChannelMediaDisplayTabs == null || mChannelTabs == null)
            return;
        for (int i = 0; i < mChannelMediaDisplayTabs.size(); i++) {
            ChannelMediaDisplayTab tab = mChannelMediaDisplayTabs.get(i);
            if (channelId.equals(tab.getChannelId())) {
                mChannelTabs.check(i);
                return;
            }
        }
    }
}
