/*
 * Shows a grid of media related to the media currently entered on the media page, loads them over
 * HTTP, and passes the item the user picks back to the host through mCallHandler. initView binds
 * the grid and the shared no-data, error and progress views. setListener wires item clicks, retry
 * and scrolling. initData creates the one FSMediaRelateEntity that the adapter reads from.
 * refreshFragment and the retry callback both send the PM_MEDIA_RELATE request with the entered
 * media id, and relatedHandler refills that same entity in place, then tells the adapter to
 * redraw.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaRelateEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.MediaRelatedAdapter;
import com.obrilor.video.pad.utils.FSListUtils;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Media页 相关 类型的fragment
 * */
public class MediaRelateFragment extends MediaVideoBaseFragment {
    
    /** log 标识 */
    private static final String TAG = "MediaplayerInfoInterrelateFragment";
    
    /** 相关推荐结果实体 */
    private FSMediaRelateEntity mFsMediaRelateEntity = null;
    
    /** 相关 gridView view对象 */
    private GridView mRelatedGridView;
    
    /** 相关 gridView 适配器 */
    private MediaRelatedAdapter mRelatedAdapter;
    
    /** 点击了某一个item对应的position */
    private int mPosition = -1;
    
    /** 重新加载方法 */
    FSErrorView.OnRetryClick onRetryClick = new FSErrorView.OnRetryClick() {
        
        @Override
        public void retry(FSErrorView view) {
            // A visible progress bar is treated as a request already running, so tapping retry
            // again while loading sends nothing.
            if (mProgressBar != null) {
                if (mProgressBar.isShown()) {
                    return;
                }
            }
            showProgressView();
            if (mEnterEntity != null) {
                if (!TextUtils.isEmpty(mEnterEntity.getId())) {
                    try {
                        requestHttpData(FSDasReq.PM_MEDIA_RELATE, FSHttpParams.newParams().put("id",
                                mEnterEntity.getId()), relatedHandler);
                        // Returning here leaves the progress bar showing until relatedHandler
                        // answers. A missing entity, an empty id or an FSDasException falls
                        // through to hideProgressView instead.
                        return;
                    } catch (FSDasException e) {
                        FSLogcat.e(TAG, e.getMessage());
                    }
                }
            }
            hideProgressView();
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mediaplayerinfo_interrelate_fragment, container, false);
    }
    
    @Override
    public void initView() {
        mRelatedGridView = (GridView) getView().findViewById(R.id.mp_related_media);
        
        mFSNoDataView = (FrameLayout) getView().findViewById(R.id.no_data_layout);
        mFSErrorView = (FSErrorView) getView().findViewById(R.id.no_data_errorview);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.no_data_progressBar);
        
