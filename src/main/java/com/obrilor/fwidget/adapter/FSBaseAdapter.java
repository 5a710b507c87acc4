package com.obrilor.fwidget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose item views come from an {@link OnItemLoadingView}. The adapter keeps its
 * own copy of the list it is given; every change through the callback methods refreshes the views.
 */
public class FSBaseAdapter<T> extends BaseAdapter implements FSRefreshAdapterCallBack<T> {

    private final List<T> mData = new ArrayList<T>();
    private final OnItemLoadingView<T> mLoadingView;

    public FSBaseAdapter(List<T> data, OnItemLoadingView<T> loadingView) {
        if (data != null) {
            mData.addAll(data);
        }
        mLoadingView = loadingView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem is called through the subclass, so an adapter that maps positions (such as a
        // cycling one) hands the loader the item it means.
        return mLoadingView.getView(convertView, getItem(position));
    }

    @Override
    public void addCurrentAll(List<Current<T>> tList) {
        if (tList == null) {
            return;
        }
        for (Current<T> current : tList) {
            mData.add(Math.min(Math.max(current.position, 0), mData.size()), current.t);
        }
        notifyDataSetChanged();
    }

    @Override
    public void replaceCurrentAll(List<Current<T>> tList) {
        if (tList == null) {
            return;
        }
        for (Current<T> current : tList) {
            if (current.position >= 0 && current.position < mData.size()) {
                mData.set(current.position, current.t);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void add(T t) {
        mData.add(t);
        notifyDataSetChanged();
    }

    @Override
    public void add(T t, int position) {
        mData.add(position, t);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(List<T> tList) {
        if (tList != null) {
            mData.addAll(tList);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addAll(List<T> tList, int position) {
        if (tList != null) {
            mData.addAll(position, tList);
            notifyDataSetChanged();
        }
    }

    @Override
    public void reload(List<T> tList) {
        List<T> copy = tList == null ? new ArrayList<T>() : new ArrayList<T>(tList);
        mData.clear();
        mData.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public void replace(T t, int position) {
        mData.set(position, t);
        notifyDataSetChanged();
    }

    @Override
    public void remove(T t) {
        mData.remove(t);
        notifyDataSetChanged();
    }

    @Override
    public void removeAll(List<T> tList) {
        if (tList != null) {
            mData.removeAll(tList);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds or refills the view of one item; convertView is a recycled view or null.
     */
    public interface OnItemLoadingView<T> {
        View getView(View convertView, T item);
    }
}
