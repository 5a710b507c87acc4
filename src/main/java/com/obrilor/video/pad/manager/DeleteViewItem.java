/*
 * Drives multi-select deletion for one list adapter at a time through a single shared instance.
 * initData binds the adapter and activity, sizes a Boolean flag list to the adapter's count and
 * builds the select-all popup. Long presses, per-row DeleteListener toggles and the popup then
 * update mDeleteCount and mCheckedList, recompute the all-selected flag and ask the registered
 * onDeleteListener to refresh its title, before the list redraws through notifyDataSetChanged. The
 * delete icon either toggles delete mode, hiding or showing the FSRefresh menu item, or opens a
 * confirmation dialog when items are selected. Because all state lives on the one instance,
 * initData must run for each new list before these handlers, and initDeleteState or
 * handleOnDestroyView reset it.
 */
package com.obrilor.video.pad.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.BaseFragmentActivity;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.widget.FSDeleteItemDialog;

import java.util.ArrayList;

public class DeleteViewItem implements AdapterView.OnItemLongClickListener ,View.OnClickListener {
	
	/**
	 * Created lazily by getInstance; destory clears it so the next getInstance builds a fresh
	 * object.
	 */
	private static DeleteViewItem mInstance;

	private BaseAdapter mAdapter;
	private onDeleteListener mOnDeleteListener;
	private Context mContext;
	/**
	 * True while delete mode is on; set by long presses and flipped by changeDeleteState.
	 */
	private boolean isDeleteState;
	/**
	 * True when mDeleteCount equals the adapter's current count.
	 */
	private boolean isDeleteAll;
	/**
	 * One flag per adapter position; stays null until initData sees a non-empty adapter.
	 */
	private ArrayList<Boolean> mCheckedList;
	
	private RelativeLayout mDeletePopupWindowLayout;
	private TextView mSelectDeleteAllTv;
	/**
	 * Anchor view under which the select-all popup drops down; set through setSelectDeleteCountTv.
	 */
	private View mSelectDeleteCountTv;
	private PopupWindow mSelectAllPopWindow;
	private int mDeleteCount;  //选中item
	private int mDataSize; //数据大小
	private final String TAG = "FSDeleteItem";
	private Dialog mTipDialog;	

	private MenuItem mDeleteItem;

	private DeleteViewItem() {
		
	}

	/**
	 * The outer check skips locking once the instance exists; the inner check, under the lock,
	 * stops two threads that both saw null from each creating one.
	 */
	public static DeleteViewItem getInstance() {
		if (mInstance == null) {
		    synchronized (DeleteViewItem.class) {
		    	if (mInstance == null) {
		    		mInstance = new DeleteViewItem();
		    	}
		    }
		}
		return mInstance;
	}
	
	/**
	 * A null activity or adapter only logs, leaving the previous list's state in place.
	 */
	public void initData(Activity activity,BaseAdapter adapter) {
		if (activity == null || adapter == null) {
			FSLogcat.v(TAG, "activity=="+activity+"adapter=="+adapter);
			return;
		}
		
		mAdapter = adapter;
		mContext = activity;
		// The count is taken now; later changes to the adapter do not resize mCheckedList.
		mDataSize = mAdapter.getCount();
		isDeleteState = false;
		mDeleteCount=0;
		// With a count of 0, initCheckedList leaves mCheckedList as it was from an earlier list.
		initCheckedList(mDataSize);
		initDeletePopWindow();

	}
	
