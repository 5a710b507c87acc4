/*
 * Shows media search results as cards whose sizes all come from the current window size scaled
 * against DEFAULTWIDTH and DEFAULTHEIGHT, then fills in name, score, poster and optional detail
 * lines. Each bind runs ajustView before setViewData, so recycled rows get the same sizing.
 * setMatchName is public and static, so the video adapter reuses it: it paints the name dark gray
 * and then colors orange each character that also appears in the search text.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.ArrayList;

public class SearchResultsMediaAdapter extends BaseAdapter {
	
	public static final boolean TO_CUT_OFF_LONG_NAMES = true;
	private static final String NON_LETTERS = " :;\"'.,；；“‘。，";
	private static final int MAX_NAME_LENGTH = 8;
	private static final String TAG = "SearchResultsMediaAdapter";
	private ArrayList<FSBaseEntity.Media> mItems;
	private String mSearchText;
	private Context mContext;
	
	public SearchResultsMediaAdapter(Context mContext, ArrayList<FSBaseEntity.Media> medias, String searchText) {
		super();
		this.mContext = mContext;
		this.mItems = medias;
		this.mSearchText = searchText;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return mItems != null && mItems.size() > 0 ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null){
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_results_media_item, null);
			viewHolder = new ViewHolder();
			viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.search_item_adapter_layout);
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.search_result_media_item_layout);
			viewHolder.videoImage = (ImageView) convertView.findViewById(R.id.search_item_adapter_image);
			viewHolder.videoMatchName = (TextView)convertView.findViewById(R.id.search_item_adapter_name_match);
			viewHolder.score = (TextView) convertView.findViewById(R.id.search_item_adapter_movie_score);
			viewHolder.director = (TextView) convertView.findViewById(R.id.search_item_director);
			viewHolder.actors = (TextView) convertView.findViewById(R.id.search_item_adapter_actor_name);
			viewHolder.releaseTime = (TextView) convertView.findViewById(R.id.search_item_adapter_release_time);
			viewHolder.category = (TextView) convertView.findViewById(R.id.search_item_adapter_movie_type);
			convertView.setTag(viewHolder);
		}
		ajustView(viewHolder, position);
		setViewData(viewHolder, position);
		return convertView;
	}
	private void ajustView(ViewHolder viewHolder, int position){
		int newWidth = FSMediaConstant.windowWidth;
		int newHeight = FSMediaConstant.windowHeight;
		
		ViewGroup.LayoutParams layoutParams = viewHolder.itemLayout.getLayoutParams();
		// Integer scaling: at a window exactly the reference size the card is 400 by 216 and the
		// poster 155 by 216; at double width and height both double, and any fraction is dropped.
		layoutParams.width = newWidth * 400/FSMediaConstant.DEFAULTWIDTH;
		layoutParams.height = newHeight * 216/FSMediaConstant.DEFAULTHEIGHT;

		ViewGroup.LayoutParams layoutParams2 = viewHolder.videoImage.getLayoutParams();
		layoutParams2.width = newWidth * 155/FSMediaConstant.DEFAULTWIDTH;
		layoutParams2.height = newHeight * 216/FSMediaConstant.DEFAULTHEIGHT;
		
		// Padding follows the window height only, so all four sides get the same value, for
		// example 20 at the reference height.
		int padding = newHeight * 20/FSMediaConstant.DEFAULTHEIGHT;
		viewHolder.rightLayout.setPadding(padding, padding, padding, padding);
		
		// The director line gets a scaled gap of 18 above it; the actor, release and category
		// lines get 11 each.
		int bottom = newHeight * 18/FSMediaConstant.DEFAULTHEIGHT;
		setTextDimens(viewHolder.director, bottom);
		bottom = newHeight * 11/FSMediaConstant.DEFAULTHEIGHT;
		setTextDimens(viewHolder.actors, bottom);
		bottom = newHeight * 11/FSMediaConstant.DEFAULTHEIGHT;
		setTextDimens(viewHolder.releaseTime, bottom);
		bottom = newHeight * 11/FSMediaConstant.DEFAULTHEIGHT;
		setTextDimens(viewHolder.category, bottom);
		
		float newSize = 18;
		// Same scaling as setTextSize in the search base adapter. The floor of 1 keeps the size
		// positive, for example when the height ratio is zero.
		newSize = newSize * FSMediaConstant.windowHeightRatio/FSMediaConstant.windowScaledDensity;
		newSize = Math.max(newSize,1);
		viewHolder.director.setTextSize(newSize);
		viewHolder.actors.setTextSize(newSize);
		viewHolder.releaseTime.setTextSize(newSize);
		viewHolder.category.setTextSize(newSize);
		
		newSize = 20;
		newSize = newSize * FSMediaConstant.windowHeightRatio/FSMediaConstant.windowScaledDensity;
		newSize = Math.max(newSize,1);
		viewHolder.videoMatchName.setTextSize(newSize);
		
		newSize = 22;
		newSize = newSize * FSMediaConstant.windowHeightRatio/FSMediaConstant.windowScaledDensity;
		newSize = Math.max(newSize,1);
		viewHolder.score.setTextSize(newSize);
	}
	
	/**
	 * newBottom is applied as the top margin. The cast needs the TextView's parent to be a
	 * LinearLayout.
	 */
	private void setTextDimens(TextView textView, int newBottom){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		layoutParams.setMargins(0, newBottom, 0, 0);
		textView.setLayoutParams(layoutParams);
	}
	private void setViewData(ViewHolder viewHolder, int position){
		if (mItems != null && mItems.size() > 0){
			
			FSBaseEntity.Media media = mItems.get(position);
			String name = media.getName();
			setMatchName(viewHolder.videoMatchName, name, mSearchText);
			setTextView(viewHolder.director, R.string.director, media.getDirector());
			setTextView(viewHolder.actors, R.string.actor, media.getActor());
			setTextView(viewHolder.category, R.string.type, media.getCategory());
			// The release line is built by getPremiere from the release year and the area.
			setTextView(viewHolder.releaseTime, R.string.first_play_time, getPremiere(media));
			viewHolder.score.setText(media.getScore());
			FSImageLoader.displayPoster(media.getPoster(), viewHolder.videoImage);
		}
	}
	
	private void setTextView(TextView textView, int id, String defValue){
		// getString(id, value) inserts the value into the format resource. An empty or null value
		// hides the line with GONE, so it takes no space.
		if (!TextUtils.isEmpty(defValue)){
			textView.setVisibility(View.VISIBLE);
			textView.setText(mContext.getString(id, defValue));
		}else {
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps the release text up to and including the first "年", adds a space, then the area. For
	 * example, release "2010年5月" with area "X" gives "2010年 X"; a release that is empty or has no
	 * "年" yields the area alone.
	 */
	private static String getPremiere(FSBaseEntity.Media media){
		
		String release = media.getRelease();
		String premiere = "";
		if (!TextUtils.isEmpty(release)){
			int release_position;
			//"年"
			String nien = "\u5e74";
			if ((release_position = release.indexOf(nien)) >= 0){
				premiere = release.substring(0, release_position + 1) + " ";
			}
		}
		premiere = premiere + media.getArea();
		return premiere;
		
	}
	
	public static void setMatchName(TextView textView, String name, String mSearchText){
		if (!TextUtils.isEmpty(name)){
			SpannableString ss = new SpannableString(name);
			// The whole name first gets the base color; the single-character spans added after it
			// take over for matched characters.
			ss.setSpan(new ForegroundColorSpan(0xFF333333), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			char[] names = name.toCharArray();
			// Each character is checked on its own, with order ignored: the name "ABC" with search
			// text "CA" highlights A and C, and a repeated character is highlighted every time it
			// occurs.
			for (int i = 0; i < names.length; i++){
				setMatchColor(ss, names[i], i, mSearchText);
			}
			textView.setText(ss);
		}
	}

	private static void setMatchColor(SpannableString ss, char c, int i, String mSearchText) {
		// A match anywhere in the search text counts, and the char comparison is exact, with no
		// case folding.
		int j = mSearchText.indexOf(c);
		if (j >= 0){
			ss.setSpan(new ForegroundColorSpan(0xFFEF5A00), i, i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Holds the views of one card, found once on inflation and stored as the row's tag.
	 */
	private class ViewHolder{
		LinearLayout rightLayout;
		TextView score;
		ImageView videoImage;
		TextView releaseTime;
		TextView category;
		TextView actors;
		TextView director;
		TextView videoMatchName;
		LinearLayout itemLayout;
	}
}
