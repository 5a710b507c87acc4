/*
 * Builds and refreshes rows of a video download list, one title per row with a status icon.
 * getView inflates or reuses a row through its tagged ViewHolder, hides the divider when the inner
 * flag is set, writes the video name and calls changeState. changeState maps the video's download
 * state to a title colour, an icon and, in inner mode only, a background. One shared instance is
 * handed out by getInstance and dropped by destroy.
 */
package com.obrilor.video.pad.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaScreen;

public class FSVideoDownloadTemplate{
	private static FSVideoDownloadTemplate instance = null;
	/**
	 * Inner mode hides each row's divider and lets changeState set backgrounds; the flag sits on
	 * the shared instance, so it also applies to rows drawn later.
	 */
	private Boolean mIsInner = false;
	
	private int mPadding = 26;
	/**
	 * Title colours: 1 for downloading, 2 for complete, 3 for any other state.
	 */
	private int mTextColor1 = FSApadApp.getInstance().getResources().getColor(R.color.obrilor_textcolor_fire_red);
	private int mTextColor2 = FSApadApp.getInstance().getResources().getColor(R.color.mediainfo_pagertitle_textnormal);
	private int mTextColor3 = FSApadApp.getInstance().getResources().getColor(R.color.mp_878787);
	private int mWidth;
	private int mHeight;
	public void setmIsInnerBoolean(Boolean mIsInnerBoolean) {
		this.mIsInner = mIsInnerBoolean;
	}

	public static FSVideoDownloadTemplate getInstance() {
	    if (null == instance) {
	        instance = new FSVideoDownloadTemplate();
	    }
	    return instance;
	}
	
	public FSVideoDownloadTemplate() {
		int space = (int) FSApadApp.getInstance().getResources().getDimension(
				R.dimen.episode_gridview_item_spacing);
		int leftMargin = (int) FSApadApp.getInstance().getResources().getDimension(
				R.dimen.mp_padding_left);
		mWidth = (FSMediaScreen.mWidth - 4 * space - 2 * leftMargin) / 5;
		mHeight = (int) (mWidth * 3 / 4 + 0.5);
		mPadding = (int)((mHeight - 16 * FSMediaScreen.mScaledDensity)/2);
	}

	public View getView(View convertView, Video vd) {
        View view = convertView;
        ViewHolder holder;
        // A view without a tag has no holder, so it is inflated anew.
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(FSApadApp.getInstance()).inflate(
            		R.layout.view_video_download_layout, null);
            holder.firstTitle = (TextView) view
                    .findViewById(R.id.video_name);
            holder.selectedIcon = (ImageView) view
                    .findViewById(R.id.iv_selected_icon);
            holder.lineView = view.findViewById(R.id.iv_divider_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if(mIsInner){
        	// Outside inner mode this step leaves the divider as the layout or an earlier call set
        	// it.
        	holder.lineView.setVisibility(View.GONE);
        }
        // With a null video, the previous title and state stay on a recycled row.
        if(vd != null){
        	// With a null video, the previous title and state stay on a recycled row.
        	holder.firstTitle.setText(vd.getName());
        	changeState(vd, view);
        }
        return view;
    }
	
	/**
	 * Clears only the static reference; the next getInstance builds a new instance with sizes from
	 * the current screen values.
	 */
	public void destroy(){
        instance = null;
    }
	
	/**
	 * Expects a non-null video and a view from getView. Outside inner mode no branch sets a
	 * background, so the row keeps whatever background it already had.
	 */
	public void changeState(Video vd, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
        // Complete shows the done icon with colour 2.
        if(vd.getState() == EpisodeDownloadState.complete){
        	holder.firstTitle.setTextColor(mTextColor2);
			holder.selectedIcon.setImageResource(R.drawable.mp_download_yes);
			holder.selectedIcon.setVisibility(View.VISIBLE);
	    	if(mIsInner){
	    		view.setBackgroundResource(R.drawable.bg_mp_episode);
	    	}
        }
        else if(vd.getState() == EpisodeDownloadState.downloading){
	    	// Downloading shows the in-progress icon in colour 1 and, in inner mode, the selected
	    	// background.
	    	holder.firstTitle.setTextColor(mTextColor1);
	    	holder.selectedIcon.setImageResource(R.drawable.mp_download_now);
	    	holder.selectedIcon.setVisibility(View.VISIBLE);
	    	if(mIsInner){
	    		view.setBackgroundResource(R.drawable.bg_mp_episode_selected);
	    	}
	    }
	    else {
	    	// Any other state, a null state included, hides the icon and uses colour 3.
	    	holder.firstTitle.setTextColor(mTextColor3);
	    	holder.selectedIcon.setVisibility(View.GONE);
	    	if(mIsInner){
	    		view.setBackgroundResource(R.drawable.bg_mp_episode);
	    	}
	    	
	    }
    }
	
	static private class ViewHolder {
		TextView firstTitle;
		ImageView selectedIcon;
		View lineView;
	}
}
