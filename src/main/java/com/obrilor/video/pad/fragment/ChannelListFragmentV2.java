/*
 * Requests the channel list from the server, keeps only channels whose template is recognised,
 * drops one channel id for one sid value, and shows the rest in a narrow ListView.
 * onActivityCreated builds the view and then sends the request. The reply comes back through
 * mChannelDasHandler, which fills the adapter. Each outcome is posted as a ChannelMessageEvent on
 * the default EventBus: load success, load failure with an error code, and the channel to switch
 * to, whether it was tapped, given through resetSelItem or taken as the first row after loading. A
 * channel passed to resetSelItem before the list arrives waits in mSelChannel until the adapter
 * exists.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSChannelsEntity.Channel;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.ChannelTypesListAdapter;
import com.obrilor.video.pad.event.ChannelMessageEvent;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelListFragmentV2 extends Fragment implements AdapterView.OnItemClickListener{
    private final static String TAG = "ChannelListFragmentV2";
    private ListView mChannelListView;
    private ChannelTypesListAdapter mAdapter;
    /**
     * Set once when the view is torn down and never cleared. Both callbacks check it, so a late
     * server reply does not touch the destroyed list or post events.
     */
    private boolean mIsDestroy = false;
    private List<Channel> mChannelDatas;
    private Channel mSelChannel; // 由外部调用时指定默认频道
    /**
     * 获取频道回调
     */
    private FSHandler mChannelDasHandler = new FSHandler() {
        @Override
        public void onSuccess(SResp response) {
            if (!mIsDestroy) {
                try {
                    FSChannelsEntity entity = (FSChannelsEntity) response.getEntity();
                    // A missing entity or channel list is turned into an exception on purpose. It
                    // then falls into the catch below and is reported like any other unusable
                    // response, with code 103.
                    if (entity == null || entity.getChannels() == null) {
                        throw new NullPointerException("entity is null");
                    }

                    // 获取到有效频道列表
                    mChannelDatas = getRealChannels(entity.getChannels());

                    // sid过滤
                    filterChannelsBySid(mChannelDatas);
                    
                    // A new adapter is built on each successful reply. The 12 passed here is the
                    // same divisor initView uses for the list width.
                    mAdapter = new ChannelTypesListAdapter(getActivity(), mChannelDatas, 12);
                    mChannelListView.setAdapter(mAdapter);
                    // 发送频道列表加载完成事件
                    EventBus.getDefault().post(new ChannelMessageEvent(ChannelMessageEvent.REQUEST_CHANNEL_SUCCESS));
                    
                    // 如果不为空切换到外部指定的频道
                    Channel changeChannel = (mSelChannel != null ? mSelChannel : mAdapter.getItem(0));
                    // A channel event is posted after every load. It carries the pending
                    // mSelChannel if one was set, otherwise the first row.
                    sendChangeChannelEvent(changeChannel);
                    
                    // The highlight moves only for a pending channel. mSelChannel is then cleared
                    // so it is applied just once.
                    if (mSelChannel != null) {
                        mAdapter.setSelection(mAdapter.getSelChannel(mSelChannel));
                        mSelChannel = null;
                    }
                } catch (Exception e){
                    // Any exception in the steps above, including a failed cast, is logged and
                    // reported as code 103. Events posted before the failure stay posted.
                    FSLogcat.e(TAG, "mChannelDasHandler->error" + e.getMessage());
                    sendReqFailedEvent(103);
                }
            }
        }

        @Override
        public void onFailed(EResp errorResponse) {
            if (!mIsDestroy) {
                FSLogcat.e(TAG, String.format("mChannelDasHandler->failed:%s", errorResponse.getErrMsg()));
                // A server failure passes on the server's own error code rather than 103.
                sendReqFailedEvent(errorResponse.getErrCode());
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_channel_list_fragment_v2, container,
              false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // initView must run first, because the reply handler writes to mChannelListView and the list
      // has to exist before the request goes out.
      initView(getView());
      requestData();
    }

    @Override
    public void onDestroyView() {
        mIsDestroy = true;
        super.onDestroyView();
    }

    private void initView(View root) {
        mChannelListView = (ListView) root.findViewById(R.id.channel_navi_list);
        // The list takes one twelfth of the screen width: 1920 / 12 = 160 pixels, and integer
        // division drops any remainder.
        mChannelListView.getLayoutParams().width = FSChannelDimens.SCREEN_WIDTH / 12;
        mChannelListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Channel channel = mAdapter.getItem(position);
        if (channel != null) {
            mAdapter.setSelection(position);
            sendChangeChannelEvent(channel);
        }
    }

    /**
     * 设置选中频道
     * @param channel
     */
    public void resetSelItem(Channel channel) {
        // Before the first successful load there is no adapter, so the channel is stored here and
        // the reply handler applies it later.
        if (mAdapter == null) {
            mSelChannel = channel;
        } else {
            // getSelChannel returns -1 when the channel is not in the list. In that case the
            // highlight is cleared, the list is not scrolled, and the change event is still
            // posted.
            int position = mAdapter.getSelChannel(channel);
            if (position == -1) {
                // 没有找到该频道，重置选中项
                mAdapter.setSelection(-1);
            } else {
                mAdapter.setSelection(position);
                // 列表滚动到该频道
                mChannelListView.setSelection(position);
            }
            
            sendChangeChannelEvent(channel);
        }
    }
    
    private void sendChangeChannelEvent(Channel channel) {
        Bundle bd = new Bundle();
        // The receiver reads the channel under the key that ChannelMessageEvent derives from the
        // click event type.
        bd.putSerializable(ChannelMessageEvent.getTypeStringKey(ChannelMessageEvent.CHANNEL_ITEM_CLICK), channel);
        ChannelMessageEvent event = new ChannelMessageEvent(ChannelMessageEvent.CHANNEL_ITEM_CLICK, bd);
        EventBus.getDefault().post(event);
    }
    
    /**
     * 发送服务器请求
     */
    private void requestData() {
        try {
            // The result arrives through mChannelDasHandler. An FSDasException here is logged
            // and reported as failure code 103.
            FSDas.getInstance().get(FSDasReq.PO_CHANNEL_V7, FSHttpParams.newParams(), mChannelDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, String.format("requestData->error:%s", e.getMessage()));
            sendReqFailedEvent(103);
        }
    }
    
    /**
     * 发送服务器请求失败消息事件
     */
    private void sendReqFailedEvent(int errorcode) {
        // 发送服务器请求失败消息事件
        Bundle bd = new Bundle();
        // Type 1 receivers read the code under this key. It is either the server error code or 103
        // for a request or response that could not be used.
        bd.putInt("net_req_error", errorcode);
        ChannelMessageEvent event = new ChannelMessageEvent(ChannelMessageEvent.REQUEST_CHANNEL_FAILED, bd);
        EventBus.getDefault().post(event);
    }
    
    /**
     * 根据SID过滤频道
     * 
     * @param mChannelDatas
     */
    private void filterChannelsBySid(List<Channel> mChannelDatas) {
        try {
            // The list is edited in place, so mChannelDatas loses the matching rows. An exception,
            // such as one from a null sid, is only logged and keeps whatever was removed up to
            // that point.
            if (mChannelDatas != null && mChannelDatas.size() > 0) {
                String sid = FSApp.getInstance().getSid();
                if (sid.equals("1270")) {
                    // Rows are removed through the iterator, because removing from the list inside
                    // a for-each loop would throw ConcurrentModificationException.
                    Iterator<Channel> iterator = mChannelDatas.iterator();
                    while (iterator.hasNext()) {
                        String channelId = iterator.next().getId();
                        if (!TextUtils.isEmpty(channelId) && channelId.equals("1013")) {
                            iterator.remove();
                        }
                    }
                }

            }
        } catch (Exception e) {
            FSLogcat.e(TAG, String.format("filterChannelsBySid->error:%s", e.getMessage()));
        }

    }
    
    /**
     * 过滤掉不存在的频道模板 <br/>
     *
     */
    private List<Channel> getRealChannels(List<Channel> channelList) {
        // Returns a new list that keeps the server's order and only channels whose template
        // resolves to something other than UNKNOWN. It is empty when the input is null or empty.
        List<Channel> channelListR = new ArrayList<Channel>();
        if (channelList != null && !channelList.isEmpty()) {
            for (Channel channel : channelList) {
                if (FSOpen.OpenChannel.Template.getTemplate(channel.getTemplate()) != FSOpen.OpenChannel.Template.UNKNOWN) {
                    channelListR.add(channel);
                }
            }

        }
        return channelListR;

    }
    
}
