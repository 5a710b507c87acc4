/*
 * Binds the comments of a comment entity to rows showing the user's icon, name, time and text.
 * getView inflates and sizes a row only when no recycled view is passed, and keeps its four child
 * views in a ViewHolder tag. Sizing covers the padding, a 72-unit square icon and text sizes, all
 * scaled from FSMediaConstant ratios. Each call then loads the icon through FSImageLoader and sets
 * the three texts.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaCommentEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSStringUtils;
import com.obrilor.video.pad.widget.FSImageLoader;

public class MediaVideoCommentAdapter extends BaseAdapter{
	private FSMediaCommentEntity mMediaComments;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public MediaVideoCommentAdapter(FSMediaCommentEntity entity, Context context){
		mMediaComments = entity;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A missing entity, a missing list and an empty list all count as zero rows.
		if(mMediaComments == null || mMediaComments.getComments()==null || mMediaComments.getComments().size()<=0)return 0;
		return mMediaComments.getComments().size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size give null.
		if(mMediaComments == null || mMediaComments.getComments()==null || mMediaComments.getComments().size()<=0 || mMediaComments.getComments().size() <= position)return null;
		return mMediaComments.getComments().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mediaplayerinfo_comment_item, parent, false);
			holder = new ViewHolder();
			holder.userImageView = (ImageView)convertView.findViewById(R.id.mp_personal_register_icon);
			holder.userTextView = (TextView)convertView.findViewById(R.id.mp_username);
			holder.dateTextView = (TextView)convertView.findViewById(R.id.mp_comment_date);
			holder.commentTextView = (TextView)convertView.findViewById(R.id.mp_comment_content);			
			int padding20 = (int)(20 * FSMediaConstant.windowHeightRatio);
			convertView.setPadding(0, padding20, 0, padding20);	
			// Icon side length, for example 108 pixels at height ratio 1.5. The width also uses
			// the height ratio, so the icon stays square.
			int length72 = (int)(72 * FSMediaConstant.windowHeightRatio);
			RelativeLayout.LayoutParams imageGL = (RelativeLayout.LayoutParams) holder.userImageView.getLayoutParams();
			imageGL.width = length72;
			imageGL.height = length72;	
			// Divided by scaled density because setTextSize takes scaled pixels. If
			// windowScaledDensity is the display's scaled density, the drawn size is 18 times the
			// height ratio, whatever the user font scale.
			float mTextSize18 = 18 * FSMediaConstant.windowHeightRatio / FSMediaConstant.windowScaledDensity;
			holder.userTextView.setTextSize(mTextSize18);
			RelativeLayout.LayoutParams userLp =(RelativeLayout.LayoutParams) holder.userTextView.getLayoutParams();
			// 16 units to the left of the name and 5 to its right, both scaled by the width ratio.
			userLp.setMargins((int)(16 * FSMediaConstant.windowWidthRatio), 0, (int)(5 * FSMediaConstant.windowWidthRatio), 0);
			holder.dateTextView.setTextSize(mTextSize18);
			holder.commentTextView.setTextSize(mTextSize18);
			RelativeLayout.LayoutParams commentLp =(RelativeLayout.LayoutParams) holder.commentTextView.getLayoutParams();
			commentLp.setMargins(0, (int)(10 * FSMediaConstant.windowHeightRatio), 0, 0);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is rebound on each call, since a recycled row still holds the previous
		// comment's icon and text.
		FSBaseEntity.Comment comment = (FSBaseEntity.Comment) getItem(position);
		FSImageLoader.displayLogin(comment.getUicon(), holder.userImageView);
		
		holder.userTextView.setText(FSStringUtils.flagStrNull(comment.getUname()));
		holder.dateTextView.setText(FSStringUtils.flagStrNull(comment.getTime()));
		holder.commentTextView.setText(FSStringUtils.flagStrNull(comment.getContent()));
		return convertView;
	}

	private class ViewHolder{
		ImageView userImageView;
		TextView userTextView;
		TextView dateTextView;
		TextView commentTextView;
	}
}
