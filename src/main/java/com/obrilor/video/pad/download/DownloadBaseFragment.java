/*
 * Base fragment for the download screens. It builds either a list or a three-column grid in a
 * container together with an empty-state view, binds FSDownloadService, and registers a download
 * observer whose callbacks go through mHandler to the subclass's dispatchMessageCmd. The lifecycle
 * order is: onCreate reads the "mode" argument, onCreateView builds the views, onActivityCreated
 * binds the service, onServiceConnected casts the binder and registers the observer, and onDestroy
 * unregisters and unbinds. Deletion goes through a confirmation dialog and then an AsyncTask that
 * shows a waiting dialog while the subclass's executeDelete runs in the background. mDialog is
 * shared by the confirmation and waiting dialogs.
 */
package com.obrilor.video.pad.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.download.DownloadObserver;
import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.FSDownload;
import com.obrilor.video.download.FSDownloadService;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;

import java.util.List;

public abstract class DownloadBaseFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,
DownloadEditListener
{
	public static final String TAG = "DownloadFragment/Fragment";
	public Context mContext;
	/** Layout转换对象 */
	public LayoutInflater mInflater;
	// 下载任务核心api
	public FSDownload mDownloader = null;
	/**
	 * Created anew on each service connection and passed back to unRegisterObserver when
	 * disconnecting.
	 */
	public DownloadObserver.DObserver mObserver = null;
	/** 列表模式 */
	public boolean mListMode = true;
	/** 根试图 */
	public View mRootView;	
	/** 容器布局 */
	public LinearLayout mContainerContainer;
	/** 下载项管理（全选、删除按钮控制）*/
	public TextView mDownloadItemController;	
	/** 删除按钮*/
	public ImageView mExternalDeleteIcon;
	/** 列表模式下的列表试图*/
	public ListView mListView;
	/** 列表模式的填充試圖*/
	public View mListViewLayout;
	/** 网格模式下的列表试图*/
	public GridView mGridView;
	/** 网格模式的填充試圖*/
	public View mGridViewLayout;
	
	/** 数据适配器*/
	public BaseAdapter mAdapter;
	/** 空页面*/
	public DownloadEmpty mEmptyHeader;
	// 等待圈
	public Dialog mDialog;
	/** 当前选中Fragment下标 */
	private int mCurrentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The activity serves as the context for both bindService and unbindService, so the two
		// calls use the same context.
		mContext = getActivity();
		mInflater = LayoutInflater.from(mContext);

		initData();
	}

	/**
	 * 跟界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.download_side_item, container, false);
		mContainerContainer = (LinearLayout) mRootView.findViewById(R.id.container);
		mDownloadItemController = (TextView) mRootView.findViewById(R.id.item_controller);
		// Looked up in the hosting activity's layout rather than mRootView, so it is null when the
		// activity lacks that id; refreshDeleteIcon checks for this.
		mExternalDeleteIcon = (ImageView) getActivity().findViewById(R.id.deleteicon);	
		if (mListMode) {
			createDownloadedListView();
		} else {
			createDownloadedGridView(3);
		}
		//初始化数据为空界面
		initEmpty();
		// Starts with the empty view shown and the list hidden until a subclass calls
		// showContainerData(true).
		showContainerData(false);

		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	/**
	 * 初始化空界面
	 */
	protected void initEmpty()
	{
		FSLogcat.d(TAG, "initEmpty >>");
		mEmptyHeader = new DownloadEmpty(getActivity());
		mEmptyHeader.setImage(R.drawable.download_none_bg);
		mEmptyHeader.setText(getResources().getString(R.string.downloaditemnull));
		// Added after the list or grid layout, so the empty view sits below it in the container.
		mContainerContainer.addView(mEmptyHeader);
	}
	
	
	/**
	 * 初始化数据
	 *
	 */
	private void initData()
	{
		Bundle bundle = getArguments();
		if (null != bundle)
		{
			// getBoolean returns false when the bundle lacks the key; without any arguments the
			// mode stays at its list default.
			mListMode = bundle.getBoolean("mode");
		}

	}
	
	
	/**
	 * 设置数据格式
	 */
	protected void showContainerData(boolean hasData)
	{
		// Requires initEmpty to have run first, since mEmptyHeader is null before onCreateView.
		mEmptyHeader.show(!hasData);
		View viewLayout;
		if (mListMode)
		{
			viewLayout = mListViewLayout;
		}
		else
		{
			viewLayout = mGridViewLayout;
		}
		// Only the layout for the active mode is ever inflated; the other stays null.
		if (null != viewLayout)
		{
			viewLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
		}
	}
	
	
	@Override
	public void onDestroy()
	{
		// Unregistering first uses mDownloader while it is still set; unregisterObserver then
		// nulls it so later calls skip.
		unregisterObserver();
		// unbindService throws IllegalArgumentException when this connection is not bound, for
		// example if onActivityCreated never ran.
		mContext.unbindService(mServiceConnection);
		super.onDestroy();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		bindService();
	}
	
	private void bindService()
	{
		Intent intent = new Intent(mContext, FSDownloadService.class);
		mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	

	protected ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The service's binder must itself implement FSDownload, or this cast throws.
			mDownloader = (FSDownload) service;
			registerObserver();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Android calls this only when the service connection is lost unexpectedly; a normal
			// teardown goes through onDestroy.
			unregisterObserver();
		}

	};
	
	
	@SuppressLint("HandlerLeak")
	private void registerObserver()
	{
		mObserver = new DownloadObserver.DObserver()
		{

			@Override
			public void onChange(int type, List<DownloadTask> tasks)
			{
				/*
				 * 如有需要，可传递多个参数
				 */
				Message msg = Message.obtain();
				msg.what = type;
				msg.obj = tasks;
				mHandler.sendMessage(msg);
			}
		};
		mDownloader.registerObserver(mObserver);
	}
	
	

	private void unregisterObserver()
	{
		if (null != mDownloader)
		{
			mDownloader.unRegisterObserver(mObserver);
			mDownloader = null;
		}
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A 20 ms vibration with no delay and no repeat; false is returned on both branches, so
		// the long click is left unconsumed.
		if (id >= 0)
		{ 
			//vibrate when long click
			long[] vibratorPatter = {0,20};
			Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			if (mVibrator != null) 
			mVibrator.vibrate(vibratorPatter, -1);
           return false;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * 创建列表
	 */
	private void createDownloadedListView()
	{
		// Inflating with a null parent drops the XML root's layout params, so addView applies the
		// container's defaults.
		mListViewLayout = mInflater.inflate(R.layout.view_list_download_layout, null);
		mListView = (ListView) mListViewLayout.findViewById(R.id.download_listview);		
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mContainerContainer.addView(mListViewLayout);
		
	}

	/**
	 * 创建网格视图
	 * @param column
	 */
	private void createDownloadedGridView(int column)
	{	
		mGridViewLayout = mInflater.inflate(R.layout.view_grid_download_layout, null);
		mGridView = (GridView) mGridViewLayout.findViewById(R.id.download_gridview);
		mGridView.setNumColumns(column);		
		adjustGridView();		
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mContainerContainer.addView(mGridViewLayout);
	}
	
	/**
	 * 根据样式调整GridView布局
	 */
	private void adjustGridView()
	{
		// 更新大小(两种模式的items样式不一样)
		if (null != mGridView && null != mContext)
		{
			// GridView的行列间间距
			int space = mContext.getResources().getDimensionPixelOffset(R.dimen.dld_still_item_vertical_spacing);
			// The same dimension is used for both the column and row gaps.
			mGridView.setHorizontalSpacing(space);
			mGridView.setVerticalSpacing(space);
		}
	}
	
	
	/**
	 * 根据选中的项的个数设置 删除按钮的样式
	 * 
	 * @param deleteNum
	 * @param isDeleteState
	 */
	protected void refreshDeleteIcon(int deleteNum, boolean isDeleteState)
	{
		if (null != mExternalDeleteIcon)
		{
			// The highlighted icon appears only while in delete mode with at least one item
			// marked.
			if (deleteNum > 0 && isDeleteState)
			{
				mExternalDeleteIcon.setImageResource(R.drawable.pic_delete_highlight_normal);
			}
			else
			{
				mExternalDeleteIcon.setImageResource(R.drawable.pic_delete_normal);
			}
		}
	}

	/**
	 * 显示等待圈
	 * 
	 * @param context
	 */
	private void showLoadingView(Context context, boolean cancelable, int id)
	{
		// Each call builds a new dialog and overwrites mDialog, so cancelLoadingView acts on the
		// latest one only.
		mDialog = new Dialog(context, R.style.waiting);
		mDialog.setContentView(R.layout.dialog_waiting);
		TextView tTextView = (TextView) mDialog.findViewById(R.id.waiting_text);
		tTextView.setText(id);
		mDialog.setCanceledOnTouchOutside(cancelable);
		mDialog.setCancelable(cancelable);
		
		if (!mDialog.isShowing())
		{
			mDialog.show();
		}
	}

	/**
	 * 取消等待圈
	 */
	private void cancelLoadingView()
	{
		if (null != mDialog && mDialog.isShowing())
		{
			mDialog.cancel();
		}
	}
	
	
	/**
	 * 删除任务提示框
	 * 
	 * @param deleteNum
	 */
	protected void deleteTasksTip(int deleteNum)
	{
		try
		{
			mDialog = new Dialog(getActivity());
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.delete_item_dialog);
			TextView messageContent = (TextView) mDialog.findViewById(R.id.delete_item_dialog_content);
			TextView confirmOK = (TextView) mDialog.findViewById(R.id.delete_item_dialog_ok);
			TextView confirmCancel = (TextView) mDialog.findViewById(R.id.delete_item_dialog_cancel);		
			// The string resource must take one integer format argument for deleteNum.
			String content = String.format(getString(R.string.select_delete_number),deleteNum);
			messageContent.setText(content);
			confirmOK.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					// Dismissal must come before execute, because onPreExecute runs synchronously
					// inside execute and replaces mDialog with the waiting dialog.
					mDialog.dismiss();
					new DeleteDownloadTasks().execute();
				}
			});

			confirmCancel.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}		
		catch(Exception e)
		{
			e.printStackTrace();
			
		}

	}
