/*
 * Toolbar for a list's edit mode. In normal mode only the edit button shows; pressing it hides
 * edit and reveals delete, select-all and cancel, and cancel restores normal mode. For edit and
 * cancel, a press first switches the visible buttons and then forwards to the
 * OnFSEditClickListener, if one is set; select-all and delete only forward. The owner drives the
 * delete button's look and clickability through isCheckDeleteText and sets the labels through
 * setDeletText and setAllText, while reSetAllViewVisibility returns everything to normal mode.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;

public class FSEditView extends RelativeLayout implements View.OnClickListener{
	
	private TextView mEdit;//编辑
	private TextView mCancle;//取消
	private TextView mAll;//全选
	private TextView mDelete;//删除
	
	/**
	 * Cached enabled state of the delete button; isCheckDeleteText only restyles when the
	 * requested state differs from this value.
	 */
	private boolean mIsCheckDelete = false;
	private OnFSEditClickListener mOnFSEditClickListener;
	
	/**
	 * 编辑，全选，删除，取消的监听接口
	 * 
	 */
	public interface OnFSEditClickListener{
		void onAll();
		void onEdit();
		void onDelete();
		void onCancle();
	}
	
	public void setOnFSEditClickListener(OnFSEditClickListener onFSEditClickListener){
		mOnFSEditClickListener = onFSEditClickListener;
	}

	public FSEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Children are inflated and wired during construction, so the child fields are set before
		// any public method can be called.
		initView();
	}

	private void initView() {
		// Inflating with attachToRoot true adds the layout's views directly under this
		// RelativeLayout, which is why findViewById on this view finds them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.widget_edit_view, this, true);
		
		mEdit = (TextView) findViewById(R.id.edit);
		mDelete = (TextView) findViewById(R.id.edit_delete);
		mAll = (TextView) findViewById(R.id.edit_all);
		mCancle = (TextView) findViewById(R.id.edit_cancle);
		
		// When the channel dimension flag is on, all four buttons get the same larger text size
		// and equal top and bottom padding.
		if(FSChannelDimens.IS_ADJUST){
			mEdit.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
			mEdit.setPadding(0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2, 
					0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2);
			
			mDelete.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
			mDelete.setPadding(0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2, 
					0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2);
			
			mAll.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
			mAll.setPadding(0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2, 
					0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2);
			
			mCancle.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
			mCancle.setPadding(0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2, 
					0, FSChannelDimens.RADIOBUTTON_TOP_PADDING2);
			
		}
		
		mEdit.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mAll.setOnClickListener(this);
		mCancle.setOnClickListener(this);
	}
	
	/**
	 * 改变编辑的显示
	 * @param isEditVisibility = true 
	 * 编辑显示，隐藏删除、全选、取消控件
	 * @param isEditVisibility = false
	 * 编辑隐藏，显示删除、全选、取消控件
	 */
	public void changeEditView(boolean isEditVisibility){
		setViewVisibility(isEditVisibility, mEdit);
		setDeleteViewVisibility(!isEditVisibility);
	}

	/**
	 * 重置所有的控件显示.
	 * 设置此控件显示or隐藏 的同时，设置编辑按钮显示or隐藏
	 * 隐藏删除等控件，并设置删除不可点击
	 * @param isVisibility
	 */
	public void reSetAllViewVisibility(boolean isVisibility){
		// The whole bar and the edit button are shown or hidden together, and the delete group is
		// always hidden here, which is normal mode.
		setViewVisibility(isVisibility, this);
		setViewVisibility(isVisibility, mEdit);
		setDeleteViewVisibility(false);
		isCheckDeleteText(false);
		// This is needed because isCheckDeleteText does nothing when mIsCheckDelete is already
		// false, yet setOnClickListener in initView made the delete button clickable; this line
		// forces it off in every case.
		mDelete.setClickable(false);
	}
	
	/**
	 * 设置删除等的状态显示
	 * @param isVisibility
	 */
	private void setDeleteViewVisibility(boolean isVisibility){
		setViewVisibility(isVisibility, mDelete);
		setViewVisibility(isVisibility, mAll);
		setViewVisibility(isVisibility, mCancle);
	}
	
	public void setViewVisibility(boolean isVisibility, View view){
		// A null view is ignored; hidden views use GONE so they take no room in the layout.
		if(view != null){
			if(isVisibility){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 编辑的时候，设置删除是否可以点击
	 * @param isChecked
	 */
	public void isCheckDeleteText(boolean isChecked){
		// Example: calling with true twice restyles only once, because the second call finds
		// mIsCheckDelete already true and returns.
		if(mIsCheckDelete != isChecked){
			mIsCheckDelete = isChecked;
			
			// Checked gives the pressed shape with white text; unchecked gives the normal shape
			// with the normal text colour.
			int resource = isChecked ? R.drawable.channel_filter_button_pressed_shape : R.drawable.channel_radiogroup_narmol_shape;
			int color = isChecked ? R.color.white: R.color.app_text_normal_color;
			
			mDelete.setBackgroundResource(resource);
			mDelete.setTextColor(getContext().getResources().getColor(color));
			mDelete.setClickable(isChecked);
		}
	}
	
	public void setDeletText(String delete){
		mDelete.setText(delete);
	}
	
	public void setAllText(String all){
		mAll.setText(all);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			// The buttons are switched before the callback runs, so the listener sees the bar
			// already in edit mode.
			changeEditView(false);
			if (mOnFSEditClickListener != null) {
				mOnFSEditClickListener.onEdit();
			}
			break;
		case R.id.edit_all:
			if (mOnFSEditClickListener != null) {
				mOnFSEditClickListener.onAll();
			}
			break;
		case R.id.edit_delete:
			if(mOnFSEditClickListener != null){
				mOnFSEditClickListener.onDelete();
			}
			break;
		case R.id.edit_cancle:
			changeEditView(true);
			if (mOnFSEditClickListener != null) {
				mOnFSEditClickListener.onCancle();
			}
			break;
		}
	}

}
