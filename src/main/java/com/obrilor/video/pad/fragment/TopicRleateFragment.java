/*
 * Lists topics related to the one entered: initData asks for up to 20 topics with channel 0, and
 * relateTopicsHandler filters and shows them. The entered topic id is not sent but is still
 * required, because the success path removes the first returned topic with that id. The filtered
 * list is kept in mVideoTopicEntity and given to TopicRelateAdapter, and a row click posts the
 * topic at that position to mCallHandler with what 3. Failed requests show one of two error view
 * variants.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoTopicsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.TopicRelateAdapter;

/**
 * 相关专题
 */
public class TopicRleateFragment extends MediaVideoBaseFragment {

    private final String TAG = "TopicRleateFragment";

    // 节目列表视图
    private ListView mRelatesListView;

    // 节目适配器
    private TopicRelateAdapter mTopicRelateAdapter;

    // 展示的相关的专题数量
    private final String TOPIC_RELATE_NUM = "20";

    /**
     * Holds the last non-null response; row clicks index its topic list, so it stays null until
     * the first non-null response arrives.
     */
    private FSVideoTopicsEntity mVideoTopicEntity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_rleate, container, false);
    }

    @Override
    public void initView() {

        mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
        mFSErrorView = (FSErrorView) getView().findViewById(R.id.no_data_errorview);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
        mNoDataScrollView = (ScrollView) getView().findViewById(R.id.scrollView2);
        mRelatesListView = (ListView) getView().findViewById(R.id.topic_relate_listview);

        initNoDataView();
    }

    @Override
    public void setListener() {
        mFSErrorView.setOnRetryClick(onRetryClick);
        // Rows exist only after the success path sets the adapter, so clicks can only come once
        // data is loaded.
        mRelatesListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initData() {
        try {
            // Requests 20 topics; when the entered topic is among them it is dropped, leaving 19
            // to show.
            if (mEnterEntity != null && ! TextUtils.isEmpty(mEnterEntity.getId())) {
                requestHttpData(FSDasReq.PV_VIDEO_TOPICS,FSHttpParams
                        .newParams().put("channel","0")
                        .put("sz", TOPIC_RELATE_NUM),relateTopicsHandler);
            }
        } catch (FSDasException e) {
            // A request that fails to start hides the progress view and shows error variant 1, so
            // the screen does not stay in its loading state.
            FSLogcat.e(TAG, "relate topics request throw exception" + e.getMessage());
            hideProgressView();
            showErrorView(1);
           
        }
    }

    // 强制刷新
    @Override
    public void refreshFragment ()
    {
        // Reloads only when mIsForceRequest is set, then clears the flag whatever its value.
        if ( mIsForceRequest )
        {
            initNoDataView();
            initData ();
        }

        mIsForceRequest = false;
    }

    /**
     * 相关专题点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the filtered topic list handed to the adapter, so after the entered
            // topic is removed each row still maps to the topic shown in it.
            callHandler(mVideoTopicEntity.getTopics().get(position));
        }
    };

    /**
     * 相关专题请求回调
     */
    private FSHandler relateTopicsHandler = new FSHandler() {
        @Override
        public void onSuccess(FSHandler.SResp s) {
            try {
                // The overlay is removed first, so a null entity ends with only a short
                // no_more_data toast and no list change.
                removeNoDataView();
                FSVideoTopicsEntity entity = (FSVideoTopicsEntity) s.getEntity();
                if (entity == null) {
                    Toast.makeText(FSApadApp.getInstance().getApplicationContext(), R.string.no_more_data, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Replaced only by a non-null response, so a null one keeps the previous list
                    // and click targets.
                    mVideoTopicEntity = entity;
                    if (mVideoTopicEntity.getTopics() != null) {
                        // 删除当前的专题
                        for (int i = 0; i < mVideoTopicEntity.getTopics().size(); i++) {
                            // Only the first topic whose id equals the entered id is removed, and
                            // the break ends the loop right after. Example: 20 topics with the
                            // entered one at index 4 leave 19, and the topic that was at index 5
                            // becomes row 4.
                            if (mVideoTopicEntity.getTopics().get(i).getId().equals(mEnterEntity.getId())) {
                                mVideoTopicEntity.getTopics().remove(i);
                                break;
                            }
                        }

                        // 缓存并展示
                        if (mTopicRelateAdapter == null) {
                            // The adapter is built on the first load only; later loads pass the
                            // new list through setItems and keep the same adapter on the list
                            // view.
                            mTopicRelateAdapter = new TopicRelateAdapter(mVideoTopicEntity.getTopics());
                            mRelatesListView.setAdapter(mTopicRelateAdapter);
                        } else {
                            mTopicRelateAdapter.setItems(mVideoTopicEntity.getTopics());
                        }

                        // Runs for both the new and the reused adapter so the list redraws with
                        // the filtered items.
                        mTopicRelateAdapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                // Exceptions are logged at debug level and leave the views as they were after
                // removeNoDataView.
                FSLogcat.d(TAG, "mRelatedTopicsDasHandler throw exception" + e.getMessage());
            }
        }

        @Override
        public void onFailed(FSHandler.EResp e) {
            try {
                hideProgressView();
                // Error code 100 selects error view variant 0; any other code selects variant 1.
                if (e.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }

            } catch (Exception ex) {
                FSLogcat.e(TAG, ex.getMessage());
            }
        }
    };

    /**
     * 相关专题数据回调
     */
    private void callHandler(FSBaseEntity.Topic topic) {
        // what 3 marks a related topic; obj carries the clicked FSBaseEntity.Topic, and nothing is
        // posted without an mCallHandler.
        if (null != mCallHandler) {
            Message msg = mCallHandler.obtainMessage();
            msg.what = 3;
            msg.obj = topic;
            mCallHandler.sendMessage(msg);
        }
    }
}
