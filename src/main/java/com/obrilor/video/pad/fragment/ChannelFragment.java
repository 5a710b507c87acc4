/*
 * Shows a pad channel page with a channel list and, beside it, a content fragment chosen by the
 * selected channel's template. The first time the page becomes visible it asks FSDas for the
 * channel list. The success callback keeps only channels with a known template, fills mChannelList
 * and a new adapter, then selects the channel given earlier through selectChannel, or the first
 * one. Selecting a channel, by click or by changeChannel, replaces the content area with a
 * fragment that ChannelTemplateFactory builds for it. A failed request shows an error view only if
 * no cached list was shown before.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelTypesListAdapter;
import com.obrilor.video.pad.utils.FSOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道Fragment.
 */
public class ChannelFragment extends ChannelTemplateBaseFragment {
    private final String TAG = "ChannelFragment";

    /**
     * Holds the channels the list shows, in display order; ListView positions index straight into
     * it.
     */
    private List<FSChannelsEntity.Channel> mChannelList = new ArrayList<FSChannelsEntity.Channel>();
    private ChannelTypesListAdapter mAdapter;
    private FrameLayout mContent;
    /**
     * Handed to ChannelTypesListAdapter each time the adapter is rebuilt.
     */
    private final int WIDTH_FACTOR = 12; // 权重12
    /**
     * Position of the channel whose content is shown; a click on this same position is ignored.
     */
    private int mCurrentPos = 0;

    // 是否第一次进来
    private boolean isFirstUserVisibleHint = true;
    /**
     * Channel requested through selectChannel; kept so it can be applied once the list arrives,
     * and used directly when its id is not in the list.
     */
    private FSBaseEntity.Channel mChannel = null;

    /**
     * Set once a cache response has filled the list, so a later failure keeps that list on screen
     * instead of the error view.
     */
    private boolean mIsHaseCatchData = false; // 是否已有缓存数据

