/*
 * Shows the download jobs of one media item, found by the "mediaId" intent extra, and lets the
 * user play a job or select and delete jobs. On each resume it registers as a download observer
 * and reloads the list from the FSDld provider, and every download change refreshes it again. Row
 * selection goes through the shared DeleteViewItem singleton, which is given this activity as its
 * delete listener and calls back setDeleteTitle and delete. Deletion runs in an AsyncTask: the
 * jobs are removed in the background, the adapter list is trimmed on the UI thread, and the
 * observer is then registered again. While the activity exists, live-order notifications are shown
 * as dialogs.
 */
package com.obrilor.video.pad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.download.DownloadObserver;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.DownloadJobAdapter;
import com.obrilor.video.pad.dld.DownloadFolderJob;
import com.obrilor.video.pad.dld.DownloadJob;
import com.obrilor.video.pad.dld.FSDld;
import com.obrilor.video.pad.dld.SparseArrayUtils;
import com.obrilor.video.pad.download.PersonalDownloadFragment;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.FSIRMonitor;
import com.obrilor.video.util.FSScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 功能:下载单个条目列表
 * @see  DownloadJobAdapter
 *
 */
public class DownloadJobActivity extends Activity implements DownloadObserver.DObserver, View.OnClickListener,DeleteViewItem.onDeleteListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private TextView title;
	private ListView mListView;
	private ViewFlipper mViewFlipper;
	private String mMediaId;
	private ImageView mDeleteIcon;
	private TextView mUserDeleteContent;
	private RelativeLayout mUserDeleteCount;
	private LinearLayout delLayout;
	private DownloadJobAdapter adapter;
	private RelativeLayout rootView;
	private GestureOverlayView mGesture;
	/**
	 * Shows a dialog for each non-null live-order entity; it is added in onResume and removed only
	 * in onDestroy.
	 */
	FSLiveObserver observer = new FSLiveObserver() {

		@Override
		public void notify(FSDbLiveOrderEntity obj) {
			if(obj!=null)
				DialogTools.notifyDialog(DownloadJobActivity.this,obj);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated layout is wrapped in an outer RelativeLayout so it takes the full screen
		// width, wraps its height and is centered in the parent.
		int width = FSScreen.getScreenWidth(this);
		RelativeLayout rl_layout = new RelativeLayout(this);
		rootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_download_job,
				null);
		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rll.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl_layout.addView(rootView,rll);
		setContentView(rl_layout);
		initView();
		initListener();
	}

	private void initView() {
		mGesture = (GestureOverlayView) findViewById(R.id.act_gestures);
		// mediaName only sets the title, while mMediaId is kept to find this item's folder in the
		// provider's job list each time the list is refreshed.
		Intent data = getIntent();
		String mediaName = data.getStringExtra("mediaName");
		mMediaId = data.getStringExtra("mediaId");
		title = (TextView) findViewById(R.id.download_middle_title);
		title.setText(mediaName);
		mUserDeleteCount = (RelativeLayout) findViewById(R.id.userselectdeleteitem);
		mUserDeleteContent = (TextView) findViewById(R.id.deletecount);
		mViewFlipper = (ViewFlipper) findViewById(R.id.DownloadViewFlipper);
		mListView = (ListView) findViewById(R.id.DownloadListView);
		delLayout = (LinearLayout) findViewById(R.id.delete_layout);
		mDeleteIcon = (ImageView) findViewById(R.id.deleteicon);
	}

	private void initListener() {
		delLayout.setOnClickListener(this);
		// Taps on the selected-count bar go straight to DeleteViewItem, which also gets the count
		// view and this activity so its callbacks come back here.
		mUserDeleteCount.setOnClickListener(DeleteViewItem.getInstance());
		DeleteViewItem.getInstance().setSelectDeleteCountTv(mUserDeleteContent);
		DeleteViewItem.getInstance().setDeleteListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onPause() {
		// The observer is dropped while paused so download events do not refresh a hidden list;
		// onResume registers it again.
		FSDld.getInstance().deregisterDownloadObserver(this);
		FSIRMonitor.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGesture.setEnabled(false);
		FSDld.getInstance().registerDownloadObserver(this);
		FSLiveObservable.getInstance().addObserver(observer);
		updateListView();
		FSIRMonitor.getInstance().onResume(this);
	}

	
	/**
	 * Nothing changes if no folder matches mMediaId (index -1) or the folder has no job list. The
	 * jobs are sorted in their natural order first. For example, with 3 rows shown and still 3
	 * jobs, only notifyDataSetChanged runs; if a fourth job appears, a new adapter is built, the
	 * flipper is updated and DeleteViewItem is reset with it.
	 */
	private void updateListView() {
		ArrayList<DownloadFolderJob> datas = FSDld
				.getInstance().getProvider().getAllDownloadJobs();
		int index = SparseArrayUtils.indexOfMid(mMediaId, datas);
		if(index != -1){
			DownloadFolderJob data = datas.get(index);
			if(data != null){
				ArrayList<DownloadJob> jobs = data.getDownloadJobs();
				if (jobs != null) {
					Collections.sort(jobs);
					// 列表条数未变时复用现有adapter，否则重新创建
					adapter = (DownloadJobAdapter) mListView.getAdapter();
					if(adapter != null && jobs.size() == adapter.getCount()){
						adapter.notifyDataSetChanged();
					} else {
						adapter = new DownloadJobAdapter(jobs, this);
						adapter.setList(jobs);
						mListView.setAdapter(adapter);
						setupListView();
						//初始化adapter，为删除做准备
						DeleteViewItem.getInstance().initData(this, adapter);
					}
				}
			}
		}
	
	}

	private void setupListView() {
		// Child 0 is shown when the list has rows and child 1 when it is empty.
		if (mListView.getCount() > 0) {
			mViewFlipper.setDisplayedChild(0);
		} else {
			mViewFlipper.setDisplayedChild(1);
		}
	}

	/**
	 * The command and task list are ignored, so any download event re-reads the whole provider
	 * list.
	 */
	public void onChange(int cmd, List<DownloadTask> tasks) {
		updateListView();
	}

	@Override
	protected void onDestroy() {
		FSLiveObservable.getInstance().delObserver(observer);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_layout:
			DeleteViewItem.getInstance().handleClickDeleteIcon();
			break;
		default:
			break;
		}
	}

	@Override
	public void setDeleteTitle() {
	    // A count of zero hides the selection bar and resets the icon, and a positive count shows
	    // it; no other value changes anything.
	    if(DeleteViewItem.getInstance().getmDeleteCount() == 0){
	    	mUserDeleteCount.setVisibility(View.GONE);
    	    mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
	    }else if(DeleteViewItem.getInstance().getmDeleteCount() > 0){
	    	showUserSelecedItem();
	    }
	}
	private void showUserSelecedItem() {
		mUserDeleteCount.setVisibility(View.VISIBLE);
		// For example, a count of 2 gives the selected_up text, " 2 ", then the selected_below
		// text.
		String str = getString(R.string.selected_up)+" "+ DeleteViewItem.getInstance().getmDeleteCount()+" "+ getString(R.string.selected_below);
		mUserDeleteContent.setText(str);
	    mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_highlight_normal);
	}
	@Override
	public void delete() {
		new ExecuteDelete().execute();
	}
	
	/**
	 * Shows a loading view before the delete, deletes the selected jobs off the main thread, then
	 * restores the UI on the main thread.
	 */
	class ExecuteDelete extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//删除时显示加载框
			DeleteViewItem.getInstance().showLoadingView(DownloadJobActivity.this, false, R.string.deleting);
			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			DeleteViewItem.getInstance().cancelLoadingView();
			Toast.makeText(DownloadJobActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
			if(PersonalDownloadFragment.mSizeManager != null)
				PersonalDownloadFragment.mSizeManager.ansynHandlerSdcardSize();
			setDeleteTitle();
			DeleteViewItem.getInstance().setDeleteState(false);
			// The list was already trimmed by the Runnable posted from executeDelete, so this
			// counts the remaining jobs: deleting 2 of 3 leaves 1, and the activity closes.
			if (adapter.getCount()<=1) {
				finish();
			}
			
			// This restores the observer removed in executeDelete, and notifyObservers then fires
			// onChange so the list is reloaded from the provider.
			FSDld.getInstance().registerDownloadObserver(DownloadJobActivity.this);
		    FSDld.getInstance().notifyObservers();
		}

		@Override
		protected Object doInBackground(Object... params) {
			executeDelete();
			return null;
		}
		
	}
	protected void executeDelete() {
		// The checked flags are indexed by adapter position, so flag i selects row i of the
		// adapter list. Jobs are collected first and deleted afterwards so the indices do not
		// shift during the scan.
		ArrayList<Boolean> booleans = DeleteViewItem.getInstance().getmCheckedList();
		//删除期间取消下载监听，减少多余刷新
		FSDld.getInstance().deregisterDownloadObserver(this);
		int pos;
		final ArrayList<DownloadJob> downloadJobs = adapter.getList();
		final ArrayList<DownloadJob> needToDels = new ArrayList<DownloadJob>();
		
		for(int i=0;i<booleans.size();i++){
			if(booleans.get(i)){
				pos = i;
				DownloadJob job = downloadJobs.get(pos);
				needToDels.add(job);
				// Called once for each selected position as it is collected.
				DeleteViewItem.getInstance().minusDeleteCount(pos);
			}
		}
		for(DownloadJob job:needToDels){
			FSDld.getInstance().deleteDownload(job);
		}
		// 集合没数据了，就清空外层的item
		if(downloadJobs.size() == needToDels.size()){
			ArrayList<DownloadFolderJob> dataList = FSDld.getInstance().getProvider().getAllDownloadJobs();
			SparseArrayUtils.remove(mMediaId, dataList);
		}
		// The adapter's list is changed on the main thread, before onPostExecute runs.
		runOnUiThread(new Runnable() {
			public void run() {
				for(DownloadJob job:needToDels){
					downloadJobs.remove(job);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public View initDeleteCountView(Context context) {
		// This screen returns no count view of its own.
		return null;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pattern waits 0 ms and then vibrates for 20 ms, and a repeat index of -1 plays it
		// once.
		long[] vibratorPatter = new long[] {0, 20};
		Vibrator mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		if (mVibrator != null) {
			mVibrator.vibrate(vibratorPatter, -1);
		}
		DeleteViewItem.getInstance().onItemLongClick(parent, view, position, id);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DownloadJob data = (DownloadJob)mListView.getAdapter().getItem(position);
        // Playback needs at least 5 percent progress. For example, 3 percent shows the rate toast,
        // 100 percent with a zero-byte file shows the removed toast, and 60 percent plays the
        // video.
        if (data.getProgress() >= 5) {
        	//获取文件路径判断本地文件大小是否变为0
        	if(data.getProgress()==100 && DownloadHelper.getDownloadedFileSize(data.getPath()) == 0){
        		Toast.makeText(this, R.string.file_has_been_removed, Toast.LENGTH_SHORT).show();
        	}else{
                FSDld.getInstance().playVideo(data);
        	}
        } else {
            Toast.makeText(this, R.string.download_can_play_rate,
            		Toast.LENGTH_SHORT).show();
        }
	}
}
