/*
 * Shows items of type T in a popup as either a list or a grid, with a definition panel that can be
 * opened and closed and a cancel button. The constructor sizes the window and inflates its
 * content. Later, init asks OnCreateDefinition to fill the definition panel, wraps the data in a
 * DownloadAdapter and adds a ListView or GridView to the download container. A tap on a row is
 * sent to OnBlockItemClickListener with the adapter's item at that position. The clarity views
 * open or close the definition panel, the cancel button dismisses the window, and onDestroy
 * detaches the adapter from whichever view was built.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.adapter.FSBaseAdapter;

import java.util.List;

public class FSDownLoadWindow<T> extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "FSDownLoadWindow";
	private ListView mListView;
	private Button mDownloadCancel;
	private TextView mClarityBtn;
	private ImageView mClarityImage;
	private LinearLayout mDefinitionContainer = null;
	
	private LinearLayout mDownloadContainer;
	private GridView mGridview;
	private DownloadAdapter mAdapter = null;
	private Context mContext;
	private RelativeLayout mClarityLayout;
	private View mContentView;
	private LayoutInflater mInflater;
	private OnCreateDefinition onCreateDefinition;
	private OnBlockItemClickListener<T> onBlockItemClickListener;
	private RelativeLayout mRootLayout;
	private TextView mTitle;

	@SuppressWarnings("deprecation")
	public FSDownLoadWindow(Context context, int widthPx, int heightPx) {
		super(context);
		mContext=context;
		setWidth(widthPx);
		setHeight(heightPx);
		initView();
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private void initView() {
		
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All three clarity views and the cancel button are wired to this window's onClick, which
        // tells them apart by view id.
        mContentView = mInflater.inflate(R.layout.popuview_download_media, null);
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
        
        mDownloadContainer = (LinearLayout) mContentView.findViewById(R.id.download_container_meidainfo);
        mDownloadCancel = (Button) mContentView.findViewById(R.id.btn_download_cancel);
        mDownloadCancel.setOnClickListener(this);
        mClarityBtn = (TextView) mContentView.findViewById(R.id.mp_dl_clarity);
        mClarityImage = (ImageView) mContentView.findViewById(R.id.iv_clarity_icon);
        mClarityLayout = (RelativeLayout) mContentView.findViewById(R.id.mp_dl_clarity_layout);
        mDefinitionContainer=(LinearLayout) mContentView.findViewById(R.id.definition_container);
        mRootLayout=(RelativeLayout) mContentView.findViewById(R.id.download_foot_bar_layout);
        mTitle=(TextView) mContentView.findViewById(R.id.tv_download_title);
        
        mClarityBtn.setOnClickListener(this);
        mClarityImage.setOnClickListener(this);
        mClarityLayout.setOnClickListener(this);
        
        // Gives the popup a non-null background that draws nothing, so only the inflated layout
        // and any color from setBackgroundColor show.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(cd);
        setContentView(mContentView);
	}

	public void setTitleAndDefinitionTextsize(float size){
		mTitle.setTextSize(size);
		mClarityBtn.setTextSize(size);
		mDownloadCancel.setTextSize(size);
	}
	
	/**
	 * 隐藏Root layout
	 */
	public void hideRootLayout(){
		mRootLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Colors both the whole content view and the definition panel, which can carry its own
	 * background in the layout.
	 */
	public void setBackgroundColor(int color){
		mContentView.setBackgroundColor(color);
		mDefinitionContainer.setBackgroundColor(color);
		
	}
	
	/**
	 * onCreateDefinition must be set before this call because it is used first, with no null
	 * check, and mTemplate must not be null. The value "list" builds a ListView and any other
	 * string builds a GridView. Each call adds one more inflated view to the download container
	 * and keeps the earlier ones.
	 */
	public void init(List<T> data, FSBaseAdapter.OnItemLoadingView<T> loadingView, String mTemplate) {

		onCreateDefinition.onCreate(mDefinitionContainer,mClarityBtn);
		if (mAdapter != null) {
			mAdapter = null;
		}
		mAdapter = new DownloadAdapter(data, loadingView);
		if (mTemplate.equals("list")) {
			createListView();
			mListView.setAdapter(mAdapter);
		} else {
			createGridView();
			mGridview.setAdapter(mAdapter);
		}

		// Refreshes the newly set adapter so it draws the data passed to this call.
		mAdapter.notifyDataSetChanged();

	}


	/**
	 * Inflates the list layout, makes this window its item listener and appends it to the download
	 * container, so the list appears inside the popup's content.
	 */
	private void createListView() {
		View inflate = mInflater.inflate(R.layout.view_list_download_layout, null);
		mListView = (ListView) inflate.findViewById(R.id.download_listview);
		mListView.setOnItemClickListener(this);
		mDownloadContainer.addView(inflate);
	}

	private void createGridView() {
		View inflate = mInflater.inflate(R.layout.view_grid_download_layout, null);
		mGridview = (GridView) inflate.findViewById(R.id.download_gridview);
		mGridview.setOnItemClickListener(this);
		mDownloadContainer.addView(inflate);
	}

	/**
	 * Inner class tied to the window's T; it hands the data and the row loading view straight to
	 * FSBaseAdapter and adds nothing of its own.
	 */
	public class DownloadAdapter extends FSBaseAdapter<T> {

		public DownloadAdapter(List<T> data, FSBaseAdapter.OnItemLoadingView<T> loadingView) {
			super(data, loadingView);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onBlockItemClickListener != null) {
			onBlockItemClickListener.onItemClick(mAdapter.getItem(position), view);
		}

	}

	@Override
	public void onClick(View view) {
        int id = view.getId();
        // The text, icon and surrounding layout of the clarity control all toggle the same panel.
        if(id == R.id.mp_dl_clarity || id == R.id.mp_dl_clarity_layout || id == R.id.iv_clarity_icon){
            showOrHideDefinitionView();
        }else if(id == R.id.btn_download_cancel){
        	dismiss();//点击取消按钮
        }
    }
	
	 /**
	  * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, so the first toggle
	  * after an INVISIBLE state opens the panel.
	  */
	 private void showOrHideDefinitionView() {
		  if (mDefinitionContainer.getVisibility() == View.VISIBLE)
			  mDefinitionContainer.setVisibility(View.GONE);
          else
        	  mDefinitionContainer.setVisibility(View.VISIBLE);
	 }
	
	public interface OnBlockItemClickListener<T> {
		void onItemClick(T info, View realview);
	}
	
	/**
	 * Receives the definition container and the clarity text view so the caller can fill in the
	 * options and the label at the start of each init.
	 */
	public interface OnCreateDefinition{
		void onCreate(LinearLayout container,TextView textView);
	}

	public void setOnBlockItemClickListener(OnBlockItemClickListener<T> onBlockItemClickListener) {
		this.onBlockItemClickListener = onBlockItemClickListener;
	}
	
	public void setOnCreateDefinition(OnCreateDefinition onCreateDefinition){
		this.onCreateDefinition=onCreateDefinition;
	}

	/**
	 * Does nothing before init or after onDestroy, because mAdapter is null then.
	 */
	public void notifyDataSetChanged() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Detaches the adapter from the list and grid and drops the reference; it does not dismiss the
	 * window.
	 */
	public void onDestroy() {
		if (mListView != null)
			mListView.setAdapter(null);
		if (mGridview != null)
			mGridview.setAdapter(null);
		if (mAdapter != null)
			mAdapter = null;
	}



}
