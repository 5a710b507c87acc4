/*
 * Gives the search screens a shared list adapter over a list of items. Item count and lookup
 * tolerate a null list. A helper scales a text size by FSMediaConstant.windowHeightRatio divided
 * by windowScaledDensity. Subclasses override getView and fill in the shared ViewHolder.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.List;

/**
 * 搜索界面adapter基类
 */
public class SearchBaseAdapter<T> extends BaseAdapter{

	private Context 	mContext;
	protected List<T> 	mItemDatas;
	protected LayoutInflater mInflater;
	

	/**
	 * 构造函数初始化数据
	 * @param context
	 * @param list
	 */
	public SearchBaseAdapter(Context context, List<T> list){
		this.mContext = context;
		this.mItemDatas = list;
		this.mInflater = LayoutInflater.from(context);
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mItemDatas == null ? 0 : mItemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end of the list return null instead of throwing.
		return (mItemDatas == null || position >= mItemDatas.size()) ? null : mItemDatas.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the recycled view unchanged, so a subclass must override this to build real
		// rows.
		return convertView;
	}

	/**
	 * 按比例计算textview字体大小
	 * @param textSize  以1280*800为比例尺作为参考
	 * @return  最终设置的textview大小
	 */
	protected float setTextSize(int textSize){
		// Example: textSize 20 with a height ratio of 1.5 and a scaled density of 2 gives 20 * 1.5
		// / 2 = 15.
		return textSize * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
	}
	

	public static class ViewHolder {
		TextView searchText;
	}


}
