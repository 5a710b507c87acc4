/*
 * A section widget built from an inflated layout, with a title, a "more" label and a grid of
 * items. Construction finds the views, wires internal click handlers and, when
 * FSChannelDimens.IS_ADJUST is set, applies its sizes. initData attaches the adapter that fills
 * the grid. Clicks on the "more" label are turned into a HeadItem for OnHeadClickListener. A grid
 * click goes to the raw item listener if one is set, otherwise to OnBlockItemClickListener with
 * the adapter's item.
 */
package com.obrilor.video.pad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;

import java.util.List;

public class ChannelAlbumSectionView<T> extends LinearLayout {
	private TextView mSectionTitle;
	private TextView mSectionMore;
	private GridView mSectionGridView;
	/**
	 * Created by initData and replaced on each call; block-item clicks look items up here.
	 */
	private FSBaseAdapter<T> mSectionViewAdapter;
	private LinearLayout mAlbumSectionViewLayout;
	private OnHeadClickListener mOnHeadClickListener;
	private AdapterView.OnItemClickListener mItemClickListener;
	private OnBlockItemClickListener<T> mBlockItemClickListener;
	public ChannelAlbumSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public ChannelAlbumSectionView(Context context) {
		super(context);
		initialize(null);
	}

	@SuppressLint("NewApi")
	public ChannelAlbumSectionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}
	
	/**
	 * The order matters: setViewListener and setViewDimens use the views that initView finds.
	 */
	private void initialize(AttributeSet attrs) {
		initView();
		setViewListener();
		setViewDimens();
	}

	public void initData(List<T> albumList, FSBaseAdapter.OnItemLoadingView<T> itemLoadingViewz) {
		// Must be called before a block-item click, or getItem is called on a null adapter.
		mSectionViewAdapter = new FSBaseAdapter<T>(albumList, itemLoadingViewz);
		mSectionGridView.setAdapter(mSectionViewAdapter);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.widget_channel_album_section_view, this, true);
		mSectionTitle = (TextView) findViewById(R.id.channel_album_section_head_title);
		mSectionMore = (TextView) findViewById(R.id.channel_album_section_head_more);
		mSectionGridView = (com.obrilor.fwidget.widget.FSGridView) findViewById(R.id.channel_album_section_gridView);
		mAlbumSectionViewLayout = (LinearLayout)findViewById(R.id.channel_album_section_root_layout);
	}

	private void setViewListener() {
		// mOnClickListener is already set here, because field initializers run after super() and
		// before the constructor body. Only the "more" label gets the header listener.
		mSectionMore.setOnClickListener(mOnClickListener);
		mSectionGridView.setOnItemClickListener(mOnItemClickListener);
	}
	
	private void setViewDimens() {
		if (FSChannelDimens.IS_ADJUST) {
			mSectionTitle.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
			mSectionMore.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
			mSectionGridView.setVerticalSpacing(FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE);
			// Only left and right padding are set; top and bottom become 0.
			mSectionGridView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
		}
	}
	

	private void setSpacing(int vSpacing, int hSpacing) {
		mSectionGridView.setVerticalSpacing(vSpacing);
		mSectionGridView.setHorizontalSpacing(hSpacing);
	}

	public void setTitleText(String titleText) {
		mSectionTitle.setText(titleText);
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setMoreVisibility(int visibility) {
		mSectionMore.setVisibility(visibility);
	}

	public void setSectionNumColumns(int numColumns) {
		mSectionGridView.setNumColumns(numColumns);
	}

	/**
	 * Maps header view ids to values; NONE with id 0 covers any id that matches neither view.
	 */
	public enum HeadItem {
		TITLE(R.id.channel_album_section_head_title), MORE(
				R.id.channel_album_section_head_more), NONE(0);
		private int id;

		HeadItem(int id) {
			this.id = id;
		}

		/**
		 * Linear search over the three values; an unmatched id returns NONE, never null.
		 */
		public static HeadItem getHeadItem(int id) {
			HeadItem[] values = HeadItem.values();
			for (HeadItem headItem : values) {
				if (id == headItem.id)
					return headItem;
			}
			return HeadItem.NONE;
		}
	}

	public void setmItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	public void setmOnHeadClickListener(OnHeadClickListener mOnHeadClickListener) {
		this.mOnHeadClickListener = mOnHeadClickListener;
	}

	public void setmBlockItemClickListener(
			OnBlockItemClickListener<T> mBlockItemClickListener) {
		this.mBlockItemClickListener = mBlockItemClickListener;
	}

	public static interface OnHeadClickListener {
		public void OnHeadClick(HeadItem headItem);
	}

	public static interface OnBlockItemClickListener<T> {
		public void onBlockItemClick(T t);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no header listener set, the click is ignored.
			if (mOnHeadClickListener != null) {
				int id = v.getId();
				HeadItem headItem = HeadItem.getHeadItem(id);

				mOnHeadClickListener.OnHeadClick(headItem);
			}
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The raw item listener takes priority, so with both set the block listener is never
			// called.
			if (mItemClickListener != null)
				mItemClickListener.onItemClick(parent, view, position, id);
			else if (mBlockItemClickListener != null)
				mBlockItemClickListener.onBlockItemClick(mSectionViewAdapter
						.getItem(position));
		}
	};
}