/**子线程去删除*/
	protected class DeleteDownloadTasks extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingView(getActivity(), false, R.string.deleting);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			// Runs on a background thread, so subclass implementations must not touch views.
			executeDelete();
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// After the waiting dialog closes, edit mode is left, a toast is shown only if the
			// fragment is still attached, the storage figures are recounted, and the list is
			// refreshed.
			cancelLoadingView();
			cancelDelete(false);
			Activity activity = getActivity();
			if (null != activity)
			{
				Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
			}
			// A static reference on the hosting activity class; when it is null, the size display
			// is not refreshed.
			if(DownloadSideActivity.mSizeManager != null)
			{
				// 更新大小提示
				DownloadSideActivity.mSizeManager.ansynHandlerSdcardSize();
			}
			//删除后刷新UI
			updateUI();
			
		}
	}
	
	
	
	//抽象方法
	/** 创建选择栏*/
	public abstract void refreshItemControlView();
	
	/** 退出编辑状态*/
	public abstract void cancelDelete(boolean isEdit);
	
	/**
	 * 删除事件
	 */
	public abstract void dispatchDeleteEvent();

	/**
	 * 刷新界面
	 */
	public abstract void updateUI();
	/**
	 * 下载观察者事件处理
	 */
	public abstract void dispatchMessageCmd(Message msg);
	

	/**
	 * 删除选择的条目
	 */
	public abstract void executeDelete();
	
	/** 
	 * 切换fragment
	 * @param index
	 */
	public void setCurrentIndex(int index)
	{
		mCurrentIndex = index;
	}
	
	public int getCurrentIndex()
	{
		return mCurrentIndex;
	}
	
	/**观察者处理*/
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the looper of the thread that constructed this fragment, with what set to
			// the observer's change type and obj set to the task list.
			dispatchMessageCmd(msg);
		}
	};
	

	
}
