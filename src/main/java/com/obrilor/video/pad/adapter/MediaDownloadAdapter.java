/*
 * Builds the cells of an episode picker for downloads, in a "list" or "grid" mode fixed at
 * construction. In list mode an episode whose number parses above 100 gets the variety layout
 * showing number and name, and any other episode a single-title layout; grid mode shows only the
 * number in a fixed-size tile. getItemViewType and setViewHolder use the same isVariety test, so a
 * recycled view matches its holder's widgets. Sizes, margins and text size are design values
 * scaled to the dialog size, and each bind colors the title and icon from the episode's download
 * state.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSCount;
import com.obrilor.video.pad.utils.FSMediaConstant;

import java.util.List;

public class MediaDownloadAdapter extends BaseAdapter {

	private static final String TAG = "MediaDownloadAdapter";
	private Context mContext = null;
	private List<FSMediaEpisodeEntity.Episode> mList;
	/**
	 * Only "list" and "grid" are handled; the value also decides the view type.
	 */
	private String mType = "list";
	/**
	 * Font size of 18 design units scaled to the real dialog height, then divided by the scaled
	 * density before it is passed to setTextSize.
	 */
	private float mTextSize18;
	/**
	 * Grid tile size from TvItemWidth.
	 */
	private int mW;
	private int mH;
	/**
	 * Dialog size: window size times the FSMediaConstant ratios, the base for every scaled size
	 * here.
	 */
	private int mWidth;
	private int mHeight;
	private LayoutInflater mInflater;
	private int mTextColor;
	/**
	 * Lighter title color for downloaded and selected episodes; mTextColor is used otherwise.
	 */
	private int mSelectTextColor;

	public MediaDownloadAdapter(List<FSMediaEpisodeEntity.Episode> list, Context context,
			String type) {
		this.mList = list;
		this.mContext = context;
		this.mType = type;
		// mWidth and mHeight must be set before mTextSize18 and TvItemWidth, which read them.
		mWidth = (int) (FSMediaConstant.windowWidth * FSMediaConstant.DIALOGWIDTHRATIO);
		mHeight = (int) (FSMediaConstant.windowHeight * FSMediaConstant.DIALOGHEIGHTRATIO);
		mTextSize18 = mHeight*18/FSMediaConstant.DIALOGHEIGHT/FSMediaConstant.windowScaledDensity;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TvItemWidth();
		mTextColor = mContext.getResources().getColor(R.color.mp_cff555555);
        mSelectTextColor = mContext.getResources().getColor(R.color.mp_cff999999);
	}
	
	/**
	 * Takes 120 design units off the dialog width and hands the rest to FSCount.getFitWidth with
	 * MEDIARIGHTTVNUM; if mWidth equals DIALOGWIDTH, say 800, gw = 800 - 120 = 680. Height then
	 * comes from that width and 1/TVWHRATIO.
	 */
	private void TvItemWidth() {
		int gw = mWidth  - mWidth*120/FSMediaConstant.DIALOGWIDTH;
		mW = FSCount.getFitWidth(gw,FSMediaConstant.MEDIARIGHTTVNUM); 
		mH = FSCount.getFitHeight(mW,1.0f/FSMediaConstant.TVWHRATIO);
	}

	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position at or past the end.
		return mList != null && mList.size() > 0 && mList.size() > position ? mList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type 0 covers ordinary list rows and grid tiles, type 1 variety rows; the list keeps a
	 * separate pool of recycled views for each type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mType.equals("list") && isVariety((Episode)getItem(position)) ? 1 : 0;
	}

	/**
	 * True only for a number that parses as an int above 100: "101" is true, "100" and "abc" are
	 * false, and a null or blank number is false without parsing.
	 */
	private boolean isVariety(Episode episode) {
		try {
			return episode != null && episode.getNum()!=null && !episode.getNum().trim().equals("") && Integer.parseInt(episode.getNum()) > 100;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is picked only when a view is first created. A recycled view has the same
			// view type, so it keeps a matching layout and holder.
			convertView = setViewHolder(holder, convertView, parent, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null episode skips the text but still reaches setItemState.
		Episode episode = (Episode)getItem(position);
		if (episode != null) {
			setViewText(episode, holder);
		}
		//设置显示选中或者添加状态
		setItemState(episode, holder);

		return convertView;
	}

	/**
	 * Each branch sets both icon and title color, because a recycled view keeps the last row's
	 * look. INVISIBLE keeps the icon's space, so titles do not shift.
	 */
	private void setItemState(Episode episode, ViewHolder holder) {
		if (episode.getState()==EpisodeDownloadState.downloaded) {
			holder.playIcon.setImageResource(R.drawable.download_added_icon);
			holder.playIcon.setVisibility(View.VISIBLE);
			if (holder.mainTitle!=null) 
				holder.mainTitle.setTextColor(mSelectTextColor);
			if(holder.secondaryTitle!=null)
				holder.secondaryTitle.setTextColor(mSelectTextColor);
		} else if (episode.getState()==EpisodeDownloadState.selected) {
			holder.playIcon.setImageResource(R.drawable.download_selected_icon);
			holder.playIcon.setVisibility(View.VISIBLE);
			if (holder.mainTitle!=null)
				holder.mainTitle.setTextColor(mSelectTextColor);
			if(holder.secondaryTitle!=null)
				holder.secondaryTitle.setTextColor(mSelectTextColor);
		} else {
			holder.playIcon.setVisibility(View.INVISIBLE);
			if (holder.mainTitle!=null) 
				holder.mainTitle.setTextColor(mTextColor);
			if(holder.secondaryTitle!=null)
				holder.secondaryTitle.setTextColor(mTextColor);
		} 
	}

	/**
	 * Inflating with the parent but without attaching gives layout params of the parent's type,
	 * which are resized here; each size is a design value times mHeight/DIALOGHEIGHT or
	 * mWidth/DIALOGWIDTH, so a dialog twice the design height makes a 60 unit row 120 pixels.
	 */
	private View setViewHolder(ViewHolder holder, View convertView,
			ViewGroup parent,int position) {
		if (mType.equals("list")) {
			// An exception while inflating or sizing is logged, and whatever convertView holds at
			// that point is returned.
			try {
				Episode episode = (Episode)getItem(position);
				// A number above 100 selects the variety layout. A non-numeric number selects the
				// ordinary layout.
				if(isVariety(episode)) {
					// 综艺
					convertView = mInflater.inflate(R.layout.mediaplayerinfo_download_variety_item, parent, false);
					holder.playIcon = (ImageView)convertView.findViewById(R.id.mp_dl_variety_image);
					holder.mainTitle = (TextView)convertView.findViewById(R.id.mp_dl_variety_text1);
					holder.secondaryTitle = (TextView)convertView.findViewById(R.id.mp_dl_variety_text2);
					
					// Variety rows get 5 units of side padding and 3 above and below, all scaled
					// by height.
					convertView.setPadding(mHeight*5/FSMediaConstant.DIALOGHEIGHT, mHeight*3/FSMediaConstant.DIALOGHEIGHT, mHeight*5/FSMediaConstant.DIALOGHEIGHT, mHeight*3/FSMediaConstant.DIALOGHEIGHT);
					ViewGroup.LayoutParams layout =	convertView.getLayoutParams();
					layout.height = mHeight*60/FSMediaConstant.DIALOGHEIGHT;
					RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.download_variety_item_ly);
					// These casts hold only while the children sit in a RelativeLayout in the
					// layout file.
					LayoutParams layoutParams =  (LayoutParams)rl.getLayoutParams();
					layoutParams.height = mHeight*54/FSMediaConstant.DIALOGHEIGHT;
					LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.download_variety_item_text_ly);
					layoutParams =  (LayoutParams)ll.getLayoutParams();
					layoutParams.setMargins(mWidth*5/FSMediaConstant.DIALOGWIDTH, 0, 0, 0);
					holder.mainTitle.setTextSize(mTextSize18);
					holder.secondaryTitle.setTextSize(mTextSize18);
					layoutParams =  (LayoutParams)holder.playIcon.getLayoutParams();
					// The icon is 22 by 17 units with a 10 unit right margin, the same in all
					// three layouts.
					layoutParams.width = mWidth*22/FSMediaConstant.DIALOGWIDTH;
					layoutParams.height = mHeight*17/FSMediaConstant.DIALOGHEIGHT;
					layoutParams.setMargins(0, 0, mWidth*10/FSMediaConstant.DIALOGWIDTH, 0);
				} else {
					// 流行剧
					convertView = mInflater.inflate(R.layout.mediaplayerinfo_download_moive_item, parent, false);
					holder.playIcon = (ImageView)convertView.findViewById(R.id.mp_dl_moive_image);
					holder.mainTitle = (TextView)convertView.findViewById(R.id.mp_dl_text1);
					
					// Ordinary rows pad 5 units on all sides, and their inner area is 50 units
					// high against 54 for variety rows.
					convertView.setPadding(mHeight*5/FSMediaConstant.DIALOGHEIGHT, mHeight*5/FSMediaConstant.DIALOGHEIGHT, mHeight*5/FSMediaConstant.DIALOGHEIGHT, mHeight*5/FSMediaConstant.DIALOGHEIGHT);
					ViewGroup.LayoutParams layout =	convertView.getLayoutParams();
					layout.height = mHeight*60/FSMediaConstant.DIALOGHEIGHT;
					RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.download_moive_item_ly);
					LayoutParams layoutParams =  (LayoutParams)rl.getLayoutParams();
					layoutParams.height = mHeight*50/FSMediaConstant.DIALOGHEIGHT;
					holder.mainTitle.setTextSize(mTextSize18);
					layoutParams =  (LayoutParams)holder.mainTitle.getLayoutParams();
					layoutParams.setMargins(mWidth*5/FSMediaConstant.DIALOGWIDTH, 0, 0, 0);
					layoutParams =  (LayoutParams)holder.playIcon.getLayoutParams();
					layoutParams.width = mWidth*22/FSMediaConstant.DIALOGWIDTH;
					layoutParams.height = mHeight*17/FSMediaConstant.DIALOGHEIGHT;
					layoutParams.setMargins(0, 0, mWidth*10/FSMediaConstant.DIALOGWIDTH, 0);
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		} else if (mType.equals("grid")) {
			// Unlike list rows, the tile takes mW by mH and calls setLayoutParams, and its icon
			// also gets a bottom margin.
			convertView = mInflater.inflate(R.layout.mediaplayerinfo_download_tv_item,parent, false);
			holder.mainTitle = (TextView)convertView.findViewById(R.id.mp_dl_tv_text1);
			holder.playIcon = (ImageView)convertView.findViewById(R.id.mp_dl_tv_image);
			ViewGroup.LayoutParams layout = convertView.getLayoutParams();
			layout.width = mW;
			layout.height = mH;
			convertView.setLayoutParams(layout);
			holder.mainTitle.setTextSize(mTextSize18);
			LayoutParams layoutParams =  (LayoutParams)holder.playIcon.getLayoutParams();
			layoutParams.width = mWidth*22/FSMediaConstant.DIALOGWIDTH;
			layoutParams.height = mHeight*17/FSMediaConstant.DIALOGHEIGHT;
			layoutParams.setMargins(0, 0, mWidth*10/FSMediaConstant.DIALOGWIDTH, mHeight*10/FSMediaConstant.DIALOGHEIGHT);
		}
		return convertView;
	}

	/**
	 * Uses the same isVariety test as setViewHolder, so secondaryTitle exists whenever it is
	 * filled.
	 */
	private void setViewText(Episode episode, ViewHolder holder) {
		if (mType.equals("list")) {
			try {
				// 如果是综艺
				if(isVariety(episode)) {
					holder.mainTitle.setText(episode.getNum());
					holder.secondaryTitle.setText(episode.getName());
				} else {
					holder.mainTitle.setText(episode.getName());
				}
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}			
		} else if (mType.equals("grid")) {
			holder.mainTitle.setText(episode.getNum());
		}
	}

	// 缓存列表项中的视图
	private class ViewHolder {
		TextView mainTitle;
		/**
		 * Set only by the variety layout and null otherwise, which is why setItemState checks it.
		 */
		TextView secondaryTitle;
		ImageView playIcon;
	}
}
