/*
 * Confirmation dialog for deleting the items currently marked in the shared DeleteViewItem
 * singleton. The message shows that singleton's pending delete count. Pressing OK asks the
 * singleton to delete, then tells its delete listener, if one is set, to refresh its title before
 * the dialog closes. Cancel only closes the dialog.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.manager.DeleteViewItem;

public class FSDeleteItemDialog extends BaseDialog implements View.OnClickListener{
	/**
	 * 文件名称
	 */
	private final String TAG = "FSDeleteItemDialog";
	
	/**
	 * 提示内容
	 */
	private TextView mMessageContent;
	
	/**
	 * 删除按钮
	 */
	private TextView mConfirmOK;
	
	/**
	 * 取消按钮
	 * */
	private TextView mConfirmCancel;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public FSDeleteItemDialog(Context context) {
		super(context);
	}
	
	/**
	 * 设置当前Dialog的layout
	 */
	protected void setView(){
		// The title feature has to be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_item_dialog);
	}
	
	/**
	 * 初始化view
	 */
	protected void initView(){
		mMessageContent = (TextView)findViewById(R.id.delete_item_dialog_content);
		mConfirmOK = (TextView)findViewById(R.id.delete_item_dialog_ok);
		mConfirmCancel = (TextView)findViewById(R.id.delete_item_dialog_cancel);
		FSLogcat.e(TAG, "initView()");
	}
	
	/**
	 * 设置监听器
	 */
	protected void setListener(){
		// Both buttons route to onClick in this class, which tells them apart by view id.
		mConfirmOK.setOnClickListener(this);
		mConfirmCancel.setOnClickListener(this);
		FSLogcat.e(TAG, "setListener()");
	}
	
	/**
	 * 初始数据
	 */
	protected void initData(){
		String select_message = getContext().getString(R.string.select_delete_number);
		// The count is read once when initData runs, so the text shows the selection at that
		// moment and does not track later changes.
		mMessageContent.setText(String.format(select_message, DeleteViewItem.getInstance().getmDeleteCount()));
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.delete_item_dialog_cancel:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击删除对话框的取消");
				dismiss();
				break;
			case R.id.delete_item_dialog_ok:
				FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击删除对话框的确定");
				DeleteViewItem fsDeleteItem = DeleteViewItem.getInstance();
				// The listener is notified only after deleteItem returns, and in both branches the
				// dialog is dismissed last.
				fsDeleteItem.deleteItem();
				if (fsDeleteItem.getmOnDeleteListener() != null) {
					fsDeleteItem.getmOnDeleteListener().setDeleteTitle();
				}
				
				dismiss();
				break;
		}
	}


}
