/*
 * Shows the download jobs of one folder, chosen by the "index" extra, in a side panel, and lets
 * the user play a job or select jobs and delete them. onResume registers with FSDld and calls
 * notifyObservers; each onChange posts mUpdateTimeTask, which re-reads the folder and refreshes or
 * replaces the list adapter. Selection state lives on the adapter's deleteState, deletedNum and
 * mChecked fields, which the click, long-click, select-all and delete paths all read and reset.
 * Deletion goes through a confirm dialog and then an AsyncTask. That task runs executeDelete with
 * the download observer deregistered, and afterwards either re-registers it or finishes the
 * activity.
 */
package com.obrilor.video.pad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obrilor.video.util.FSScreen;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.download.DownloadObserver;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.adapter.DownloadJobSideAdapter;
import com.obrilor.video.pad.download.DownloadSideActivity;
import com.obrilor.video.pad.dld.DownloadFolderJob;
import com.obrilor.video.pad.dld.DownloadJob;
import com.obrilor.video.pad.dld.FSDld;
import com.obrilor.video.pad.dld.SparseArrayUtils;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;
import com.obrilor.video.pad.utils.DialogTools;
import com.obrilor.video.pad.utils.FSIRMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own download observer and as the listener for clicks, row taps and long presses,
 * so every handler shares the fields below.
 */