    /**
     * 构造方法.
     */
    public ChannelFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView needs the inflated view, which getView returns only after onCreateView, so
        // set-up runs here.
        View view = getView();
        initView(view);
        // 添加监听事件
        setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
    }

    /**
     * 初始化View.
     *
     * @param view 视图
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        // listView
        mAbsListView = (ListView) view.findViewById(R.id.channal_list);

        // FrameLayout
        mContent = (FrameLayout) view.findViewById(R.id.channal_long_video_content);

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
    }

    /**
     * 正常状态显示频道内容.
     */
    private void setChannelsVisible(boolean isVisible) {
        if (isVisible) {
            setViewShow(mAbsListView);
            setViewShow(mContent);
        } else {
            setViewHide(mAbsListView);
            setViewHide(mContent);
        }
    }

    @Override
    public void setViewListener(int preThreshold) {
        mAbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the channel already shown does nothing, so its content fragment is not
                // rebuilt.
                if (mCurrentPos != position) {
                    mCurrentPos = position;
                    mAdapter.setSelection(mCurrentPos);
                    sendChannelMessage(position);
                }
            }
        });
    }

    /**
     * Any exception while swapping the content fragment is logged here instead of reaching the
     * caller, which may be a click or the data callback.
     */
    private void sendChannelMessage(int pos) {
        try {
            changContentFragment(pos);
        } catch (Exception e) {
            FSLogcat.e(TAG, "sendChannelMessage", e);
        }
    }

    /**
     * 更新内容区Fragment.
     */
    private void changContentFragment(int position) {
        // Position -1 means the channel stored by selectChannel was not found, so mChannel itself
        // supplies template, name, id and url; any other position must index mChannelList or the
        // method returns without change.
        FSChannelsEntity.Channel channel = null;

        boolean isHasIntentChannel = false;
        if (position == -1) {
            isHasIntentChannel = true;
            if (mChannel == null) {
                return;
            }
        } else {
            if (mChannelList == null) {
                return;
            }
            if (position >= mChannelList.size() || position < 0) {
                return;
            }

            channel = mChannelList.get(position);
            if (channel == null) {
                return;
            }
        }

        String templateString;
        if (isHasIntentChannel) {
            templateString = mChannel.getTemplate();
        } else {
            templateString = channel.getTemplate();
        }

        String channelName = "";
        // With an empty template no content fragment can be chosen, so nothing is replaced.
        if (!TextUtils.isEmpty(templateString)) {
            if (isHasIntentChannel) {
                channelName = mChannel.getName();
            } else {
                channelName = channel.getName();
            }
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "频道页->频道->" + channelName);

            // When the factory returns null for this template, the current content stays.
            ChannelTemplateBaseFragment template = ChannelTemplateFactory.getInstance()
                    .newTemplate(templateString);
            String channelId;
            String url;
            if (template != null) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                if (isHasIntentChannel) {
                    channelId = mChannel.getId();
                } else {
                    channelId = channel.getId();
                }
                if (isHasIntentChannel) {
                    url = mChannel.getUrl();
                } else {
                    url = channel.getUrl();
                }
                // The new content fragment reads its channel from these four keys.
                bundle.putString("id", channelId);
                bundle.putString("url", url);
                bundle.putString("template", templateString);
                bundle.putString("name", channelName);

                template.setArguments(bundle);
                fragmentTransaction.replace(R.id.channal_long_video_content, template);
                // commitAllowingStateLoss lets the swap go through even after the activity has
                // saved its state, as can happen when the data arrives late.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loading starts only the first time the page becomes visible; later visibility changes
        // keep what was loaded, and reloads go through getRetryData.
        if (isVisibleToUser && isFirstUserVisibleHint) {
            setChannelsVisible(false);
            showNoDataView();
            hideErrorView();
            showProgressView();
            getMediaData();
            isFirstUserVisibleHint = false;
        }
    }

    /**
     * Before the list has loaded the channel is only stored; onFSHandlerSuccess applies it later
     * through changeChannel.
     */
    public void selectChannel(FSBaseEntity.Channel channel) {
        if (channel != null) {
            mChannel = channel;
            if (mChannelList == null || mChannelList.isEmpty()) {
                return;
            }
            changeChannel(channel);
        }
    }

    /**
     * Null selects the first channel. Example: with ids A, B, C and a channel whose id is B,
     * position 1 is highlighted and shown; an unknown id gives -1, which is passed on so the
     * content is built from mChannel itself.
     */
    private void changeChannel(FSBaseEntity.Channel channel) {
        if (channel == null) {
            mCurrentPos = 0;
        } else {
            mCurrentPos = getChannelPosition(channel);
        }
        mAdapter.setSelection(mCurrentPos);
        mAbsListView.setSelection(mCurrentPos);

        sendChannelMessage(mCurrentPos);
    }

    /**
     * Linear search by id; returns -1 for an empty list, a null channel, no match, or any
     * exception during the scan, such as an entry with a null id.
     */
    private int getChannelPosition(FSBaseEntity.Channel channel) {
        int position = -1;
        try {
            if (mChannelList == null || mChannelList.isEmpty() || channel == null) {
                return position;
            }

            int count = mChannelList.size();
            for (int i = 0; i < count; i++) {
                FSChannelsEntity.Channel chlObj = mChannelList.get(i);
                if (chlObj.getId().equals(channel.getId())) {
                    position = i;
                    break;
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "getChannelPosition==>", e);
        }
        return position;
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after a successful load, hence the null check before releasing
        // its data.
        if (mAdapter != null) {
            mAdapter.releaseData();
        }
        super.onDestroy();
    }

    @Override
    protected void getRetryData() {
        getMediaData();
    }

    @Override
    protected void getMediaData() {
        try {
            // The result comes back through mChannelDasHandler.
            FSDas.getInstance().get(FSDasReq.PO_CHANNEL_V7, FSHttpParams.newParams(),
                    mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "getMediaData==>" + e.getMessage());
        }
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        try {
            // Filtering runs before the early return, so a response with no channel of a known
            // template leaves the progress and no-data views as they were.
            FSChannelsEntity obj = (FSChannelsEntity) sresp.getEntity();
            List<FSChannelsEntity.Channel> channelList = getRealChannels(obj.getChannels());
            if (channelList == null || channelList.isEmpty()) {
                return;
            }
            // 根据不同版本设置不同显示列表
            filterChannelsBySid(channelList);
            removeNoDataView();
            setChannelsVisible(true);

            mChannelList.clear();
            mChannelList.addAll(channelList);

            // Each successful response, cached or not, rebuilds the adapter and reapplies the
            // selection.
            mAdapter = new ChannelTypesListAdapter(getActivity(), mChannelList, WIDTH_FACTOR);
            ((ListView) mAbsListView).setAdapter(mAdapter);
            // mChannel is null unless selectChannel ran first, in which case the first channel is
            // selected.
            changeChannel(mChannel);
            if (sresp.getType() == FSHandler.SResp.Type.CACHE) {
                mIsHaseCatchData = true;
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onSuccess:e===>", e);
        }
    }

    /**
     * 去掉频道中无需显示的频道.
     *
     * @return 真实显示的频道
     */
    private List<FSChannelsEntity.Channel> getRealChannels(List<FSChannelsEntity.Channel> channelList) {
        // Returns a new list, empty for null or empty input, so the response's own list is not
        // changed.
        List<FSChannelsEntity.Channel> channelListR = new ArrayList<FSChannelsEntity.Channel>();
        if (channelList == null || channelList.isEmpty()) {
            return channelListR;
        }

        for (FSChannelsEntity.Channel channel : channelList) {
            // Channels whose template string FSOpen does not recognise are dropped.
            if (FSOpen.OpenChannel.Template
                    .getTemplate(channel.getTemplate()) != FSOpen.OpenChannel.Template.UNKNOWN) {
                channelListR.add(channel);
            }
        }
        return channelListR;
    }

    /**
     * 特殊版本的频道过滤操作
     */
    private void filterChannelsBySid(List<FSChannelsEntity.Channel> channelList) {
        try {
            if (channelList != null && channelList.size() > 0) {
                if (FSApp.getInstance().getSid().equals("1270")) {
                    // Only when the app's sid equals the first string; every entry whose id equals
                    // the second string is removed, walking backwards so a removal does not shift
                    // the indices still to be visited.
                    for (int i = channelList.size() - 1; i >= 0; i--) {
                        String channelId = channelList.get(i).getId();
                        if (!TextUtils.isEmpty(channelId) && channelId.equals("1013")) {
                            channelList.remove(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        try {
            // If a cached list is already shown, the failure is ignored and that list stays.
            if (!mIsHaseCatchData) {
                setChannelsVisible(false);
                // Error code 100 picks error variant 0; any other code picks variant 1.
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "onFailed===>", e);
        }
    }
}
