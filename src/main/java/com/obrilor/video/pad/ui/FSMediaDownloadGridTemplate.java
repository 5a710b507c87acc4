/*
 * Builds and refreshes the numbered cells of an episode download grid. getView inflates a cell or
 * reuses one whose tag holds a ViewHolder, sizes its number label once at inflation, writes the
 * episode number, then hands off to changeState. changeState maps the episode's preview flag and
 * download state (complete, downloading, anything else) to a label colour, a status icon and a
 * background. One shared instance comes from getInstance and is dropped by destroy; the inner flag
 * it holds picks one of two background sets for later changeState calls.
 */
package com.obrilor.video.pad.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSCount;
import com.obrilor.video.pad.utils.FSMediaConstant;

public class FSMediaDownloadGridTemplate{
	/**
	 * Shared instance, created on the first getInstance call and reset to null by destroy, so the
	 * next call builds a fresh one with newly measured sizes.
	 */
	private static FSMediaDownloadGridTemplate instance = null;
	/**
	 * When true, changeState uses the bg_mp_episode backgrounds instead of the mp_select ones; the
	 * flag lives on the shared instance, so it applies to every cell drawn afterwards.
	 */
	private Boolean mIsInner = false;
	
	/**
	 * Label colours are read once from app resources at construction: 1 for downloading, 2 for any
	 * state other than complete, 3 for complete.
	 */
	private int mTextColor1 = FSApadApp.getInstance().getResources().getColor(R.color.obrilor_textcolor_fire_red);
	private int mTextColor2 = FSApadApp.getInstance().getResources().getColor(R.color.mediainfo_pagertitle_textnormal);
	private int mTextColor3 = FSApadApp.getInstance().getResources().getColor(R.color.aviablespacecolor);

	/**
	 * Fitted width of one number label in pixels, fixed at construction.
	 */
	private int mWidth;
	
	public void setmIsInnerBoolean(Boolean mIsInnerBoolean) {
		this.mIsInner = mIsInnerBoolean;
	}

	public static FSMediaDownloadGridTemplate getInstance() {
	    if (null == instance) {
	        instance = new FSMediaDownloadGridTemplate();
	    }
	    return instance;
	}
	
	public FSMediaDownloadGridTemplate() {
		// Padding of 40 units scaled by the window width ratio goes to FSCount, whose results give
		// the usable right-hand width and then the per-item width for MEDIARIGHTTVNUM columns.
		int padding = (int)(40 * FSMediaConstant.windowWidthRatio);
	    int width = FSCount.getMediaRightWidth(padding);
	    mWidth = FSCount.getFitWidth(width, FSMediaConstant.MEDIARIGHTTVNUM);
	}

	public View getView(View convertView, Episode ed) {
        View view = convertView;
        ViewHolder holder;
        // A view without a tag has no holder, so it is inflated anew rather than reused.
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(FSApadApp.getInstance()).inflate(
                    R.layout.mediainfo_episode_grid_item, null);
            holder.serialsText = (TextView) view
                    .findViewById(R.id.tv_serials_number);
            holder.selectedIcon = (ImageView) view
                    .findViewById(R.id.iv_selected_icon);
            holder.previewIcon = (ImageView) view.findViewById(R.id.media_preview_icon);
            ViewGroup.LayoutParams l = holder.serialsText.getLayoutParams();
            l.width = mWidth;
            // Height is four fifths of the width in integer arithmetic, e.g. width 105 gives 105 *
            // 8 / 10 = 84.
            l.height = mWidth * 8 / 10;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        showItemText(ed, holder);
        // With a null episode, a recycled cell keeps its previous state, as it keeps its label.
        if(ed != null){
        	changeState(ed, view);
        }
        return view;
    }
	
	/**
	 * Expects a non-null episode and a view built by getView, since the holder is read from its
	 * tag; each branch sets preview icon, colour, status icon and background, so a recycled cell
	 * carries nothing over from its last episode.
	 */
	public void changeState(Episode ed, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (ed.isPreview()) {
			holder.previewIcon.setVisibility(View.VISIBLE);
		} else {
			holder.previewIcon.setVisibility(View.GONE);
		}
        // Complete shows the done icon with colour 3; its inner background is the same one idle
        // episodes get.
        if(ed.getState() == EpisodeDownloadState.complete){
        	holder.serialsText.setTextColor(mTextColor3);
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
	    	// Downloading is the only state that uses the selected background, in both the inner
	    	// and the outer set.
	    	holder.serialsText.setTextColor(mTextColor1);
	    	holder.selectedIcon.setVisibility(View.VISIBLE);
	    	holder.selectedIcon.setImageResource(R.drawable.mp_download_now);
	    	if(mIsInner){
	    		view.setBackgroundResource(R.drawable.bg_mp_episode_selected);
	    	}
	    	else{
	    		view.setBackgroundResource(R.drawable.mp_select_selected_icon);
	    	}
	    }
	    else {
	    	// Any other state, a null state included, hides the status icon.
	    	holder.serialsText.setTextColor(mTextColor2);
	    	holder.selectedIcon.setVisibility(View.GONE);
	    	if(mIsInner){
	    		view.setBackgroundResource(R.drawable.bg_mp_episode);
	    	}
	    	else{
	    		view.setBackgroundResource(R.drawable.mp_select_default_icon);
	    	}
	    }
    }
	
	private void showItemText(Episode ed, ViewHolder holder) {
		if(ed!=null){
			String showText;
			showText = ed.getNum();
			// A null or empty number leaves the label's previous text in place.
			if (!TextUtils.isEmpty(showText)) {
	        	holder.serialsText.setText(showText);
	        }
		}
	}
	
	static private class ViewHolder {
		TextView serialsText;
		ImageView selectedIcon;
		ImageView previewIcon;
	}

	/**
	 * Clears only the static reference; views already handed out keep their holders.
	 */
	public void destroy(){
        instance = null;
    }
}
