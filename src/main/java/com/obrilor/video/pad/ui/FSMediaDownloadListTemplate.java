/*
 * Builds and refreshes rows of an episode download list. The constructor derives a cell height
 * from the screen width and from it the vertical padding of the title block and a text size;
 * getView inflates or reuses a row, fills one or two title lines from the episode number and name,
 * and calls changeState. changeState maps preview flag and download state to title colours, a
 * status icon and a background, the background set being chosen by the inner flag. One shared
 * instance comes from getInstance and is dropped by destroy.
 */
package com.obrilor.video.pad.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSMediaScreen;

public class FSMediaDownloadListTemplate{
	private static FSMediaDownloadListTemplate instance = null;
	/**
	 * When true, rows hide their divider line and use the bg_mp_episode backgrounds; set on the
	 * shared instance, it affects every row drawn after it.
	 */
	private Boolean mIsInner = false;
	
	/**
	 * Starting value only; the constructor replaces it with a derived padding.
	 */
	private int mPadding = 26;
	private int mTextColor1 = FSApadApp.getInstance().getResources().getColor(R.color.obrilor_textcolor_fire_red);
	private int mTextColor2 = FSApadApp.getInstance().getResources().getColor(R.color.mediainfo_pagertitle_textnormal);
	private int mTextColor3 = FSApadApp.getInstance().getResources().getColor(R.color.mp_878787);
	private int mWidth;
	private float mTextSize18;
	private int mHeight;
	public void setmIsInnerBoolean(Boolean mIsInnerBoolean) {
		this.mIsInner = mIsInnerBoolean;
	}

	public static FSMediaDownloadListTemplate getInstance() {
	    if (null == instance) {
	        instance = new FSMediaDownloadListTemplate();
	    }
	    return instance;
	}
	
	public FSMediaDownloadListTemplate() {
		int space = (int) FSApadApp.getInstance().getResources().getDimension(
				R.dimen.episode_gridview_item_spacing);
		int leftMargin = (int) FSApadApp.getInstance().getResources().getDimension(
				R.dimen.mp_padding_left);
		// Width of one of five cells separated by four gaps inside two side margins, e.g. screen
		// 1280, gap 10, margin 20: (1280 - 40 - 40) / 5 = 240.
		mWidth = (FSMediaScreen.mWidth - 4 * space - 2 * leftMargin) / 5;
		// mWidth * 3 / 4 is integer division done before 0.5 is added, so the cast returns that
		// quotient: 240 gives 180, and 241 also gives 180.
		mHeight = (int) (mWidth * 3 / 4 + 0.5);
		// Vertical padding that centres a band of 40 scaled pixels in the cell height, e.g. height
		// 180 at scaled density 2: (180 - 80) / 2 = 50.
		mPadding = (int)((mHeight - 40 * FSMediaScreen.mScaledDensity)/2);
		// Passed to setTextSize(float), whose unit is scaled pixels, so 18 is multiplied by the
		// window height ratio and divided by the window scaled density.
		mTextSize18 = 18 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
	}

	public View getView(View convertView, Episode ed) {
        View view = convertView;
        ViewHolder holder;
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(FSApadApp.getInstance()).inflate(
            		R.layout.view_episode_list_item, null);
            holder.firstTitle = (TextView) view
                    .findViewById(R.id.media_episode_title);
            holder.secondTitle = (TextView) view
                    .findViewById(R.id.media_episode_second_title);
            holder.selectedIcon = (ImageView) view
                    .findViewById(R.id.iv_selected_icon);
            holder.lineView = view.findViewById(R.id.iv_divider_line);
            holder.previewIcon = (ImageView) view.findViewById(R.id.media_preview_icon_l);
            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.media_episode_title_layout);
    		// Padding is applied only at inflation, so a reused row keeps the padding it was built
    		// with.
    		titleLayout.setPadding((int)(13*FSMediaScreen.mDensity), mPadding, 0, mPadding);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if(mIsInner){
        	holder.lineView.setVisibility(View.GONE);
        }
        holder.firstTitle.setTextSize(mTextSize18);
        holder.secondTitle.setTextSize(mTextSize18);
        // Numbers below 100 show only the name on the first line; from 100 up the number takes the
        // first line and the name the second, e.g. "12" shows the name alone and "120" shows "120"
        // over the name. A non-blank number must parse as an integer, or parseInt throws
        // NumberFormatException.
        if(ed != null && ed.getNum() != null && !ed.getNum().trim().equals("")){
        	if(Integer.parseInt(ed.getNum().trim()) < 100){
        		holder.firstTitle.setText(ed.getName());
        		holder.secondTitle.setVisibility(View.GONE);
        	}
        	else{
        		holder.firstTitle.setText(ed.getNum());
        		holder.secondTitle.setText(ed.getName());
        		holder.secondTitle.setVisibility(View.VISIBLE);
        	}
        }
        else{
        	// A null or blank number shows the name alone on the first line.
        	holder.firstTitle.setText(ed.getName());
    		holder.secondTitle.setVisibility(View.GONE);
        }
        
        changeState(ed, view);
        return view;
    }
	
	/**
	 * Expects a non-null episode and a view built by getView, whose tag holds the ViewHolder; both
	 * title lines always get the same colour.
	 */
	public void changeState(Episode ed, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (ed.isPreview()) {
			holder.previewIcon.setVisibility(View.VISIBLE);
		} else {
			holder.previewIcon.setVisibility(View.GONE);
		}
        // Complete uses colour 2 and the done icon; its inner background is the same one idle rows
        // get.
        if(ed.getState() == EpisodeDownloadState.complete){
        	holder.firstTitle.setTextColor(mTextColor2);
        	holder.secondTitle.setTextColor(mTextColor2);
			holder.selectedIcon.setImageResource(R.drawable.mp_download_yes);
			holder.selectedIcon.setVisibility(View.VISIBLE);
	    	if(mIsInner){
	    		view.setBackgroundResource(R.drawable.bg_mp_episode);
	    	}
	    	else{
	    		view.setBackgroundResource(R.drawable.mp_select_default_icon);
	    	}
        }
        else if(ed.getState() == EpisodeDownloadState.downloading){
	    	// Downloading uses colour 1, the in-progress icon and the selected background.
	    	holder.firstTitle.setTextColor(mTextColor1);
	    	holder.secondTitle.setTextColor(mTextColor1);
	    	holder.selectedIcon.setImageResource(R.drawable.mp_download_now);
	    	holder.selectedIcon.setVisibility(View.VISIBLE);
	    	if(mIsInner){
	    		view.setBackgroundResource(R.drawable.bg_mp_episode_selected);
	    	}
	    	else{
	    		view.setBackgroundResource(R.drawable.mp_select_selected_icon);
	    	}
	    }
	    else {
	    	// Any other state, a null state included, uses colour 3 and hides the status icon.
	    	holder.firstTitle.setTextColor(mTextColor3);
	    	holder.secondTitle.setTextColor(mTextColor3);
	    	holder.selectedIcon.setVisibility(View.GONE);
	    	if(mIsInner){
	    		view.setBackgroundResource(R.drawable.bg_mp_episode);
	    	}
	    	else{
	    		view.setBackgroundResource(R.drawable.mp_select_default_icon);
	    	}
	    }
    }
	
	static private class ViewHolder {
		TextView firstTitle;
		TextView secondTitle;
		ImageView selectedIcon;
		View lineView;
		ImageView previewIcon;
	}

	/**
	 * Clears only the static reference, so the next getInstance recomputes sizes from the screen
	 * values current at that time.
	 */
	public void destroy(){
        instance = null;
    }
}
