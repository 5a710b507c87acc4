/*
 * Lays out related media as poster tiles. Each tile is mW wide, with a poster mW less the side
 * padding wide and as tall as VIMAGEWHRATIO gives. getView inflates a tile only when none is
 * recycled and caches its views in a ViewHolder through fillHolder. On every call it reapplies
 * tile size, poster size and side padding, then setViewContent fills the poster, update label,
 * name and description. Even positions pad on the right and odd ones on the left.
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
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaRelateEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSCount;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSStringUtils;
import com.obrilor.video.pad.widget.FSImageLoader;

public class MediaRelatedAdapter extends BaseAdapter{
	private Context mContext;
	private FSMediaRelateEntity mEntity;
	/**
	 * Tile width: the right panel width, less a 40-unit margin scaled by the width ratio, fitted
	 * over MEDIARALATEDNUM tiles.
	 */
	private int mW;
	private LayoutInflater mInflater;
	private int mImageW;
	private int mImageH;
	/**
	 * The constructor replaces this initial 10 with 10 scaled by the window width ratio.
	 */
	private int mPadingW=10;
	
	public MediaRelatedAdapter(FSMediaRelateEntity entity,Context context){
		mEntity = entity;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mW = FSCount.getFitWidth(FSCount.getMediaRightWidth((int) (40 * FSMediaConstant.windowWidthRatio)), FSMediaConstant.MEDIARALATEDNUM);
		mPadingW = (int) (10 * FSMediaConstant.windowWidthRatio);
		// The poster leaves room for the side padding. For example, mW 300 at width ratio 1.5
		// gives padding 15, poster width 285 and, for a ratio of 0.75, poster height 380.
		mImageW=mW-mPadingW;
		mImageH=(int) (mImageW/FSMediaConstant.VIMAGEWHRATIO);
	}
	@Override
	public int getCount() {
		// A missing entity, a missing list and an empty list all count as zero tiles.
		if(mEntity==null || mEntity.getMedias()==null || mEntity.getMedias().size()<=0)return 0;
		return mEntity.getMedias().size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size give null.
		if(mEntity == null || mEntity.getMedias()==null || mEntity.getMedias().size()<=0 || mEntity.getMedias().size() <= position)return null;
		return mEntity.getMedias().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflateView(parent, position);
			holder = new ViewHolder();
			fillHolder(holder, convertView);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Sizes are applied on every bind, not only after inflating, so recycled tiles receive
		// them too.
		ViewGroup.LayoutParams relateGVParams = convertView.getLayoutParams();
		relateGVParams.width = mW;
		convertView.setLayoutParams(relateGVParams);
		
		ImageView imageView= (ImageView)convertView.findViewById(R.id.mp_select_related_image);
		RelativeLayout.LayoutParams imageGL = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		imageGL.width = mImageW;
		imageGL.height = mImageH;
		imageView.setLayoutParams(imageGL);
		RelativeLayout rl1 =(RelativeLayout)convertView.findViewById(R.id.mp_related_l1);
		LinearLayout.LayoutParams GVRowParams = (LinearLayout.LayoutParams) rl1.getLayoutParams();
		GVRowParams.height = mImageH;
		// Padding side follows position parity. For example, position 3 gets mPadingW on its left
		// and position 4 on its right.
		if (position%2 == 0) {
			rl1.setPadding(0, 0, mPadingW, 0);
		} else {
			rl1.setPadding(mPadingW, 0, 0, 0);
		}
		rl1.setLayoutParams(GVRowParams);
		
		RelativeLayout rl2 =(RelativeLayout)convertView.findViewById(R.id.mp_related_l2);
		if (position%2 == 0) {
			rl2.setPadding(0, 0, mPadingW, 0);
		} else {
			rl2.setPadding(mPadingW, 0, 0, 0);
		}
		
		setViewContent(holder,position);
		return convertView;
	}

	/**
	 * position is not used; every tile shares one layout.
	 */
	private View inflateView(ViewGroup parent, int position) {
		View convertView = mInflater.inflate(R.layout.mediaplayerinfo_media_related_item,parent,false);
		return convertView;
	}
	
	/**
	 * Runs once per inflated tile. It stores the child views, sets text sizes, paddings and
	 * margins scaled by the screen ratios, then stores the holder as the view's tag for reuse.
	 */
	private void fillHolder(ViewHolder holder, View convertView) {
		holder.mediaImageView = (ImageView) convertView.findViewById(R.id.mp_select_related_image);
		holder.upTextView = (TextView) convertView.findViewById(R.id.mp_select_related_update_text);
		holder.nameTextView= (TextView)convertView.findViewById(R.id.mp_select_related_name_text);		
		holder.desTextView = (TextView)convertView.findViewById(R.id.mp_select_related_description_text);
		convertView.setPadding(0, (int) (20 * FSMediaConstant.windowHeightRatio), 0, 0);
		// The update label and the description share it.
		float mTextSize16 = 16 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		holder.upTextView.setTextSize(mTextSize16);
		holder.upTextView.setPadding((int) (6 * FSMediaConstant.windowWidthRatio), 0, 0, 0);
		RelativeLayout.LayoutParams updateLp =(RelativeLayout.LayoutParams) holder.upTextView.getLayoutParams();
		updateLp.height = (int) (30 * FSMediaConstant.windowHeightRatio);

		float nameTvSize = 18 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
		holder.nameTextView.setTextSize(nameTvSize);
		RelativeLayout.LayoutParams nameLp =(RelativeLayout.LayoutParams) holder.nameTextView.getLayoutParams();
		nameLp.setMargins(0, (int) (10 * FSMediaConstant.windowHeightRatio), 0, 0);
		
		holder.desTextView.setTextSize(mTextSize16);
		RelativeLayout.LayoutParams desLp =(RelativeLayout.LayoutParams) holder.desTextView.getLayoutParams();
		desLp.setMargins(0, (int) (3 * FSMediaConstant.windowHeightRatio), 0, 0);
		
		View mediaRelateLineIV =convertView.findViewById(R.id.media_relate_line);
		LinearLayout.LayoutParams llp =(LinearLayout.LayoutParams) mediaRelateLineIV.getLayoutParams();
		llp.setMargins(0, (int) (12 * FSMediaConstant.windowHeightRatio), 0, 0);
		convertView.setTag(holder);
    }

	private void setViewContent(ViewHolder holder,int position){
		FSBaseEntity.Media media = (FSBaseEntity.Media)getItem(position);
		// A null item or holder leaves the tile unchanged.
		if(media != null && holder != null){
			if(holder.mediaImageView != null){
				// A missing poster shows the default image and cancels any load still pending
				// for the recycled tile.
				FSImageLoader.displayPoster(media.getPoster(), holder.mediaImageView);
			}
			
			// INVISIBLE rather than GONE keeps the label's space, so tiles with and without an
			// update line up.
			if(FSStringUtils.isEmpty(media.getUpdate())){
				holder.upTextView.setVisibility(View.INVISIBLE);		
			}else{
				holder.upTextView.setText(FSStringUtils.flagStrNull(media.getUpdate()));
				holder.upTextView.setVisibility(View.VISIBLE);
			}
			
			holder.nameTextView.setText(FSStringUtils.flagStrNull(media.getName()));
			
			holder.desTextView.setText(FSStringUtils.flagStrNull(media.getAword()));
		}
	}
	
	private class ViewHolder{
		ImageView mediaImageView;
		TextView upTextView;
		TextView nameTextView;
		TextView desTextView;
	}
}
