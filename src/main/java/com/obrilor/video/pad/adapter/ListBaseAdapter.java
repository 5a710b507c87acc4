/*
 * Base list adapter that holds a data list and a lazily created LayoutInflater for subclasses.
 * Count, items and ids come straight from the list, with a null list treated as empty. getView
 * returns the recycled view unchanged and is meant to be overridden. releaseData empties and drops
 * the list and the inflater.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrilor.video.logger.FSLogcat;

import java.util.List;

/**
 * 基础数据适配器Adapter
 * 
 * @see {@link BaseAdapter}
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    /** 数据源 */
    private List<T> mItems;  
    /** 视图容器 */
    private LayoutInflater mLayoutInflater;  
    protected Context mContext;

    /**
     * The given list is stored directly, so later changes to it by the caller show up here.
     */
    public ListBaseAdapter(Context context, List<T> items) {
        this.mItems = items;
        this.mContext = context;
        init(context);
    }

    /**
     * 
     * 初始化数据方法
     * 
     * @param context
     */
    private void init(Context context) {
        // With a null context the inflater stays null; getLayoutInflater tries again once a
        // context is present.
        if(context == null){
            return;
        }
        try {
            mLayoutInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            FSLogcat.e("ListBaseAdapter", "init:error==", e);
        }
    }

    /**
     * 获取数据源
     * @return List<T>
     */
    public List<T> getItems() {
        return mItems;
    }

    /**
     * 
     * 获取view容器
     * @return LayoutInflater
     */
    public LayoutInflater getLayoutInflater() {
        try {
            if(mLayoutInflater == null && mContext!=null){
                mLayoutInflater = LayoutInflater.from(mContext);
            }
        } catch (Exception e) {
            FSLogcat.e("ListBaseAdapter", "getLayoutInflater", e);
        }
        return mLayoutInflater;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return mItems == null ? null : mItems.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is just the row position.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
    
    /**
     * 
     * 释放当前对象需要释放的数据资源
     */
    public void releaseData()
    {
        if (mItems != null) {
            // clear() empties the list object passed to the constructor, which the caller may
            // still hold; afterwards getCount returns 0.
            mItems.clear();
            mItems = null;
        }
        
        if (mLayoutInflater != null) {
            mLayoutInflater = null;
        }
    }

}
