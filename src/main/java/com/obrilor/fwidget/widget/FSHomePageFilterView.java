/*
 * Displays items of type T in a GridView inside this LinearLayout, with each cell built by the
 * loading view passed to init. init creates the adapter and sets the column count and spacing, and
 * reset swaps the data and works out the spacing again. caculateSpacing decides between a single
 * row and several rows and lowers the column count when the columns would be wider than the
 * screen. Taps go to FilterItemClick with the item at the tapped position.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.adapter.FSBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class FSHomePageFilterView<T> extends LinearLayout implements AdapterView.OnItemClickListener
{
	private Context mContext;
	private GridView mGrid;
	private FilterGridAdapter mAdapter;
	private FilterItemClick<T> mListener;
	/**
	 * Defaults to 5 until init replaces it, and caculateSpacing may lower it for good, because
	 * later calls do not restore the requested count.
	 */
	private int mColumnNum = 5;
	/**
	 * Width of one column in pixels, compared against the screen width. The division in
	 * caculateSpacing only runs when columns times this size exceeds the screen, so a size of 0
	 * never reaches it.
	 */
	private int mIconSize;
	/**
	 * True when all items fit on one row; vertical spacing is then left unset.
	 */
	private boolean mSingleRow = false;
	
	public FSHomePageFilterView(Context context ) 
	{
		super(context);
		initView(context);
	}

	public FSHomePageFilterView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}
	
	@SuppressLint("NewApi")
	public FSHomePageFilterView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void setFilterClickListener(FilterItemClick<T> listener)
	{
		mListener = listener;
	}

	public interface FilterItemClick<T> {
		/**
		 * 模板中的项目被点击
		 * 
		 * @param block
		 *            被点击的项目
		 */
		public void onFilterClick(T block);
	}

	private void initView(Context ctx)
	{
		mContext = ctx;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates straight into this view, so the grid is a descendant of this layout.
		View root = inflater.inflate(R.layout.widget_homepage_filter, this, true);
        mGrid = (GridView)root.findViewById(R.id.filter_grid);
	}
	
	/**
	 * data must not be null, because the adapter copies it with addAll. Calling init again
	 * replaces the adapter and the column settings.
	 */
	public void init(List<T> data, int column, int iconsize, FSBaseAdapter.OnItemLoadingView<T> loadingView) 
	{
		mAdapter = new FilterGridAdapter(data, loadingView);
		mColumnNum = column;
		mIconSize = iconsize;
        caculateSpacing();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
	}
	
	public void reset(List<T> data)
	{
		// Null or empty lists and calls before init are ignored, so the current items stay on
		// screen.
		if( data != null && data.size() != 0 && mAdapter != null ){
			mAdapter.setData(data);
			caculateSpacing();
		}
	}
	
	/**
	 * Example: a 1080-pixel screen, a 240-pixel icon and 5 columns gives 1200 > 1080, so the count
	 * becomes 1080 / 240 = 4 and the grid is multi-row. With 3 items and 5 columns of 200 pixels
	 * (1000 ≤ 1080), it stays a single row with no vertical spacing set.
	 */
	private void caculateSpacing() {
		if( mAdapter.getCount() > mColumnNum )
			mSingleRow = false;
		else
			mSingleRow = true;
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(metric);
		int screen_width = metric.widthPixels;//屏幕宽度（像素）  
		if (mIconSize * mColumnNum > screen_width) {
			mColumnNum = screen_width / mIconSize;
			mSingleRow = false;
		}

		mGrid.setNumColumns(mColumnNum);
		if (!mSingleRow) {
			mGrid.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.filter_vertical_space));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Taps before init or without a listener are ignored.
		if( mAdapter != null && mListener != null )
		{
			T filter = (T) mAdapter.getItem(position);
			mListener.onFilterClick(filter);
		}
	}
	
	static class ViewHolder {
		public ImageView filterImage;
		public TextView filterText;
	}
	
	/**
	 * Copies the caller's list into its own ArrayList, so later changes to that list do not show
	 * until reset passes new data.
	 */
	class FilterGridAdapter extends BaseAdapter{
		private List<T> mData;
		private FSBaseAdapter.OnItemLoadingView<T> mLoading;
		
		public FilterGridAdapter(List<T> data, FSBaseAdapter.OnItemLoadingView<T> loadingView) {
			mData = new ArrayList<T>();
			mData.addAll(data);
			mLoading = loadingView;
			notifyDataSetChanged();
		}
		
		/**
		 * A null list clears the grid.
		 */
		public void setData(List<T> data) {
            mData.clear();
            if( data != null )
            	mData.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (mData == null) ? 0 : mData.size(); 
		}

		@Override
		public Object getItem(int position) {
			if( mData == null ) return null;
			return mData.get(position);		
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so click handling goes by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Passes the recycled view on to the loading view, which decides whether to reuse it.
			T filter = mData.get(position);
			return mLoading.getView(convertView, filter);
		}
	}
}