	/**
	 * 初始化删除状态
	 */
	public void initDeleteState() {
		// Does nothing until an adapter is bound. Otherwise it leaves delete mode, clears every
		// flag, zeroes the count and the all flag, and redraws.
		if (mAdapter == null) {
			return;
		}
		setDeleteState(false);
		if (mCheckedList!=null && mCheckedList.size()>0) {
			for (int i = 0; i < mCheckedList.size(); i++) {
				mCheckedList.set(i, false);
			}
			setmDeleteCount(0);
			setDeleteAll(false);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化复选框状态
	 */
	private void initCheckedList(int size) {
		// Replaces the list with size false entries only when size is positive.
		if (size > 0) {
			mCheckedList = new ArrayList<Boolean>();
			for (int i = 0; i < size; i++) {
				mCheckedList.add(false);
			}	
		}

	}
	
	/**
	 * 初始化删除弹出框
	 */
	private void initDeletePopWindow() {
		View mPopWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.view_select_delete_all, null);
		if (mPopWindowView == null) {
			return;
		}
		 // Width scales 132 design units to the current window, multiplying before dividing to
		 // keep integer precision; a window twice the default width gives 264.
		 int popupWidth = FSMediaConstant.windowWidth * 132 / FSMediaConstant.DEFAULTWIDTH; 
		 // Height scales 50 design units the same way but never drops below 50 pixels.
		 int popupHeight = Math.max(FSMediaConstant.windowHeight * 50 / FSMediaConstant.DEFAULTHEIGHT,50);
		 // Text size is 19 scaled by the height ratio and divided by the scaled density to get sp,
		 // with 13 as the floor.
		 float deleteTextSize = Math.max(((float)19 * FSMediaConstant.windowHeightRatio)
			        / FSMediaConstant.windowScaledDensity, 13);
		mSelectAllPopWindow = new PopupWindow(mPopWindowView, popupWidth,
				popupHeight);

		mSelectAllPopWindow.setFocusable(true);
		// A background drawable lets the focusable popup be dismissed by touching outside it or
		// pressing back.
		mSelectAllPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mDeletePopupWindowLayout = (RelativeLayout) mPopWindowView
				.findViewById(R.id.select_delete_all_layout);
		mSelectDeleteAllTv = (TextView) mPopWindowView
				.findViewById(R.id.select_delete_all_tv);
		mSelectDeleteAllTv.setTextSize(deleteTextSize);
		// Taps on the popup land in onClick, which toggles select all.
		mDeletePopupWindowLayout.setOnClickListener(this);
	
	}
	
	/**
	 * Puts the listener's count view at the right of the action bar. With no listener, the current
	 * custom view is kept, but the display flags are still applied.
	 */
	public void updateActionBar(BaseFragmentActivity activity) {
		View v = addDeleteLayout(activity);
		ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams abParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        if (v != null) {
        	actionBar.setCustomView(v, abParams);
		}
        int displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
        		| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO;
	    // Passing the same value as mask turns on exactly these four flags and leaves the others
	    // unchanged.
	    actionBar.setDisplayOptions(displayOptions, displayOptions);
	    
	}
	
	/**
	 * 点击了删除按钮后数据变化
	 */
	private void changeDeleteState() {
		// No adapter, or an empty list at initData time, means nothing changes.
		if (mAdapter ==null || mDataSize<=0) {
			return;
		}
		if (isDeleteState()) {
			// With a selection, only the confirmation dialog opens and delete mode stays on; with
			// none, the mode ends and the refresh item returns.
			if (mDeleteCount > 0) {
				//弹出删除对话框
				showDeleteDialog();
			}else {
				setDeleteState(false);
				if (FSRefresh.getInstance().getRefreshMenuItem()!=null) {
					FSRefresh.getInstance().getRefreshMenuItem().setVisible(true);
				}
				
			}
		}else {
			// Entering delete mode hides the refresh menu item when one is registered.
			setDeleteState(true);
			if (FSRefresh.getInstance().getRefreshMenuItem()!=null) {
				FSRefresh.getInstance().getRefreshMenuItem().setVisible(false);
			}
			
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int postion, long id) {
		FSLogcat.v(TAG, " FSDeleteItem onItemLongClick");
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u957f\u6309item");
		// The adapter position is used directly as the index into mCheckedList.
		handleLongClick(postion);
		
		// Returning true consumes the long press, so the list does not also deliver a normal item
		// click.
		return true;
	}
	
	/**
	 * The broadcast is sent on every call, even when changeDeleteState returned early.
	 */
	public void handleClickDeleteIcon() {
		changeDeleteState();
		sendDeleteBroadcast();
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u70b9\u51fb\u4e86\u5220\u9664\u6309\u94ae");
		FSLogcat.v(TAG, "FSDeleteItem  handleClickDeleteIcon");
	}
	
	private void sendDeleteBroadcast() {
		// Local receivers registered for this action string get the signal.
		Intent intent = new Intent("com.obrilor.download.delete");
		// The application's context: the download page sends this without having called initData.
		LocalBroadcastManager.getInstance(FSApadApp.getInstance()).sendBroadcast(intent);
	}
		
			
	@Override
	public void onClick(View v) {
		// Several row and header ids map to two actions: toggling select all, or opening the
		// select-all popup.
		switch (v.getId()) {
		
		case R.id.side_play_history_delete_button:
			handleAllItem();
			break;
		case R.id.select_delete_all_layout:
			handleAllItem();
			break;	
		
		case R.id.side_play_delete_layout:
		case R.id.side_play_delete_count:
		case R.id.side_play_delete_more:
		case R.id.user_select_delete_layout:
		case R.id.user_select_delete_count:
		case R.id.user_select_delete_more:
			handlePopupWindow();
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u70b9\u51fb\u9009\u4e2d\u51e0\u4e2a\u89c6\u9891");
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The popup text names what the next tap will do. It needs initData for the popup and
	 * setSelectDeleteCountTv for the anchor to have run first.
	 */
	private void handlePopupWindow() {
		if (!isDeleteAll()) {
			mSelectDeleteAllTv.setText(R.string.delete_select_all);
		}else {
			mSelectDeleteAllTv.setText(R.string.delete_unselect_all);
		}
		showDeletePopupWindow(mSelectDeleteCountTv);
	}
	
	
	/**
	 * 处理长按事件
	 */
	private void handleLongClick(int position) {
		// An already-flagged position is not counted twice. An out-of-range position is not
		// counted, but the list still enters delete mode.
		if (mCheckedList!=null && mCheckedList.size()>0 && position<mCheckedList.size()) {
			if (!mCheckedList.get(position)) {
				addDeleteCount(position);
			}
		}	

		setDeleteState(true);
		updateDeleteAllState();
		handleDeleteTitle();
		
		// Relies on initData having bound an adapter.
		mAdapter.notifyDataSetChanged();	
	}
	
	/**
	 * 更新全部选中或者取消全部选中
	 */
	public void updateDeleteAllState() {
		if (mAdapter == null) {
			return;
		}
		
		// Compares with the adapter's live count, not mDataSize: 5 rows with 5 selected set the
		// all flag, and unchecking one gives 4, which clears it.
		int count = mAdapter.getCount();
		if (mDeleteCount == count) {
			setDeleteAll(true);
		}else {
			setDeleteAll(false);
		}
	}
	
	/**
	 * 选中或者取消选中所有Item
	 */
	private void handleAllItem() {
		// With a null or empty list nothing toggles, but the title refresh, redraw and dismissal
		// still happen.
		if (mCheckedList != null && mCheckedList.size() > 0) {
			int size = mCheckedList.size();
			if (!isDeleteAll()) {
				selectAllDeleteItem(size);
			}else {
				cancelAllDeleteItem(size);
			}
			
		}
		handleDeleteTitle();
		mAdapter.notifyDataSetChanged();
		dismissDeletePopupWindow();
	}
	
	/**
	 * 选中所有delete
	 */
	private void selectAllDeleteItem(int size) {
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u70b9\u51fbpoupwindow\u5168\u9009");
		if (mCheckedList != null && mCheckedList.size() > 0) {
			for (int i = 0; i < size; i++) {
				mCheckedList.set(i, true);
			}
		}
		// The count becomes the flag list's size, which is the adapter count seen at initData.
		setmDeleteCount(size);
		setDeleteAll(true);
	}
	
	/**
	 * 取消所有
	 * @param size
	 */
	private void cancelAllDeleteItem(int size) {
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u70b9\u51fbpoupwindow\u53d6\u6d88\u5168\u9009");
		if (mCheckedList != null && mCheckedList.size() > 0) {
			for (int i = 0; i < size; i++) {
				mCheckedList.set(i, false);
			}
		}
		setmDeleteCount(0);
		setDeleteAll(false);
	}
	
	/**
	 * 弹出删除选中框
	 */
	private void showDeletePopupWindow(View view) {
		// Before layout the measured width is 0, so the width set in initDeletePopWindow is kept.
		int popWidth = view.getMeasuredWidth();
		if (popWidth > 0) {
			mSelectAllPopWindow.setWidth(popWidth);
		}
		mSelectAllPopWindow.showAsDropDown(view, 0, 0);
	}
	
	/**
	 * 关闭删除选中框
	 */
	private void dismissDeletePopupWindow() {
		if (mSelectAllPopWindow.isShowing()) {
			mSelectAllPopWindow.dismiss();
		}
	}
	
	/**
	 * 视图销毁时重置删除状态
	 */
	public void handleOnDestroyView() {
		// Acts only in delete mode. If initDeleteState returns early for lack of an adapter,
		// cancelAllDeleteItem still clears the flags and zeroes the count and the all flag.
		if (isDeleteState()) {
			isDeleteState =false;
			initDeleteState();
			if (mCheckedList != null) {
				cancelAllDeleteItem(mCheckedList.size());
			}
		}
	}
	
	/**
	 * The dialog is built on the context from initData; no deletion happens here.
	 */
	private void showDeleteDialog() {
		FSDeleteItemDialog fsDeleteItemDialog = new FSDeleteItemDialog(mContext);
		fsDeleteItemDialog.show();
	}

	/**
	 * One listener per row position. It reads the ToggleButton's state after the tap: checked adds
	 * to the count, unchecked subtracts. It redraws nothing, since the toggle shows its own state.
	 */
	public class DeleteListener implements View.OnClickListener {
		private int mPosition = 0;

		public DeleteListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Must be attached to a ToggleButton; any other view makes this cast throw.
			ToggleButton deleteBtn = (ToggleButton) v;
			if (deleteBtn.isChecked()) {
				addDeleteCount(mPosition);
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u9009\u4e2d\u5220\u9664item->"+mPosition);
			}else {
				minusDeleteCount(mPosition);
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "\u53d6\u6d88\u5220\u9664item->"+mPosition);
			}
			
			updateDeleteAllState();

			handleDeleteTitle();
		}
	}
	
	/**
	 * 增加删除的条数
	 */
	public void addDeleteCount(int postion) {
		// The counter grows even for a position outside the list. The current flag is not checked,
		// so two calls for one position count it twice.
		mDeleteCount ++;
		if (mCheckedList != null && postion < mCheckedList.size()) {
			mCheckedList.set(postion, true);
		}
		
	}
	/**
	 * 减少删除的条数
	 */
	public void minusDeleteCount(int postion) {
		mDeleteCount --;
		if (mCheckedList != null && postion < mCheckedList.size()) {
			mCheckedList.set(postion, false);
		}
	}
	
	/**
	 * 增加删除条数
	 * @param postion 位置
	 * @param size 条数
	 */
	public void addDeleteCount(int postion, int size) {
		// Adds size to the count but flags only the one position: addDeleteCount(2, 3) adds 3 and
		// flags position 2 alone.
		mDeleteCount+=size; 
		if (mCheckedList!=null && postion<mCheckedList.size()) {
			mCheckedList.set(postion, true);
		}
		
	}
	
	/**
	 * 减少删除条数
	 */
	public void minusDeleteCount(int postion, int size) {
		mDeleteCount-=size; 
		if (mCheckedList!=null && postion<mCheckedList.size()) {
			mCheckedList.set(postion, false);
		}
	}
	

	public void setDeleteListener(onDeleteListener listener) {
		mOnDeleteListener = listener;
	}
	
	
	public onDeleteListener getmOnDeleteListener() {
		return mOnDeleteListener;
	}

	public interface onDeleteListener {
		/**
		 * 删除选中的条目
		 */
		public void delete();

		/**
		 * 初始化显示的文字，但选中几条
		 * 
		 * @param context
		 */
		public View initDeleteCountView(Context context);

		/**
		 * 删除选中条数发生变化后，设置标题
		 */
		public void setDeleteTitle();
	}
	
	private View addDeleteLayout(Context context) {
		// With no listener this returns null, and updateActionBar keeps its current custom view.
		return mOnDeleteListener != null ? mOnDeleteListener
				.initDeleteCountView(context) : null;
	}
	
	private void handleDeleteTitle() {
		if (mOnDeleteListener != null) {
			mOnDeleteListener.setDeleteTitle();
		}
	}

	public void deleteItem() {
		if (mOnDeleteListener != null) {
			mOnDeleteListener.delete();
		}
		
	}


	public boolean isDeleteState() {
		return isDeleteState;
	}

	public void setDeleteState(boolean isDeleteState) {
		this.isDeleteState = isDeleteState;
	}

	public boolean isDeleteAll() {
		return isDeleteAll;
	}

	private void setDeleteAll(boolean isDeleteAll) {
		this.isDeleteAll = isDeleteAll;
	}

	public ArrayList<Boolean> getmCheckedList() {
		return mCheckedList;
	}
	
	public int getmDeleteCount() {
		return mDeleteCount;
	}

	private void setmDeleteCount(int mDeleteCount) {
		this.mDeleteCount = mDeleteCount;
	}
	
	public void setSelectDeleteCountTv(View anchorView) {
		this.mSelectDeleteCountTv = anchorView;
	}


	public MenuItem getmDeleteItem() {
		return mDeleteItem;
	}

	public void setmDeleteItem(MenuItem mDeleteItem) {
		this.mDeleteItem = mDeleteItem;
	}
	
	public BaseAdapter getmAdapter() {
		return mAdapter;
	}

	public void destory() {
		// Only the static reference is dropped; the current object keeps its state, and a later
		// getInstance makes a new one.
		mInstance = null;
	}
	
	public void showLoadingView(Context context,boolean isCouldCancel,int strId){
		// Each call builds a new dialog and replaces mTipDialog, so cancelLoadingView closes only
		// the newest one.
		mTipDialog = new Dialog(context, R.style.waiting);
		mTipDialog.setContentView(R.layout.dialog_waiting);
	   	TextView textView = (TextView)mTipDialog.findViewById(R.id.waiting_text);
	   	textView.setText(strId);
	   	mTipDialog.setCanceledOnTouchOutside(isCouldCancel);
	   	mTipDialog.setCancelable(isCouldCancel) ;
	   	// Any exception from show is caught and ignored, so a failed show leaves no dialog on
	   	// screen.
	   	try {    
			if (!mTipDialog.isShowing()) {			
				mTipDialog.show();		        	
	        }
		} catch (Exception e) {
		}      
	}
	public void cancelLoadingView(){
		if(mTipDialog != null && mTipDialog.isShowing()){
		try {
			mTipDialog.cancel();	
		} catch (Exception e) {
			}
		} 
	}

}
