/*
 * Lists downloaded media, one row per folder of download jobs, and handles selecting and deleting
 * them. While resumed, the fragment is registered as an FSDld download observer. Each onChange
 * posts a refresh to the main thread that reloads all folder jobs into a DownloadFolderSideAdapter
 * and flips between the list and its empty page. A long press or updateDeleteView puts the adapter
 * into delete state, where rows are checked in adapter.mChecked and adapter.deletedNum counts the
 * selected download jobs. Confirming the dialog runs the executeDelete task, which deletes the
 * checked folders' jobs off the main thread with the observer deregistered, then resets delete
 * state and refreshes.
 */
package com.obrilor.video.pad.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.download.DownloadObserver;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.DownloadJobSideActivity;
import com.obrilor.video.pad.download.DownloadSideActivity;
import com.obrilor.video.pad.adapter.DownloadFolderSideAdapter;
import com.obrilor.video.pad.dld.DownloadFolderJob;
import com.obrilor.video.pad.dld.DownloadJob;
import com.obrilor.video.pad.dld.FSDld;
import com.obrilor.video.pad.dld.SparseArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class DownListSideFragment extends Fragment implements DownloadObserver.DObserver,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private TextView mTitle;
	private LinearLayout mDelLayout;
	private ImageView mDeleteIcon;
	private RelativeLayout mUserDeletecount;
	private TextView mUserDeleteContent;
	private ListView mListView;
	private ViewFlipper mViewFlipper;
	private View mSDFullView;
	/**
	 * Created in onActivityCreated on the main thread, so anything posted to it runs there; the
	 * observer is only registered later, in onResume, after the handler exists.
	 */
	private Handler mHandler;
	public DownloadFolderSideAdapter adapter;
	private Dialog mTipDialog;
	private GestureOverlayView mGesture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.side_download,container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setListener();
	}
	@Override
	public void onPause() {
		super.onPause();
		// A refresh still queued from onChange is dropped, and deregistering stops further ones
		// while the fragment is paused.
		mHandler.removeCallbacks(mUpdateTimeTask);
		FSDld.getInstance().deregisterDownloadObserver(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		mGesture.setEnabled(false);//设置侧滑手势不可用
		// After registering, FSDld is asked to notify its observers, which now include this
		// fragment, so the list catches up with changes made while paused.
		FSDld.getInstance().registerDownloadObserver(this);
		FSDld.getInstance().notifyObservers();
	}
	private void initView() {
		View rootView = getView();
		
		// These views are looked up in the host activity rather than in the fragment's own layout;
		// several later uses check them for null.
		mTitle = (TextView) getActivity().findViewById(R.id.download_middle_title);
		mDeleteIcon = (ImageView) getActivity().findViewById(R.id.deleteicon);
		mDelLayout = (LinearLayout) getActivity().findViewById(R.id.delete_layout);
		mGesture = (GestureOverlayView) rootView.findViewById(R.id.gestures);
		mListView = (ListView) rootView.findViewById(R.id.DownloadListView);
		mUserDeletecount = (RelativeLayout) getActivity().findViewById(R.id.userselectdeleteitem);
		mUserDeleteContent  = (TextView) getActivity().findViewById(R.id.deletecount);
		mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.DownloadViewFlipper);
		mSDFullView = rootView.findViewById(R.id.sd_full);
	
	}

	private void initData() {
		mHandler = new Handler();
	}

	private void setListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}
	private Runnable mUpdateTimeTask = new Runnable() {  
		  
        @Override  
        public void run() {  
            updateListView();  
        }  
    };  
    
	@Override
	public void onChange(int cmd, List<DownloadTask> tasks) {
		// The update is posted to mHandler so it runs on the main thread, whichever thread
		// delivers onChange.
		mHandler.post(mUpdateTimeTask);
	}
	
    private void updateListView(){
    	ArrayList<DownloadFolderJob> jobs = FSDld.getInstance().getProvider().getAllDownloadJobs();
		adapter = (DownloadFolderSideAdapter) mListView.getAdapter();
		// When the row count is unchanged, the existing adapter and its checked flags are only
		// refreshed; a changed count or a missing adapter builds a new one, which needs the host
		// to be a DownloadSideActivity.
		if (adapter != null && (jobs != null && jobs.size() == adapter.getCount())) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new DownloadFolderSideAdapter(jobs,(DownloadSideActivity)getActivity());
			adapter.setList(jobs);
			mListView.setAdapter(adapter);
		}
		setupListView();
		
    }
    private void setupListView() {
		// Child 0 is shown while the list has rows, child 1 when it is empty.
		if (mListView.getCount()>0) {
			mViewFlipper.setDisplayedChild(0);
		} else {
			mViewFlipper.setDisplayedChild(1);
		}
	}
    /**
     * 点击全选操作
     */
    public void selectDownloadVideo(){
    	if (adapter != null) {
    		ArrayList<Boolean> userChecked=adapter.mChecked;
	    	// deletedNum counts download jobs, not rows, so it is compared with the total job
	    	// count. Unequal means not everything is selected, so all rows get checked; equal
	    	// means the press clears the selection and restores the title. With folders of 3 and 1
	    	// jobs the total is 4, so deletedNum 4 deselects all.
	    	if(adapter.deletedNum != getItemCount()){
	    		adapter.deletedNum = getItemCount();
	    		String content = getActivity().getString(R.string.selected_up)+adapter.deletedNum+" "+getActivity().getString(R.string.selected_below);
	    		if (mUserDeleteContent != null) {
	    			mUserDeleteContent.setText(content);
				}
	    		// Assumes mChecked has at least one entry per row.
	    		for(int i=0;i<adapter.getCount();i++){
	    			userChecked.set(i, true);
	    		}
	    	}else {
	    		if(mTitle!=null){
	    			mTitle.setVisibility(View.VISIBLE);
	    		}
	    		if(mUserDeletecount!=null){
	    			mUserDeletecount.setVisibility(View.GONE);
	    		}
	    		if(mDeleteIcon!=null){
	    			mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
	    		}
	    		adapter.deletedNum = 0;
	    		for(int i=0;i<adapter.getCount();i++){
	    			userChecked.set(i, false);
	    		}
	    	}
	    	adapter.notifyDataSetChanged();
		}
    }
  //获取文件的数量
    public int getItemCount(){
    	// Sums the jobs of every folder FSDld holds, e.g. folders of 3 and 1 jobs give 4, the same
    	// unit deletedNum is kept in.
    	int mediaCount = 0;
    	ArrayList<DownloadFolderJob> folderJobs = FSDld.getInstance().getAllDownloads();
		for (DownloadFolderJob folderJob : folderJobs) {
			ArrayList<DownloadJob> jobs = folderJob.getDownloadJobs();
			mediaCount += jobs.size();
		}
    	return mediaCount;
    }
    public void updateDeleteView() {
    	if (mListView != null) { 
    		// If no list update has set the field yet, the list's current adapter is used.
    		if (adapter == null) {
    			adapter =  (DownloadFolderSideAdapter) mListView.getAdapter();
			}
			if (adapter != null) {
				// A first call enters delete state; a second call asks for confirmation when
				// anything is selected, or just leaves delete state when nothing is.
				if (adapter.isDeleteState()) {
					if (adapter.deletedNum > 0) {
						deleteTip();
					} else {
						adapter.setDeleteState(false);
					}
					
				}else {
					adapter.setDeleteState(true);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
    private void deleteTip() {
		try {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.delete_item_dialog);
			TextView messageContent = (TextView) dialog.findViewById(R.id.delete_item_dialog_content);
			TextView confirmOK = (TextView) dialog.findViewById(R.id.delete_item_dialog_ok);
			TextView confirmCancel = (TextView) dialog.findViewById(R.id.delete_item_dialog_cancel);
			// The dialog shows deletedNum, the number of selected jobs rather than rows.
			int deletingCount = adapter.deletedNum;
			String deleteTipContent = String.format(getString(R.string.select_video_number), deletingCount);
			messageContent.setText(deleteTipContent);
			confirmOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog closes before the task starts; the deletion itself runs in the
					// task's background step.
					new executeDelete().execute();
				}
			});
			confirmCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void executeDelete() {
		// Runs on the AsyncTask's worker thread, called from doInBackground.
		ArrayList<Boolean> bools = adapter.mChecked;
		// Deregistered first so that onChange is not delivered while the jobs are deleted one by
		// one; onPostExecute registers the fragment again.
		FSDld.getInstance().deregisterDownloadObserver(this);
		final ArrayList<DownloadFolderJob> folderJobs = adapter.getList();
		final ArrayList<DownloadFolderJob> needToDels = new ArrayList<DownloadFolderJob>();
		// Checked positions map to rows of the adapter's list; a checked flag beyond the list's
		// end is skipped.
		for (int pos = 0; pos < bools.size(); pos++) {
			if (bools.get(pos)) {
				if (pos<folderJobs.size()) {
					DownloadFolderJob folderJob = folderJobs.get(pos);
					needToDels.add(folderJob);
				}
			}
		}
		// Every job of each checked folder is deleted, so checking a row removes all of that
		// folder's downloads.
		for (DownloadFolderJob folderJob : needToDels) {
			ArrayList<DownloadJob> jobs = folderJob.getDownloadJobs();
			for (DownloadJob job : jobs) {
				FSDld.getInstance().deleteDownload(job);
			}
		}
		// The adapter's list is changed on the main thread, before onPostExecute runs.
		mHandler.post(new Runnable() {
			public void run() {
				for (DownloadFolderJob folderJob : needToDels) {
					folderJobs.remove(folderJob.getDownloadJobs());
					SparseArrayUtils.remove(folderJob.getMediaId(),FSDld.getInstance().getAllDownloads());
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	private class executeDelete extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Passing false makes the wait dialog impossible to dismiss while the deletion runs.
			showLoadingView(getActivity(), false, R.string.deleting);
		}

		@Override
		protected Object doInBackground(Object... params) {
			executeDelete();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			cancelLoadingView();
			// Clears delete state and all checks, and resets the delete bar and title.
			cancelDelete(false);
			FSDld.getInstance().registerDownloadObserver(DownListSideFragment.this);
			// A fragment already left has no activity to show the toast in.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
			}
			if(DownloadSideActivity.mSizeManager != null){
				DownloadSideActivity.mSizeManager.ansynHandlerSdcardSize();
			}
			// Notifies FSDld's observers, this fragment included again, so the list reloads after
			// the deletion.
			FSDld.getInstance().notifyObservers();
		}
	}
	/**
     * 取消删除操作
     */
    
    private void cancelDelete(boolean deleteState) {
		adapter.setDeleteState(deleteState);
		mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
		updateDeleteIcon(mDelLayout);
		mTitle.setVisibility(View.VISIBLE);
		mUserDeletecount.setVisibility(View.GONE);
		adapter.deletedNum = 0;

		if (adapter != null) {
			for (int i = 0; i < adapter.mChecked.size(); i++) {
				adapter.mChecked.set(i, false);
			}
		}
	}
    private void showLoadingView(Context context, boolean isCouldCancel, int strId) {
		// A new dialog is built on each call and kept in mTipDialog for cancelLoadingView.
		mTipDialog = new Dialog(context, R.style.waiting);
		mTipDialog.setContentView(R.layout.dialog_waiting);
		TextView textView = (TextView) mTipDialog.findViewById(R.id.waiting_text);
		textView.setText(strId);
		mTipDialog.setCanceledOnTouchOutside(isCouldCancel);
		mTipDialog.setCancelable(isCouldCancel);
		if (!mTipDialog.isShowing()) {
			mTipDialog.show();
		}
	}
	
	private void cancelLoadingView() {
		if (mTipDialog != null && mTipDialog.isShowing()) {
			mTipDialog.cancel();
		}
	}
	
	public void updateDeleteIcon(View view) {
		// INVISIBLE rather than GONE keeps the delete bar's space in the layout when there are no
		// downloads.
		if (FSDld.getInstance().getAllDownloads().size() > 0) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}
	public void toggleSDFullView(boolean isVisible) {
		if (mSDFullView != null) {
			if (isVisible) {
				mSDFullView.setVisibility(View.VISIBLE);
			} else {
				mSDFullView.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		long vibratorPatter[] = { 0, 20 };
		// The pattern is 0 ms of delay and then 20 ms of vibration, and repeat index -1 plays it
		// only once.
		Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(vibratorPatter, -1);
		}
		// Only a long press outside delete state enters it; during delete state the press is
		// consumed without changing the selection.
		if (!adapter.isDeleteState()) {
			adapter.setDeleteState(true);
			ArrayList<Boolean> checked = adapter.mChecked;
			if (checked != null) {
				if (position < checked.size()) {
					checked.set(position, true);
				}
			}
			DownloadFolderJob folderJob = adapter.getItem(position);
			int size = folderJob.getDownloadJobs().size();
			// deletedNum is set, not added to, because this press starts a new selection: a folder
			// of 3 jobs gives 3.
			adapter.deletedNum = size;
			adapter.showUserSelecedItem();
			adapter.notifyDataSetChanged();
		}
		// Returning true consumes the long press, so the same touch does not also deliver
		// onItemClick.
		return true;
	}
	 @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 DownloadFolderJob floderJob = (DownloadFolderJob) mListView.getAdapter().getItem(position);
		 // A folder with exactly one job is played directly; any other count opens the job list
		 // screen for that folder.
		 if (floderJob.getDownloadJobs().size() == 1) {
			DownloadJob job = floderJob.getDownloadJobs().get(0);
			// With progress below 5, playback is refused and a toast is shown.
			if (job.getProgress() >= 5) {
				// A job that is not complete is played; a complete job is played only while its
				// file still has a nonzero size, otherwise the file is reported as removed.
				if (job.getStatus() != TransferConstants.TaskState.COMPLETE || DownloadHelper.getDownloadedFileSize(job.getPath()) != 0) {
					FSDld.getInstance().playVideo(job);
				} else {
					Toast.makeText(getActivity(), R.string.file_has_been_removed, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.download_can_play_rate, Toast.LENGTH_SHORT).show();
			}
		 }else {
			 // The row position, media name and media id go to the job list screen as extras.
			 Intent intent = new Intent(getActivity(), DownloadJobSideActivity.class);
				intent.putExtra("index", position);
				intent.putExtra("mediaName", floderJob.getMediaName());
				intent.putExtra("mediaId", floderJob.getMediaId());
				startActivity(intent);
		}
	}
	 public void handleBackOnDelete(){
		 // Acts only in delete state with rows present; it clears the selection and leaves delete
		 // state but leaves the title and delete-bar views as they are.
		 if (adapter.isDeleteState()&&adapter.getCount() > 0) {
				adapter.setDeleteState(false);
				adapter.deletedNum = 0;
				for (int i = 0; i < adapter.mChecked.size(); i++) {
					adapter.mChecked.set(i, false);
				}
				adapter.notifyDataSetChanged();
			} 
	 }

}
