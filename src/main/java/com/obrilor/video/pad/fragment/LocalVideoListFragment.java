/*
 * Shows the locally stored videos in a grid, reading rows from the FSLocal database and swapping
 * to a tip panel while a scan runs or when no rows exist. A refresh submits a ScanLocalVideoTask
 * to FSExecutor, and refreshFinish later reloads the list through a main-thread Handler.
 * Multi-select deletion is coordinated through the shared DeleteViewItem singleton: a long press
 * enters delete state, delete() snapshots the checked flags, and an AsyncTask removes files and
 * rows before resetting that state and reloading. The scan observer is registered in onResume and
 * removed in onPause, and PersonalDownloadFragment.mCurrItem decides when delete-menu changes
 * apply.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BaseFragmentActivity;
import com.obrilor.video.pad.download.LocalPlayActivity;
import com.obrilor.video.pad.download.PersonalDownloadFragment;
import com.obrilor.video.pad.adapter.LocalVideoAdapter;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.manager.FSRefresh;
import com.obrilor.video.pad.utils.FsLocalVideo;
import com.obrilor.video.pad.utils.ScanLocalVideoTask;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.util.FSString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListFragment extends Fragment implements AdapterView.OnItemClickListener, DeleteViewItem.onDeleteListener, FSRefresh.OnRefreshListener,
        AdapterView.OnItemLongClickListener, FsLocalVideo.ScanLocalVideoOberver

{
	private static final String TAG = "LocalVideoListFragment";
	private GridView mLocalVideoListView;
	private LocalVideoAdapter mLocalVideoAdapter;
	private RelativeLayout mDeleteSelectlayout;
	private TextView mSelectDeleteCountTv, mScanTipContent;
	private ImageView mMoreData;
	private RelativeLayout mScanTipLayout;

	/**
	 * Replaced on every getDataFromDB call and indexed by grid position in the click and delete
	 * code, so its order must match the adapter built from it.
	 */
	private List<FSDbLocalVideoEntity> mLocalVideoEntityList = null;

	/**
	 * True from onCreateView until onDestroy; setUserVisibleHint uses it to skip delete-state
	 * teardown for a fragment whose view was never created.
	 */
	private boolean isInitFragment = false;
	private ScanLocalVideoTask mScanLocalVideoTask = null;
	private Handler mHandler;

	private DeleteViewItem mFsDeleteViewItem;
	private Activity mContext;

	/**
	 * The activity is cached because initView looks up views through it rather than through the
	 * returned root.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_localvideo, container, false);
		isInitFragment = true;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Views are found via the activity, so this only works once the fragment layout is attached,
	 * which onActivityCreated guarantees; the Handler is created here on the main thread.
	 */
	private void initView() {
		mFsDeleteViewItem = DeleteViewItem.getInstance();
		mHandler = new LocalVideoHandler();
		mLocalVideoListView = (GridView) mContext.findViewById(R.id.localvideo_listview);
		mScanTipLayout = (RelativeLayout) mContext.findViewById(R.id.tiplayout);
		mScanTipContent = (TextView) mContext.findViewById(R.id.tip_content);
	}

	/**
	 * While a scan is running, the database is not read; the grid stays hidden until refreshFinish
	 * reloads it.
	 */
	private void initData() {
		if (ScanLocalVideoTask.mIsScaning) {
			showScanTipLayout(R.string.scaning);
		} else {
			getDataFromDB();
		}
	}

	/**
	 * A new adapter is built on every call, so any holder of the previous adapter must be rebound.
	 * Non-empty results show the grid and the delete menu item; an empty result shows the "no
	 * local data" tip and hides that item only when mCurrItem is 1.
	 */
	private void getDataFromDB() {
		mLocalVideoEntityList = FSLocal.getInstance().getAllLocalVideos();
		mLocalVideoAdapter = new LocalVideoAdapter(mContext, mLocalVideoEntityList);
		mLocalVideoListView.setAdapter(mLocalVideoAdapter);
		if (mLocalVideoEntityList != null && mLocalVideoEntityList.size() > 0) {
			mScanTipLayout.setVisibility(View.GONE);
			mLocalVideoListView.setVisibility(View.VISIBLE);
			if (DeleteViewItem.getInstance().getmDeleteItem() != null) {
				DeleteViewItem.getInstance().getmDeleteItem().setVisible(true);
			}
		} else {
			showScanTipLayout(R.string.nolocaldata);
			FSLogcat.i(TAG, " getDataFromDB() ");
			if (PersonalDownloadFragment.mCurrItem == 1) {
				if (null != DeleteViewItem.getInstance().getmDeleteItem()) {
					DeleteViewItem.getInstance().getmDeleteItem().setVisible(false);
				}
			}
		}
		// DeleteViewItem is rebound to the adapter just created so its selection state tracks the
		// current rows.
		if (PersonalDownloadFragment.mCurrItem == 1) {
			resetFSDeleteItem();
		}
	}

	/**
	 * Wires the views cached by initDeleteCountView; an exception from any step is logged and the
	 * remaining steps, including the grid click listeners, are skipped.
	 */
	public void setListener() {
		try {
			if (null == mFsDeleteViewItem) {
				mFsDeleteViewItem = DeleteViewItem.getInstance();
			}
			mFsDeleteViewItem.setDeleteListener(this);
			mFsDeleteViewItem.updateActionBar((BaseFragmentActivity) getActivity());

			mSelectDeleteCountTv.setOnClickListener(mFsDeleteViewItem);
			mMoreData.setOnClickListener(mFsDeleteViewItem);
			mDeleteSelectlayout.setOnClickListener(mFsDeleteViewItem);

			FSRefresh.getInstance().setOnRefreshListener(this);

			mLocalVideoListView.setOnItemClickListener(this);
			mLocalVideoListView.setOnItemLongClickListener(this);
		} catch (Exception e) {
			FSLogcat.e(TAG, " Exception = " + FSString.wrap(e.getMessage()));
		}
	}

	@Override
	public void refresh() {
		// A refresh is ignored while a scan runs and needs mounted external storage; otherwise
		// only a toast appears.
		if (!ScanLocalVideoTask.mIsScaning) {
			String externalStorageState = android.os.Environment.getExternalStorageState();
			if (externalStorageState.equals(android.os.Environment.MEDIA_MOUNTED)) {

				// 刷新任务
				showScanTipLayout(R.string.scaning);
				hideDeleteSelectlayout();
				mScanLocalVideoTask = new ScanLocalVideoTask(mContext);
				// The list is reloaded later, when refreshFinish is called, not here.
				FSExecutor.getInstance().submit(mScanLocalVideoTask);
			} else
				Toast.makeText(mContext, R.string.nolocaldata, Toast.LENGTH_SHORT).show();
		}
	}

	public void resetFSDeleteItem() {
		if (null != mFsDeleteViewItem && null != mLocalVideoAdapter) {
			mFsDeleteViewItem.initData(mContext, mLocalVideoAdapter);
			mLocalVideoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes the cached list directly.
		FSDbLocalVideoEntity entity = mLocalVideoEntityList.get(position);
		File localFile = new File(entity.getPath());
		// A row whose file is gone is removed from the database and the grid reloaded, instead of
		// launching the player.
		if (!localFile.exists()) {
			Toast.makeText(mContext, "文件被删除", Toast.LENGTH_SHORT).show();
			List<FSDbLocalVideoEntity> entityList = new ArrayList<>();
			entityList.add(entity);
			FSLocal.getInstance().deleteLocalVideos(entityList);
			getDataFromDB();
		} else {
			// The player receives the file path under "rwa_data" and a from_type of 2.
			Intent intent = new Intent(mContext, LocalPlayActivity.class);
			intent.putExtra("rwa_data", entity.getPath());
			intent.putExtra("from_type", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Pattern: wait 0 ms, vibrate 20 ms; the -1 repeat index means it plays once.
		long[] vibratorPatter = { 00, 20 };
		Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(vibratorPatter, -1);
		// Only the first long press enters delete state and pre-checks the pressed item; later
		// long presses just vibrate. Returning true consumes the event, so onItemClick does not
		// also fire.
		if (!mFsDeleteViewItem.isDeleteState()) {
			mFsDeleteViewItem.setDeleteState(true);
			ArrayList<Boolean> checked = mFsDeleteViewItem.getmCheckedList();
			// The bounds check skips marking when the checked list is shorter than the grid.
			if (null != checked && position < checked.size()) {
				checked.set(position, true);
			}
			mFsDeleteViewItem.addDeleteCount(position);

			mFsDeleteViewItem.updateDeleteAllState();
			setDeleteTitle();
			mLocalVideoAdapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * Does nothing until initView has found all three views.
	 */
	public void showScanTipLayout(int id) {
		if (null != mScanTipLayout && null != mScanTipContent && null != mLocalVideoListView) {
			mLocalVideoListView.setVisibility(View.GONE);
			mScanTipContent.setText(id);
			mScanTipLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void delete() {
		// A copy is passed so the background delete works on a fixed selection even after
		// onPostExecute resets the singleton's list.
		List<Boolean> selectList = new ArrayList<Boolean>();
		selectList.addAll(mFsDeleteViewItem.getmCheckedList());

		new DeleteLocalVideoTask().execute(selectList, null, null);

	}

	@Override
	public View initDeleteCountView(Context context) {
		// Inflated without a parent; the cached views are the ones setListener later wires to
		// DeleteViewItem.
		View view = LayoutInflater.from(context).inflate(R.layout.item_user_select_delete, null);
		mSelectDeleteCountTv = (TextView) view.findViewById(R.id.user_select_delete_count);
		mFsDeleteViewItem.setSelectDeleteCountTv(mSelectDeleteCountTv);
		mMoreData = (ImageView) view.findViewById(R.id.user_select_delete_more);
		mDeleteSelectlayout = (RelativeLayout) view.findViewById(R.id.user_select_delete_layout);
		return view;
	}

	@Override
	public void setDeleteTitle() {
		if (null != mDeleteSelectlayout && null != mDeleteSelectlayout) {
			if (mFsDeleteViewItem.getmDeleteCount() == 0) {
				mDeleteSelectlayout.setVisibility(View.GONE);
				setMenuIcon(R.drawable.pic_delete_normal);
			} else if (mFsDeleteViewItem.getmDeleteCount() > 0) {
				if(null != DeleteViewItem.getInstance().getmDeleteItem()){
					DeleteViewItem.getInstance().getmDeleteItem().setVisible(true);
				}
				showUserSelecedItem();
			}
		}
	}

	private void showUserSelecedItem() {
		mDeleteSelectlayout.setVisibility(View.VISIBLE);
		mSelectDeleteCountTv.setVisibility(View.VISIBLE);
		// For example, a count of 3 gives "已选择 3 个视频".
		String content = "已选择 " + mFsDeleteViewItem.getmDeleteCount() + " 个视频";
		mSelectDeleteCountTv.setText(content);

		setMenuIcon(R.drawable.pic_delete_highlight_normal);
	}

	public void hideDeleteSelectlayout() {
		if (null != mDeleteSelectlayout) {
			mDeleteSelectlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the AsyncTask background thread. When the selected count equals the adapter count,
	 * every file is deleted and the table cleared in one call instead of row by row.
	 */
	private void executeDelete(List<Boolean> list) {
		if (null != mLocalVideoAdapter) {
			if (DeleteViewItem.getInstance().getmDeleteCount() == mLocalVideoAdapter.getCount()) {
				deleteAllLocalVideo();
			} else {
				deleteLocalVideoFiles(list);
			}
		}
	}

	/**
	 * Flags align by index with mLocalVideoEntityList, so the list must hold at least allSize
	 * entries; flags [true, false, true] delete rows 0 and 2. The result of File.delete is
	 * ignored, and rows are removed regardless.
	 */
	private void deleteLocalVideoFiles(List<Boolean> list) {
		List<FSDbLocalVideoEntity> deleteItems = new ArrayList<>();
		int allSize = mLocalVideoEntityList.size();
		for (int i = 0; i < allSize; ++i) {
			FSDbLocalVideoEntity entity = mLocalVideoEntityList.get(i);
			if (list.get(i)) {
				deleteItems.add(entity);
				File file = new File(entity.getPath());
				file.delete();
			}
		}

		FSLocal.getInstance().deleteLocalVideos(deleteItems);
	}

	private void deleteAllLocalVideo() {
		int allSize = mLocalVideoEntityList.size();
		for (int i = 0; i < allSize; ++i) {
			FSDbLocalVideoEntity entity = mLocalVideoEntityList.get(i);
			File file = new File(entity.getPath());
			file.delete();
		}
		FSLocal.getInstance().deleteAllVideos();
	}

	/**
	 * Queries the database instead of the cached list, showing the delete menu item only when rows
	 * exist, and only when mCurrItem is not 0.
	 */
	public void hideDelItem() {

		if (PersonalDownloadFragment.mCurrItem != 0) {
			if (FSLocal.getInstance().getAllLocalVideos().size() == 0) {
				FSLogcat.i(TAG, " hideDelItem() ");
				if (null != DeleteViewItem.getInstance().getmDeleteItem()) {
					DeleteViewItem.getInstance().getmDeleteItem().setVisible(false);
				}
			} else {
				if (null != DeleteViewItem.getInstance().getmDeleteItem()) {
					DeleteViewItem.getInstance().getmDeleteItem().setVisible(true);
				}
			}
		}

	}

	public void setMenuIcon(int resDrawable) {
		if (null != DeleteViewItem.getInstance() && null != DeleteViewItem.getInstance().getmDeleteItem()) {
			DeleteViewItem.getInstance().getmDeleteItem().setIcon(resDrawable);
		}
	}

	/**
	 * Registering here and deregistering in onPause means scan notifications reach this fragment
	 * only while it is resumed.
	 */
	@Override
	public void onResume() {
		if (!ScanLocalVideoTask.mIsScaning) {
			getDataFromDB();
		} else {
			showScanTipLayout(R.string.scaning);
			hideDeleteSelectlayout();
		}
		FsLocalVideo.getInstance().registerScanLocalVideoObserver(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		FsLocalVideo.getInstance().deregisterScanLocalVideoObserver(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The hint is read before super updates it, so the log shows the previous value.
		FSLogcat.e(TAG, "onPrepareOptionsMenu, userVisibleHint=" + this.getUserVisibleHint());
		super.setUserVisibleHint(isVisibleToUser);
		// Hidden after creation: clear delete state and refresh the selection bar. Visible, or
		// never created: sync the delete menu item with the database.
		if (!isVisibleToUser && isInitFragment) {
			DeleteViewItem.getInstance().handleOnDestroyView();
			setDeleteTitle();
		} else {
			FSLogcat.e(TAG, "setUserVisibleHint:hideDelItem()");
			hideDelItem();
		}
	}

	@Override
	public void onDestroy() {
		isInitFragment = false;
		super.onDestroy();
	}

	/**
	 * Posting to mHandler moves the reload onto the main thread, since this may be called from the
	 * scan's thread.
	 */
	@Override
	public void refreshFinish() {
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * The loading view is shown before the background delete, and the selection state is reset in
	 * onPostExecute, on the main thread.
	 */
	private class DeleteLocalVideoTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DeleteViewItem.getInstance().showLoadingView(getActivity(), false, R.string.deleting);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Object... params) {
			List<Boolean> list = (List<Boolean>) params[0];
			executeDelete(list);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
			// Resetting the selection first makes the following setDeleteTitle see a zero count
			// and hide the bar.
			DeleteViewItem.getInstance().initDeleteState();
			setDeleteTitle();
			DeleteViewItem.getInstance().setDeleteState(false);
			DeleteViewItem.getInstance().cancelLoadingView();
			if (FSRefresh.getInstance().getRefreshMenuItem() != null)
				FSRefresh.getInstance().getRefreshMenuItem().setVisible(true);
			// A reload builds a new adapter and, when mCurrItem is 1, rebinds DeleteViewItem to
			// it.
			getDataFromDB();
		}
	};

	// Marks the local scan as done and reloads the list on the UI thread
	@SuppressLint("HandlerLeak")
	private class LocalVideoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored; any message triggers the same work.
			super.handleMessage(msg);
			FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_LOCAL_VIDEO_HAS_SCANED, true);
			getDataFromDB();
		}

	}
}