        setViewDimens();
        // 初始化 没有数据 ， 错误 ， 正在加载 层
        initNoDataView();
    }
    
    /** 通过窗口比率 设置控件的 宽度 高度 位置 等等 */
    private void setViewDimens() {
        // 整体左右各留了20像素边距
        int PADDING_GRID_VIEW = (int) (20 * FSMediaConstant.windowWidthRatio);
        // The side padding is 20 scaled by windowWidthRatio, and the int cast truncates. For
        // example, a ratio of 1.33 gives 26.6, which becomes 26 pixels on each side.
        FrameLayout parent = (FrameLayout) getView().findViewById(R.id.channel_video_parent);
        parent.setPadding(PADDING_GRID_VIEW, 0, PADDING_GRID_VIEW, 0);
    }
    
    @Override
    public void setListener() {
        // 点击item ， 切换
        mRelatedGridView.setOnItemClickListener(mRelatedOnItemClickListener);
        mFSErrorView.setOnRetryClick(onRetryClick);
        
        // 网格相关滚动监听
        mRelatedGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses while the grid is dragged or flung and resumes only when it
                // goes idle, so images are fetched once scrolling stops.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 空闲状态
                    ImageLoader.getInstance().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // 滚动状态
                    ImageLoader.getInstance().pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // 惯性滚动状态
                    ImageLoader.getInstance().pause();
                    break;
                default:
                    break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    
    
    @Override
    public void initData() {
        // The adapter keeps this exact object. Later responses are copied into its list rather
        // than replacing it, so notifyDataSetChanged is enough for the grid to show new items.
        mFsMediaRelateEntity = new FSMediaRelateEntity();
        // 相关 网格
        mRelatedGridView.setVisibility(View.VISIBLE);
        mRelatedAdapter = new MediaRelatedAdapter(mFsMediaRelateEntity,mActivity.getApplicationContext());
        mRelatedGridView.setAdapter(mRelatedAdapter);
    }
    
    // item 点击事件 切换
    private AdapterView.OnItemClickListener mRelatedOnItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // 点击同一个视频地址 不进行跳转
            if (mPosition != position) {
                mPosition = position;
                
                // The bound check skips a position beyond the current list. With an empty list,
                // size - 1 is -1, so every click is ignored.
                if (mCallHandler != null && mFsMediaRelateEntity != null && mFsMediaRelateEntity.getMedias() != null
                        && mPosition <= mFsMediaRelateEntity.getMedias().size() - 1) {
                    FSBaseEntity.Media media = mFsMediaRelateEntity.getMedias().get(mPosition);
                    // The new entry copies the entered entity, switches its id to the clicked
                    // media, restarts play time at 0 and clears eId and eNum.
                    FSEnterMediaEntity mEntity = new FSEnterMediaEntity(mEnterEntity);
                    mEntity.setId(media.getId());
                    mEntity.setPlayTime(0);
                    mEntity.seteId(null);
                    mEntity.seteNum(null);
                    
                    FSLogger.getInstance()
                            .logi(FSLogger.LT.ACTION, "媒体页->相关->" + media.getId() + "|" + media.getName());
                    // The new entity is posted to mCallHandler with what code 4.
                    Message message = mCallHandler.obtainMessage(4, mEntity);
                    mCallHandler.sendMessage(message);
                }
                
            }
        }
        
    };
    
    private FSHandler relatedHandler = new FSHandler() {
        
        @Override
        public void onSuccess(FSHandler.SResp sresp) {
            try{
            // Any exception here is logged and dropped. For example, a response entity of another
            // type fails the cast, leaving the list as it was.
            removeNoDataView();
            
            FSMediaRelateEntity entity = (FSMediaRelateEntity) sresp.getEntity();
            if (entity != null && entity.getMedias() != null && entity.getMedias().size() > 0) {
                // Clearing before the copy makes each response replace the old results rather than
                // append to them.
                mFsMediaRelateEntity.getMedias().clear();
                setRelateEntity(sresp);
                mRelatedAdapter.notifyDataSetChanged();
            } else {
                // A null or empty response also empties the grid before the no-data state is
                // shown.
                mFsMediaRelateEntity.getMedias().clear();
                mRelatedAdapter.notifyDataSetChanged();
                sayNoData();
            }
            }catch(Exception e){
                FSLogcat.e(TAG, e.getMessage());
            }
        }
        
        @Override
        public void onFailed(FSHandler.EResp eresp) {
            try{
                hideProgressView();
                // Error code 100 selects error view variant 0, and every other code selects
                // variant 1.
                if (eresp.getErrCode() == 100) {
                    showErrorView(0);
                } else {
                    showErrorView(1);
                }
            }catch(Exception e){
                FSLogcat.e(TAG, e.getMessage());
            }

        }
    };
    
    /**
     * The caller has already checked that the response entity and its list are non-null and has
     * cleared the held list. Total and media are overwritten, and the list items are added onto
     * that empty list.
     */
    private void setRelateEntity(FSHandler.SResp sresp) {
        FSMediaRelateEntity mRelateEntity = (FSMediaRelateEntity) sresp.getEntity();
        mFsMediaRelateEntity.setTotal(mRelateEntity.getTotal());
        mFsMediaRelateEntity.setMedia(mRelateEntity.getMedia());
        FSListUtils.addList(mFsMediaRelateEntity.getMedias(), mRelateEntity.getMedias());
    }
    
    
    @Override
    public void refreshFragment() {
        try{
        // Resetting mPosition lets the first click after a refresh open any item, even at the same
        // position as before.
        mPosition = -1;
        // A forced refresh resets the no-data views, empties the list and always sends a request.
        // Otherwise a request goes out only when the list exists and is empty, so loaded results
        // are kept.
        if (mIsForceRequest) {
            initNoDataView();
            if (mFsMediaRelateEntity != null) {
                if (mFsMediaRelateEntity.getMedias() != null) {
                    mFsMediaRelateEntity.getMedias().clear();
                }
            }
            try {
                requestHttpData(FSDasReq.PM_MEDIA_RELATE, FSHttpParams.newParams().put("id", mEnterEntity.getId()),
                        relatedHandler);
            } catch (FSDasException e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        } else if (mFsMediaRelateEntity != null) {
            if (mFsMediaRelateEntity.getMedias() != null && mFsMediaRelateEntity.getMedias().size() == 0) {
                try {
                    requestHttpData(FSDasReq.PM_MEDIA_RELATE, FSHttpParams.newParams().put("id",
                            mEnterEntity.getId()), relatedHandler);
                } catch (FSDasException e) {
                    FSLogcat.e(TAG, e.getMessage());
                }
            }
        }
        // The force flag is cleared after either branch, so only the first refresh after it is set
        // reloads unconditionally.
        mIsForceRequest = false;
      }catch(Exception e){
          FSLogcat.e(TAG, e.getMessage());
      }
    }
    
}
