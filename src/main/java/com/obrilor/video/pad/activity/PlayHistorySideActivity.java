/*
 * Shows the stored viewing history as a side panel over a tappable left area, and lets the user
 * open an entry or pick entries to delete. onCreate finds the views, loads the history from
 * FSLocal into an adapter, and shares that adapter with the DeleteViewItem singleton. It also
 * binds FSDownloadService and sizes the panel from the screen width. DeleteViewItem drives
 * selection and calls back setDeleteTitle and delete, which reloads the list from the database.
 * Aggregate entries can only be played once the download binder has arrived; the live-order
 * observer is registered in onResume and removed in onDestroy.
 */
package com.obrilor.video.pad.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.DownloadTaskFilter;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.PlayHistorySideAdapter;
import com.obrilor.video.pad.aggregate.AggregateUtils;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSIRMonitor;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.util.FSScreen;

import java.util.ArrayList;
import java.util.List;

/*
 * 播放历史侧边栏页面 
 */
public class PlayHistorySideActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, DeleteViewItem.onDeleteListener{
	private String TAG = "PlayHistorySideActivity"; 
	private TextView mPlayHistoryTitle;  
	private ImageView mDeleteButton; 
	private ListView mPlayHistoryLV;
	/**
	 * Area left of the panel; a click on it finishes the activity, and its width is set in
	 * initScreeWidth.
	 */
	private View mPlayHistoryLeftView;     
	private LinearLayout mPlayHistoryRightLayout;
	private FSNoContentView mNoContentView;     //播放历史为空视图
	private PlayHistorySideAdapter mHistorySideAdapter;       
	private LinearLayout mDeleteButtonLayout;    
	private RelativeLayout mSideListLayout;       //listview视图的根view   
	 
	/**
	 * Row data; position i of the ListView, the adapter and DeleteViewItem's checked list all
	 * refer to the same entry, so the adapter is given this list again whenever it is replaced.
	 */
	private List<FSDbHistoryEntity> mPlayHistoryDatas = new ArrayList<FSDbHistoryEntity>(); 

