/*
 * Shows the brief text of a topic: initData requests the first page of the topic entered through
 * the inherited mEnterEntity, and profileHandler receives the response. On success the no-data
 * overlay is removed, the topic entity is kept and posted to mCallHandler with what 1, and its
 * brief, when present, fills the text view. On failure the progress view is hidden and one of two
 * error view variants is shown. The handler writes to the views that initView looks up.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;

/**
 * 专题简介
 */
public class TopicIntroductionFragment extends MediaVideoBaseFragment {

    private final String TAG = "TopicIntroductionFragment";

    // 专题综述文本视图
    private TextView mTopicIntroductionTextView;

    // 专题视频展示数量
    private final String TOPIC_VIDEO_NUMBER = "100";

    // 专题实体
    private FSVideoTopicEntity mVideoTopicEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_introduction, container, false);
    }

    @Override
    public void initView() {
        // Binds the brief view and the four inherited no-data fields; initNoDataView is called
        // only after all of them are assigned, so it sees the views of this layout.
        mTopicIntroductionTextView = (TextView) getView().findViewById(R.id.topic_introduction);
        mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
        mFSErrorView = (FSErrorView) getView().findViewById(R.id.no_data_errorview);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
        mNoDataScrollView = (ScrollView) getView().findViewById(R.id.scrollView2);
        initNoDataView();
    }

    @Override
    public void setListener() {
        mFSErrorView.setOnRetryClick(onRetryClick);
    }

    @Override
    public void initData() {
        try {
            // No request is made without an entered topic id, so the no-data view stays as
            // initNoDataView left it. The query asks for page 1 with up to 100 videos, the same
            // parameters the video list fragment sends.
            if (mEnterEntity != null && ! TextUtils.isEmpty(mEnterEntity.getId())) {
                requestHttpData(FSDasReq.PV_VIDEO_TOPIC,FSHttpParams
                        .newParams().put("id",mEnterEntity.getId())
                        .put("pg", "1")
                        .put("sz", TOPIC_VIDEO_NUMBER),profileHandler);
            }
        } catch (FSDasException e) {
            // A request that fails to start is only logged here; no error view is shown, unlike in
            // the related-topics fragment.
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    // 强制刷新
    @Override
    public void refreshFragment ()
    {
        // Reloads only when the inherited mIsForceRequest flag is set; the flag is cleared either
        // way, so a second call without a new force request does nothing.
        if ( mIsForceRequest )
        {
            initNoDataView();
            initData ();
        }

        mIsForceRequest = false;
    }

    /**
     * 专题详情请求回调
     */
    private FSHandler profileHandler = new FSHandler() {
        @Override
        public void onSuccess(FSHandler.SResp s) {
            try {
                // The overlay is removed before the entity is checked, so a null entity reaches
                // sayNoData after the removal.
                removeNoDataView();
                mVideoTopicEntity = (FSVideoTopicEntity) s.getEntity();

                if (mVideoTopicEntity == null) {
                    sayNoData();
                } else {
                    // 回调
                    callHandler();

                    // 设置专题综述
                    if (mVideoTopicEntity.getBrief() != null) {
                        // A null brief leaves whatever text the view already holds, such as the
                        // brief from an earlier load.
                        mTopicIntroductionTextView.setText(mVideoTopicEntity.getBrief());
                    }
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, "Load topic detail failed:" + e.getMessage());
            }
        }

        @Override
        public void onFailed(FSHandler.EResp e) {
            try {
                hideProgressView();
                // Error code 100 selects error view variant 0; every other code selects variant 1.
                // Exceptions from these calls are caught and logged, so the callback itself never
                // throws.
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
     * 专题数据回调
     */
    private void callHandler() {
        // Posts what 1 with the whole topic entity as obj; without an mCallHandler the topic is
        // only shown locally.
        if (null != mCallHandler) {
            Message msg = mCallHandler.obtainMessage();
            msg.what = 1;
            msg.obj = mVideoTopicEntity;

            mCallHandler.sendMessage(msg);
        }
    }

}
