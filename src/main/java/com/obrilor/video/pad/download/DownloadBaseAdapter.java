/*
 * Base adapter for the download list and grid screens. It holds the task list, the display-mode
 * flags, the delete-mode state, a count of items marked for deletion and an edit listener.
 * Subclasses supply getView and the two check-state methods. clearDeleteState and resetDeleteState
 * both push a check state to every item through setAllItemChecked. mDeletedNum is only read here,
 * so any counting must happen in subclasses.
 */
package com.obrilor.video.pad.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class DownloadBaseAdapter<T> extends BaseAdapter
{

	protected static final String TAG = "DownloadBaseAdapter/Adapter";
	/** 上下文参数*/
	protected Context mContext;
	
	/** 数据列表*/
	protected List<T> mList = null;

	/** 是否列表(true 列表模式/false网格模式)*/
	protected boolean mIsListMode;

	/** 是否本地(true 本地/false 下载中) */
	protected boolean mIsDownloaded;

	/** 是否删除状态*/
	protected boolean mDeleteState;
	
	/** UI转换对象*/
	protected LayoutInflater mInflater;
	
	/** 删除标记数*/   
	protected int mDeletedNum;
	
	/** 下载监听处理类*/
	protected DownloadEditListener mDownloadEditListener;

	public DownloadBaseAdapter(Context context, List<T> entityList, boolean isListMode, boolean isDownloader)
	{
		this.mContext = context;
		this.mList = entityList;
		this.mIsListMode = isListMode;
		this.mIsDownloaded = isDownloader;
		// The inflater is taken from the constructor's context, so subclasses inflate rows with
		// that context's theme.
		this.mInflater = LayoutInflater.from(context);
		
	}

	
	@Override
	public int getCount()
	{
		// A null list counts as empty instead of throwing.
		if(mList == null)
		return 0;
		return mList.size();	
	}
	
	public List<T> getTasks()
	{
		return mList;
	}
	
	/**
	 * 清空删除状态
	 */
	public void clearDeleteState()
	{
		mDeleteState = false;
		setAllItemChecked(false);
	}
	
	/**
	 * 重新设置删除状态
	 */
	public void resetDeleteState(boolean state)
	{

		// The delete mode becomes the opposite of the argument while every item is checked with
		// the argument; for example, resetDeleteState(true) leaves mDeleteState false and all
		// items checked.
		mDeleteState = !state;
		
		// 将所有条目状态改变一遍
		setAllItemChecked(state);
	}

	@Override
	public Object getItem(int position)
	{
		// A null list yields null, but a position outside a non-null list throws
		// IndexOutOfBoundsException.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position serves as the id, so ids are not stable across list changes.
		return position;
	}
	
	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 获取删除标记数
	 * 
	 * @return
	 */
	public int getDeleteTaskNum()
	{
		return mDeletedNum;
	}
	
	/**
	 * 设置所有项选中状态
	 */
	public abstract void setAllItemChecked(boolean isChecked);

	/**
	 * 根据选择状态设置条目显示
	 */
	public abstract void setChecked(int position, boolean isChecked);

	/**
	 * 获取删除状态
	 */
	public boolean getDeleteState() {
		return mDeleteState;
	}
	/**
	 * 设置下载界面的监听
	 * @param listener
	 */
	public void setDownloadEditListener(DownloadEditListener listener)
	{
		mDownloadEditListener = listener;
	}
	
}