	/**
	 * Pixel widths derived from the screen width in initScreeWidth.
	 */
	private float mRightLayoutWidth, mLeftViewWidth;      //右侧布局宽度/左侧视图宽度

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_side_play_history);
		// initView must run before setViewListener: through initDeleteCountView it also fills
		// mMoreData and mDeleteSelectlayout, which would otherwise be null when listeners are
		// attached.
		initView();
		initData();
		setViewListener();
		initScreeWidth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FSIRMonitor.getInstance().onResume(this);
		// The observer stays registered until onDestroy, so live-order dialogs can still be shown
		// while paused.
		FSLiveObservable.getInstance().addObserver(observer);
	}

	@Override
	protected void onPause() {
		FSIRMonitor.getInstance().onPause(this);
		super.onPause();
	}

	private void initView()
	{
		mPlayHistoryTitle = (TextView) findViewById(R.id.side_play_history_title);  
		mDeleteButton  = (ImageView) findViewById(R.id.side_play_history_delete_button);
		mPlayHistoryLV = (ListView) findViewById(R.id.side_play_history_lv);
		mPlayHistoryLeftView = findViewById(R.id.side_play_history_left);  
		mPlayHistoryRightLayout = (LinearLayout) findViewById(R.id.side_play_history_right);  
		mNoContentView = (FSNoContentView) findViewById(R.id.side_play_history_no_content);     
		mDeleteButtonLayout = (LinearLayout) findViewById(R.id.side_play_history_delete_layout);  
		mSideListLayout = (RelativeLayout) findViewById(R.id.side_play_history_list_layout);
		// The context argument is ignored by initDeleteCountView, which only looks views up in
		// this activity.
		initDeleteCountView(getApplicationContext());
	}

	private void initData(){
		// A null or empty result shows the no-content view; the adapter is still built with
		// whatever came back.
		mPlayHistoryDatas = FSLocal.getInstance().getViewHistories();  
		if (mPlayHistoryDatas == null || mPlayHistoryDatas.size() == 0) {
			mNoContentView.setImageAndText(R.drawable.pic_no_history, R.string.no_play_history);
			mNoContentView.setVisibility(View.VISIBLE);
		}
		mHistorySideAdapter = new PlayHistorySideAdapter(getApplicationContext(), mPlayHistoryDatas);
		// Hands this activity and the adapter to the singleton, which later calls back
		// setDeleteTitle and delete.
		DeleteViewItem.getInstance().initData(this, mHistorySideAdapter);
		mPlayHistoryLV.setAdapter(mHistorySideAdapter);
		Intent service = new Intent(this, FSDownloadService.class);
		// Binding completes asynchronously; mDownloader stays null until onServiceConnected, and
		// onItemClick checks for that.
		bindService(service, mdldServiceConnect, Context.BIND_AUTO_CREATE);
	}
	
	//设置相关控件的监听
	private void setViewListener(){
		mPlayHistoryLV.setOnItemClickListener(this);
		mPlayHistoryLV.setOnItemLongClickListener(DeleteViewItem.getInstance());
		mMoreData.setOnClickListener(DeleteViewItem.getInstance());
		mDeleteSelectlayout.setOnClickListener(DeleteViewItem.getInstance());
		mDeleteButton.setOnClickListener(this);     
		mPlayHistoryLeftView.setOnClickListener(this);
		DeleteViewItem.getInstance().setDeleteListener(this); 
		mDeleteButtonLayout.setOnClickListener(this);  
	}

	private void initScreeWidth(){
		int screenWidth = FSScreen.getScreenWidth(getApplicationContext());
		// For a 1280 px wide screen the panel gets 1280 * 0.34375 = 440 px and the left area the
		// remaining 840 px.
		mRightLayoutWidth = screenWidth * 0.34375F;
		mLeftViewWidth = screenWidth - mRightLayoutWidth; 
		mPlayHistoryLeftView.getLayoutParams().width = (int) mLeftViewWidth;
		mPlayHistoryRightLayout.getLayoutParams().width = (int) mRightLayoutWidth;	
		mPlayHistoryTitle.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);

		FSLogcat.i(TAG, "mLeftViewWidth==" + mLeftViewWidth + "mRightLayoutWidth==" + mRightLayoutWidth);

		// Scales a 20 px design value by the window-to-default ratio; multiplying before dividing
		// keeps integer division from dropping the ratio, e.g. a window twice the default width
		// gives 40.
		int paddingLeft = (FSMediaConstant.windowWidth * 20) / FSMediaConstant.DEFAULTWIDTH;
		int paddingTop = (FSMediaConstant.windowHeight * 20) / FSMediaConstant.DEFAULTHEIGHT;
		mPlayHistoryLV.setPadding(paddingLeft, paddingTop, 0, 0);

		int dividerHeight = (FSMediaConstant.windowHeight * 18) / FSMediaConstant.DEFAULTHEIGHT;
		mPlayHistoryLV.setDividerHeight(dividerHeight);
		// The header row is given the same height as the action bar.
		mSideListLayout.getLayoutParams().height = FSMediaConstant.actionBarHeight;
	}

	/**
	 * 根据选中的视频数目来标示标题，如果删除数目为0，则显示标题是播放历史，否则是xx个视频  
	 */
	@Override
	public void setDeleteTitle() {
		// A zero count restores the plain title and normal delete icon; any other non-positive
		// count matches neither branch and leaves the header unchanged.
		if (DeleteViewItem.getInstance().getmDeleteCount() == 0) {
			mDeleteSelectlayout.setVisibility(View.GONE);
			mPlayHistoryTitle.setVisibility(View.VISIBLE); 
			mDeleteButton.setBackgroundResource(R.drawable.pic_delete_normal);
		} else if (DeleteViewItem.getInstance().getmDeleteCount() > 0) {
			showUserSelectedItem(); 
		}
	}

	private void showUserSelectedItem() {    
		mDeleteSelectlayout.setVisibility(View.VISIBLE);   
		mPlayHistoryTitle.setVisibility(View.GONE);       
		// The format string receives the selected count as its only argument.
		mSelectDeleteCountTv.setText(String.format(getString(R.string.select_video_number),
				DeleteViewItem.getInstance().getmDeleteCount()));
		mDeleteButton.setBackgroundResource(R.drawable.pic_delete_highlight_normal);
	}

	@Override
	protected void onDestroy() {
		// Selection state is torn down before the adapter data is recycled; nulling the connection
		// afterwards prevents a second unbind.
		DeleteViewItem.getInstance().handleOnDestroyView();
		mHistorySideAdapter.recycleData();
		DeleteViewItem.getInstance().destory();
		FSLiveObservable.getInstance().delObserver(observer);
		if(mdldServiceConnect != null) {
			unbindService(mdldServiceConnect);
			mdldServiceConnect = null;
		}
		super.onDestroy();
	}

	private TextView mSelectDeleteCountTv;          //删除选中视频的个数
	private ImageView mMoreData;           //更多选择 
	private RelativeLayout mDeleteSelectlayout;              //选中待删除视频时的标题布局 
	
	@Override
	public View initDeleteCountView(Context context) {
		mSelectDeleteCountTv = (TextView) findViewById(R.id.side_play_delete_count);
		// Scales 20 by the height ratio over the scaled density with a floor of 14; ratio 1.5 and
		// density 2 gives 15, ratio 1 and density 2 gives 10, raised to 14.
		float deleteTextSize = Math.max((20.0F * FSMediaConstant.windowHeightRatio/FSMediaConstant.windowScaledDensity),
		        14.0F);
		mSelectDeleteCountTv.setTextSize(deleteTextSize);
		DeleteViewItem.getInstance().setSelectDeleteCountTv(mSelectDeleteCountTv);
		mMoreData = (ImageView) findViewById(R.id.side_play_delete_more);
		mDeleteSelectlayout = (RelativeLayout) findViewById(R.id.side_play_delete_layout);      
		// No view is created here, so callers always receive null.
		return null;  
	}

	// 点击播放历史条目  
	@Override  
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) { 
		// The list position indexes mPlayHistoryDatas directly.
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "播放历史侧边栏->"+mPlayHistoryDatas.get(postion).getMediaName()+"|"+mPlayHistoryDatas.get(postion).getMediaID());
		FSDbHistoryEntity historyEntity = mPlayHistoryDatas.get(postion);
		FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(historyEntity.getMediaID(),
				historyEntity.getEpisodeID(), historyEntity.getEpisodeNum(), historyEntity.getPlayPos(), null, null, null, FSEnterMediaEntity.VIP_TYPE.UNKNOW);
		// The stored type picks the target screen; an entry whose type matches none of the three
		// just closes the panel.
		if (FSDbType.MediaType.MEDIA.getName().equals(historyEntity.getType())) {
			MediaInfoActivity.start(this, enterMediaEntity);
		}
		
		if (FSDbType.MediaType.VIDEO.getName().equals(historyEntity.getType())) {     
			VideoInfoActivity.start(this, enterMediaEntity);	
		}
		
		if(FSDbType.MediaType.AGGREGATE.getName().equals(historyEntity.getType())){
			final String mediaId = historyEntity.getMediaID();
			final String episodeNum = historyEntity.getEpisodeNum();

			// 下载服务尚未连接
			if(mDownloader == null) {
				// Returning here skips finish(), so the panel stays open while the download
				// service is not yet bound.
				return;
			}
			// Matches only aggregate download tasks whose attached media id and episode number
			// equal this entry's.
			List<DownloadTask> tasks = mDownloader.filter(new DownloadTaskFilter() {
				@Override
				public boolean isEqual(DownloadTask downloadTask) {
					if(downloadTask instanceof AggregateDownloadTask) {
						AggregateDownloadTask dld = (AggregateDownloadTask) downloadTask;
						AggregateDownloadTask.AggregateAttachObject obj = (AggregateDownloadTask.AggregateAttachObject) dld.getAttachObject();
						if(obj.getMediaId().equals(mediaId) && obj.getEpisodeNum().equals(episodeNum)){
							return true;
						}
					}
					return false;
				}
			});
			// Playback needs exactly one matching task; none or several leave the panel open and
			// play nothing.
			if(tasks == null || tasks.size() != 1) {
				return;
			}
			int play_pos = historyEntity.getPlayPos();
			// Restarts from 0 when duration is 0 (the check also avoids dividing by zero) or 99
			// percent is watched: pos 5950 of 6000 gives 99 and resets, pos 5900 gives 98 and
			// resumes.
			if(historyEntity.getMediaTime() == 0 || (play_pos*100/historyEntity.getMediaTime()) >= 99) {
				play_pos = 0;
			}
			AggregateUtils.playAggregateDldVideo(this, (AggregateDownloadTask.AggregateAttachObject) tasks.get(0).getAttachObject(), play_pos);
		}
		// Reached after opening an info screen or starting aggregate playback, or when no type
		// matched.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.side_play_history_left:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "播放历史侧边栏->左边蒙层布局");
			finish();
			break;
		// The delete layout and the delete icon both toggle delete handling in DeleteViewItem.
		case R.id.side_play_history_delete_layout:
		case R.id.side_play_history_delete_button:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "播放历史侧边栏->删除按钮");
			DeleteViewItem.getInstance().handleClickDeleteIcon();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void delete() {
		try {
			List<Boolean> checkedList = DeleteViewItem.getInstance().getmCheckedList();
			// Nothing is removed when no selection state exists.
			if (checkedList == null || checkedList.size() == 0) {
				return;
			}  
			// Delete-all clears memory and database in one step; otherwise each checked index is
			// removed by record id, which needs the checked list to be at least as long as the
			// data.
			if (DeleteViewItem.getInstance().isDeleteAll()) {
				mPlayHistoryDatas.clear();
				FSLocal.getInstance().clearViewHistory();
			} else {
				for (int i = 0; i < mPlayHistoryDatas.size(); i++) {
					//先在View中列表中找到用户选择的选项
					if (checkedList.get(i)){
						//在本地数据库中删除用户选中的数据
						int recordId = mPlayHistoryDatas.get(i).getRecordID();
						FSLocal.getInstance().delViewHistory(recordId);
					}
				}
			}
			// Reloads from the database instead of removing rows locally, so the list reflects
			// what was actually stored.
			mPlayHistoryDatas = FSLocal.getInstance().getViewHistories();
			mHistorySideAdapter.setmSidePlayHistoryDatas(mPlayHistoryDatas);
			if (mPlayHistoryDatas.size() == 0) {
				mNoContentView.setImageAndText(R.drawable.pic_no_history, R.string.no_play_history);
				mNoContentView.setVisibility(View.VISIBLE);
			}
			mHistorySideAdapter.notifyDataSetChanged();
			//刷新删除状态
			DeleteViewItem.getInstance().initDeleteState();
		} catch (Exception e) {
			// Any failure, such as an index past the checked list, is only logged, and the rows
			// shown are left as they were.
			FSLogcat.e(TAG, "delete:" + e.getMessage());
		}
	}

	/**
	 * Shows a dialog over this activity for each non-null live-order notification.
	 */
	FSLiveObserver observer = new FSLiveObserver(){
		@Override
		public void notify(FSDbLiveOrderEntity entity) {
			if(entity != null) {
				DialogTools.notifyDialog(PlayHistorySideActivity.this, entity);
			}
		}
	};
	

	/**
	 * Set by the connection callbacks: null before binding completes and again after a disconnect.
	 */
	private FSDownload mDownloader = null;
	private ServiceConnection mdldServiceConnect = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloader = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Assumes the binder returned by FSDownloadService implements FSDownload.
			mDownloader = (FSDownload) service;
		}
	};
}