public class DownloadJobSideActivity extends Activity implements DownloadObserver.DObserver,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private GestureOverlayView mGesture;
    private ViewFlipper mViewFlipper;
    /**
     * Position of this activity's folder in FSDld.getAllDownloads(); if it is out of range,
     * updateListView leaves the list untouched.
     */
    private int index;

    /**
     * Key used to drop the whole folder entry once every job in it has been deleted.
     */
    private String mediaId;
    private TextView title;
    
    private View mSideLeftView;
    private LinearLayout mSideRightLayout;
    private ImageView mDeleteIcon;
    
    private LinearLayout mDelLayout;
    private RelativeLayout mUserDeletecount;
    private TextView mUserDeleteContent;
    private LinearLayout mLeftButton;
    
    private Handler mHandler;
    private ListView mListView;
    private DownloadJobSideAdapter adapter;
    
    private Dialog mTipDialog;
    private RelativeLayout mCheckTabLayout;
    private TextView mCheckTabText;
    private PopupWindow mCheckAllPopWindow;
    /**
     * Popup height, set to 6/80 of the screen height; for example, 800 px high gives 60 px.
     */
    private int mDeletePopWindowHeight;
    private View mSDFullView;
    
    /**
     * Posted from onChange and removed in onPause, so a list refresh only runs on the handler's
     * thread and never after pausing.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            updateListView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, and the views have to exist
        // before initData sets the title and setViewListener attaches listeners.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_job_side);
        initView();
        initData();
        setViewListener();
        initScreeWidth();
    }

    private void initView() {
    	mSideLeftView = findViewById(R.id.side_download_left);
    	mSideRightLayout = (LinearLayout) findViewById(R.id.side_download_right);
    	mDeleteIcon = (ImageView) findViewById(R.id.deleteicon);
        mDelLayout = (LinearLayout) findViewById(R.id.delete_layout);
        mGesture = (GestureOverlayView) findViewById(R.id.gestures);
        mViewFlipper = (ViewFlipper) findViewById(R.id.DownloadViewFlipper);
        mListView = (ListView) findViewById(R.id.DownloadListView);
        title = (TextView) findViewById(R.id.download_middle_title);
        mLeftButton = (LinearLayout) findViewById(R.id.leftButtonLayout);
        ((ImageView) findViewById(R.id.leftButton)).setVisibility(View.VISIBLE);
        
        mUserDeletecount = (RelativeLayout) findViewById(R.id.userselectdeleteitem);
        mUserDeleteContent = (TextView) findViewById(R.id.deletecount);
        mSDFullView = findViewById(R.id.sd_full);
        // The popup's views get their click listener here, so check_tab_layout clicks reach
        // onClick like the main views.
        initCheckTabPopWindow();
    }

    private void initData() {
        mHandler = new Handler();

        Intent intent = getIntent();
        // Defaults to 0, the first folder, when the caller passes no index.
        index = intent.getIntExtra("index", 0);
        String mediaName = intent.getStringExtra("mediaName");
        mediaId = intent.getStringExtra("mediaId");
        
        title.setText(mediaName);
    }
    
    private void setViewListener() {
        mDelLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mUserDeletecount.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mSideLeftView.setOnClickListener(this);
    }
    
    /**
     * Splits the screen width into the tapable left area and the right panel. For example, 1280 px
     * gives a right panel of 1280 × 0.34375 = 440 px and a left area of 840 px; both are truncated
     * to int.
     */
    private void initScreeWidth() {
        int screenWidth = FSScreen.getScreenWidth(getApplicationContext());
        float rightLayoutWidth = screenWidth * 0.34375f;
        float leftViewWidth = screenWidth - rightLayoutWidth;
        mSideLeftView.getLayoutParams().width = (int) leftViewWidth;
        mSideRightLayout.getLayoutParams().width = (int) rightLayoutWidth;
    }
    
    private void initCheckTabPopWindow() {
    	View mPopWindowView = LayoutInflater.from(this).inflate(R.layout.user_checkall_tab, null);
        if (mPopWindowView != null) {
            mDeletePopWindowHeight = FSScreen.getScreenHeight(this) * 6 / 80;
            // The fixed width of 232 is only a starting value; onClick replaces it with the count
            // label's measured width once that width is above zero.
            mCheckAllPopWindow = new PopupWindow(mPopWindowView, 232,
                    mDeletePopWindowHeight);
            mCheckAllPopWindow.setFocusable(true);
            mCheckAllPopWindow.setBackgroundDrawable(new BitmapDrawable());
            
            initPopWindowComponent(mPopWindowView);
        }
    }
    
    private void initPopWindowComponent(View view) {
        mCheckTabLayout = (RelativeLayout) view.findViewById(R.id.check_tab_layout);
        mCheckTabText = (TextView) view.findViewById(R.id.user_checkall_tv);
        mCheckTabLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
    	// notifyObservers right after registering makes the first onChange arrive, which fills the
    	// list. The live-order observer added here is removed only in onDestroy.
    	FSDld.getInstance().registerDownloadObserver(this);
    	FSLiveObservable.getInstance().addObserver(observer);
        FSDld.getInstance().notifyObservers();
        mGesture.setEnabled(false);
        super.onResume();
        FSIRMonitor.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
    	FSIRMonitor.getInstance().onPause(this);
        super.onPause();
        // Dropping a pending refresh and deregistering stops list updates while paused; onResume
        // restores both.
        mHandler.removeCallbacks(mUpdateTimeTask);
        FSDld.getInstance().deregisterDownloadObserver(this);
    }

    @Override
    public void onChange(int cmd, List<DownloadTask> tasks) {
        // cmd and tasks are ignored; each change re-reads the whole folder through updateListView.
        mHandler.post(mUpdateTimeTask);
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	// Tapping the uncovered left area closes the panel.
    	case R.id.side_download_left:
    		
    		finish();
    		break;
    	// Outside delete mode, this enters it with nothing checked. In delete mode it asks for
    	// confirmation if any rows are checked, and otherwise leaves delete mode.
    	case R.id.delete_layout:
    		if (adapter != null ) {
    			if (adapter.deleteState) {
    				if (adapter.deletedNum > 0) {
    					deleteTip();
    				}
    				else {
    					cancelDelete(false);
    				}
    			} else {
    				cancelDelete(true);
    			}
    			adapter.notifyDataSetChanged();
    		}
    		break;
    	case R.id.userselectdeleteitem:
	    	// Labels the popup item "deselect all" only when every row is checked;
	    	// downloadVideoSelected applies the same test when the item is tapped.
	    	if (adapter.deletedNum == adapter.getCount()) {
	    		mCheckTabText.setText(R.string.deselect_all);
	    	} else {
	    		mCheckTabText.setText(R.string.check_all);
	    	}
	    	if (mCheckAllPopWindow != null) {
	    		if (mCheckAllPopWindow.isShowing()) {
	    			mCheckAllPopWindow.dismiss();
	    		}else {
	    			int deleteCountWidth = mUserDeleteContent.getMeasuredWidth();
	    			if (deleteCountWidth > 0) {
	    				mCheckAllPopWindow.setWidth(deleteCountWidth);
	    			}
	    			mCheckAllPopWindow.showAsDropDown(mUserDeleteContent, 0, 0);
	    		}
	    	}
	    	break;
    	// The select-all popup item toggles between checking every row and clearing all checks.
    	case R.id.check_tab_layout :
    		if (mCheckAllPopWindow != null) {
	    		downloadVideoSelected();
	    	}
    		break;
    	case R.id.leftButtonLayout:
    		onClickBackButton();
    		break;
    	default : break;
    	}
    }
    
    /**
     * In delete mode, back only leaves delete mode and clears every check; outside it, the
     * activity closes.
     */
    private void onClickBackButton() {
		if ((adapter != null) && adapter.deleteState) {
			cancelDelete(false);
			if ((adapter.mChecked != null) && (adapter.mChecked.size() > 0)) {
				for (int i = 0; i < adapter.mChecked.size(); i++) {
					adapter.mChecked.set(i, false);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Pattern of no delay then 20 ms of vibration; a repeat index of -1 plays it once.
        long[] vibpattern = {0, 20};
        Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vb != null) {
            vb.vibrate(vibpattern, -1);
        }
        
        // A long press enters delete mode with only the pressed row checked and the count set to
        // 1. If delete mode is already on, it only vibrates.
        if (!adapter.deleteState) {
            adapter.deleteState = true;
            ArrayList<Boolean> checked = adapter.mChecked;
            checked.set(position, true);
            adapter.deletedNum = 1;
            setTitle();
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        DownloadJob job = (DownloadJob) mListView.getAdapter().getItem(position);
        // Playback needs a progress of at least 5. A job at 100 whose file now measures 0 bytes
        // shows a removed-file toast instead. For example, 3 shows the rate toast, 60 plays, and
        // 100 with an empty file reports removal.
        if (job.getProgress() >= 5) {
            if (job.getProgress() == 100
                    && DownloadHelper.getDownloadedFileSize(job.getPath()) == 0) {
                Toast.makeText(this, R.string.file_has_been_removed,
                        Toast.LENGTH_SHORT).show();
            } else {
                FSDld.getInstance().playVideo(job);
            }
        } else {
            Toast.makeText(this, R.string.download_can_play_rate,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the view from the live download list each time, so the adapter reflects whatever
     * FSDld holds now.
     */
    private void updateListView() {
        ArrayList<DownloadFolderJob> folderJobs = FSDld.getInstance()
                .getAllDownloads();
        if (index < folderJobs.size()) {
            DownloadFolderJob folderJob = folderJobs.get(index);
            if (folderJob != null) {
                ArrayList<DownloadJob> jobs = folderJob.getDownloadJobs();
                if (jobs != null) {
                    // Sorts the folder's own list in place, using DownloadJob's natural ordering.
                    Collections.sort(jobs);
                    adapter = (DownloadJobSideAdapter) mListView.getAdapter();
                    // Only the count is compared: with the same number of jobs the existing
                    // adapter just redraws. A different count creates a new adapter and re-picks
                    // the flipper page.
                    if (adapter != null && jobs != null && jobs.size() == adapter.getCount()) {
                        adapter.notifyDataSetChanged();
                    } else {
                    	if (jobs != null){
                    		adapter = new DownloadJobSideAdapter(jobs, this);
                    		adapter.setList(jobs);
                    		mListView.setAdapter(adapter);
                    	}
                        setupListView();
                    }
                }
            }
        }
    }
    
    private void setupListView() {
        if (mListView.getCount() > 0) {
            // Child 0 holds the list; child 1 is shown when there are no rows.
            mViewFlipper.setDisplayedChild(0);
        } else {
            mViewFlipper.setDisplayedChild(1);
        }
    }
    
    /**
     * 设置标题
     */
    public void setTitle() {
        // A count of 0 restores the plain title and normal delete icon; any positive count shows
        // the selection header instead.
        if (adapter.deletedNum == 0) {
            title.setVisibility(View.VISIBLE);
            mUserDeletecount.setVisibility(View.GONE);
            mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
        } else if (adapter.deletedNum > 0) {
            showUserSelecedItem();
        }
    }
    
    private void deleteTip(){
    	try {
			// Builds a title-less confirmation dialog; any exception while building it is printed
			// and no dialog appears.
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.delete_item_dialog);
			TextView messageContent = (TextView)dialog.findViewById(R.id.delete_item_dialog_content);
			TextView confirmOK = (TextView)dialog.findViewById(R.id.delete_item_dialog_ok);
			TextView confirmCancel = (TextView)dialog.findViewById(R.id.delete_item_dialog_cancel);
			int deletingCount = adapter.deletedNum;
			// The selected count fills the format argument of the select_video_number string.
			String deleteTipContent = String.format(getString(R.string.select_video_number), deletingCount);
			messageContent.setText(deleteTipContent);
			confirmOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Deletion starts only after the dialog is dismissed, so the AsyncTask's
					// loading dialog is the only one showing.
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

    /**
     * The argument chooses whether delete mode stays on: true keeps it on with nothing selected,
     * false leaves it. Either way the count, all checks and the header are reset.
     */
    private void cancelDelete(boolean deleteState){
    	adapter.deleteState = deleteState;
		mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
    	title.setVisibility(View.VISIBLE);
    	mUserDeletecount.setVisibility(View.GONE);
    	adapter.deletedNum = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.mChecked.size(); i++) {
            	adapter.mChecked.set(i, false);
            }
        }
    }
    
    private void downloadVideoSelected() {
    	// If not every row is checked, this checks all of them. For example, 3 of 5 checked
    	// becomes 5 of 5 and the header shows 5. If every row is already checked, it clears them
    	// all and restores the plain title.
    	if (adapter.deletedNum != adapter.getCount()) {
    		String content = getString(R.string.selected_up) + adapter.getCount() + " "+ getString(R.string.selected_below);
        	mUserDeleteContent.setText(content);
    		for (int i = 0; i < adapter.mChecked.size(); i++) {
                // Checks are set only for indexes below the adapter count, so extra entries in
                // mChecked stay false.
                if (i < adapter.getCount()) {
                    adapter.mChecked.set(i, true);
                }
            }
    		adapter.deletedNum = adapter.getCount();
    	} else { 
    		title.setVisibility(View.VISIBLE);
        	mUserDeletecount.setVisibility(View.GONE);
    		mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal);
    		adapter.deletedNum = 0;
    		for (int i = 0; i < adapter.mChecked.size(); i++) {
    			adapter.mChecked.set(i, false);
    		}
    		adapter.deletedNum = 0;
    	}
    	if (mCheckAllPopWindow.isShowing()) {
			mCheckAllPopWindow.dismiss();
		}
    	// Triggers onChange, which redraws the rows with their new check marks through
    	// updateListView.
    	FSDld.getInstance().notifyObservers();
    }
    
    /**
     * Runs on the AsyncTask's background thread. The observer is deregistered first so refreshes
     * cannot rebuild the adapter while jobs are removed. Checked positions are mapped to jobs by
     * the same index in the adapter's list. For example, 4 jobs with positions 1 and 3 checked
     * gives two deleteDownload calls, and the folder is kept.
     */
    protected void executeDelete() {
    	ArrayList<Boolean> bools = adapter.mChecked;
    	
    	FSDld.getInstance().deregisterDownloadObserver(this);
    	final ArrayList<DownloadJob> jobs = adapter.getList();
    	final ArrayList<DownloadJob> needToDels = new ArrayList<DownloadJob>();
    	for (int pos = 0; pos < bools.size(); pos++) {
    		if (bools.get(pos)) {
    			DownloadJob job = jobs.get(pos);
    			needToDels.add(job);
    		}
    	}
    	for (DownloadJob job : needToDels) {
    		FSDld.getInstance().deleteDownload(job);
    	}
    	// When every job in the folder was selected, the folder's entry is also removed from the
    	// download list by mediaId.
    	if (jobs.size() == needToDels.size()) {
    		SparseArrayUtils.remove(mediaId, FSDld.getInstance().getAllDownloads());
    	}
    	// The adapter's list is changed on the main thread, before onPostExecute runs.
    	mHandler.post(new Runnable() {
    		public void run() {
    			for (DownloadJob job : needToDels) {
    				jobs.remove(job);
    			}
    			adapter.notifyDataSetChanged();
    		}
    	});
    }
    
    /**
     * Creates a new dialog on each call and replaces mTipDialog; isCouldCancel controls both
     * back-key and outside-touch cancelling.
     */
    public void showLoadingView(Context context, boolean isCouldCancel, int strId) {
        mTipDialog = new Dialog(context, R.style.waiting);
        mTipDialog.setContentView(R.layout.dialog_waiting);
        TextView textView = (TextView) mTipDialog.findViewById(R.id.waiting_text);
        textView.setText(strId);
        mTipDialog.setCanceledOnTouchOutside(isCouldCancel);
        mTipDialog.setCancelable(isCouldCancel);
        if(!mTipDialog.isShowing()) {
        	mTipDialog.show();
        }
    }
    
    public void cancelLoadingView() {
        // Skipped while the activity is finishing, and any exception from cancel is ignored.
        if(mTipDialog != null && mTipDialog.isShowing() && !isFinishing()) {
            try {
				mTipDialog.cancel();
			} catch (Exception e) {
				
			}
        }
    }
    
    /**
     * 显示用户选择项目
     */
    private void showUserSelecedItem() {
        // Replaces the title with the selected-count label and switches to the highlighted delete
        // icon.
        title.setVisibility(View.GONE);
        mUserDeletecount.setVisibility(View.VISIBLE);
        String content = getString(R.string.selected_up) + " " + adapter.deletedNum + " " + getString(R.string.selected_below);
        mUserDeleteContent.setText(content);
        mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_highlight_normal);
    }
    
    /**
     * Shows a non-cancelable loading dialog before the background deletion and handles the outcome
     * on the main thread afterwards.
     */
    class executeDelete extends AsyncTask<Object, Object, Object> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
	    	showLoadingView(DownloadJobSideActivity.this, false, R.string.deleting);
    	}
    	
    	@Override
    	protected void onPostExecute(Object result) {
    		super.onPostExecute(result);
	    	cancelLoadingView();
			Toast.makeText(DownloadJobSideActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
		    // The sd-card size manager is a static field of another activity, so it is refreshed
		    // only when that field is set.
		    if (DownloadSideActivity.mSizeManager != null) {
		    	DownloadSideActivity.mSizeManager.ansynHandlerSdcardSize();
		    }
	    	cancelDelete(false);
	    	// With at most one job left, onClickBackButton runs after cancelDelete(false) has
	    	// turned delete mode off, so it finishes the activity. For example, deleting 2 of 3
	    	// jobs leaves 1 and closes the panel. Otherwise the observer is re-registered and
	    	// notifyObservers refreshes the list.
	    	if (adapter.getCount() <= 1) {
	    		onClickBackButton();
	    	} else {
		    	FSDld.getInstance().registerDownloadObserver(DownloadJobSideActivity.this);
		    	FSDld.getInstance().notifyObservers();
	    	}
    	}
    	
    	@Override
    	protected Object doInBackground(Object... arg0) {
	    	executeDelete();
	    	return null;
    	}
    	
    }
    
    /**
     * 设置磁盘空间满的视图是否显示
     * @param isVisible
     */
    public void toggleSDFullView(boolean isVisible) {
        // Does nothing when the layout has no sd_full view.
        if (mSDFullView != null) {
            if (isVisible) {
                mSDFullView.setVisibility(View.VISIBLE);
            } else {
                mSDFullView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows a dialog for each non-null live-order notification; null notifications are ignored.
     */
    FSLiveObserver observer = new FSLiveObserver() {
		
		@Override
		public void notify(FSDbLiveOrderEntity orderInfo) {
			if (orderInfo != null) {
				DialogTools.notifyDialog(DownloadJobSideActivity.this, orderInfo);
			}
		}
	};
	
	@Override
        protected void onDestroy() {
    	FSLiveObservable.getInstance().delObserver(observer);
    	super.onDestroy();
        }
}
