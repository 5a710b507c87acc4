/*
 * Builds grid cells for short videos that show a still, a name, a duration and a formatted play
 * count. initItemSize must run before getView inflates cells, since the still's size comes from
 * fields it sets and those stay zero until then. getView inflates or reuses a cell through its
 * tagged ViewHolder and fills it from a Video; getVv turns the raw count into a play-count string
 * from a string resource.
 */
package com.obrilor.video.pad.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity.Video;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.util.FSScreen;

import java.text.DecimalFormat;

public class FSShortVideoTemplate {
	private static FSShortVideoTemplate instance = null;
	private int mRowItemWidth = 0;
	private int mRowItemHeight = 0;
	/**
	 * Gap in pixels between cells and at both outer edges: four columns share five gaps.
	 */
	private static final int SHORT_VIDEO_SPACING = 24;
	private static final int SHORT_VIDEO_COL = 4;
	
	public static FSShortVideoTemplate getInstance() {
		if (null == instance) {
			instance = new FSShortVideoTemplate();
		}
		return instance;
	}

	public void initItemSize(Context context) {
		int screenWidth = FSScreen.getScreenWidth(context);

		// E.g. screen width 1280: (1280 - 24 * 5) / 4 = 290, and the height is 290 * 9 / 16 = 163
		// in integer math, a 16:9 box.
		mRowItemWidth = (screenWidth - SHORT_VIDEO_SPACING * (SHORT_VIDEO_COL+1)) / SHORT_VIDEO_COL;
		mRowItemHeight = (mRowItemWidth * 9) / 16;
	}

	public View getView(Context context, View convertView,
			Video video) {
		View view = convertView;
		ViewHolder holder;
		if (view == null || view.getTag() == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.search_shortvideo_item, null);
			holder.stillImageView = (ImageView) view.findViewById(R.id.short_video_item_img);
			// Sizes are applied only at inflation, so a reused cell keeps the size it had when it
			// was built.
			holder.stillImageView.getLayoutParams().width = mRowItemWidth;
			holder.stillImageView.getLayoutParams().height = mRowItemHeight;

			holder.filmNameTextView = (TextView) view.findViewById(R.id.short_video_item_fileName);
			holder.playTimesTextView = (TextView) view.findViewById(R.id.short_video_item_playTimes);
			holder.durationTextView = (TextView) view.findViewById(R.id.short_video_item_duration);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A null video leaves a reused cell showing its previous contents.
		if (video != null) {
			String still = video.getStill();
			FSImageLoader.displayStill(still, holder.stillImageView);

			String durationTime = video.getDuration();
			holder.durationTextView.setText(durationTime);
			
			String filmName = video.getName();
			holder.filmNameTextView.setText(filmName);
			
			String playTimes = String.valueOf(video.getVv());
			holder.playTimesTextView.setText(getVv(context, playTimes));
		}
		return view;
	}

	/**
	 * Counts under 10000 appear as they are. Counts below 100000000 are divided by 10000 and shown
	 * with two decimals and the ten-thousand unit; larger counts are divided by 100000000 and get
	 * the hundred-million unit, e.g. 25000 gives "2.50万" and 150000000 gives "1.50亿". An empty
	 * string shows "0".
	 */
	private String getVv(Context context, String vv) {
		String format = context.getResources().getString(R.string.scroll_play_time);
		
		if (TextUtils.isEmpty(vv)) {
			return String.format(format, "0");
		} else {
			long play = Long.valueOf(vv);
			if (play < 10000) {
				return String.format(format, vv);
			} else if (10000 <= play && play < 100000000) {
				DecimalFormat df = new DecimalFormat("###.00");
				String res = df.format((double) play / 10000);
				return String.format(format, res + "万");
			} else if (play >= 100000000) {
				DecimalFormat df = new DecimalFormat("###.00");
				String res = df.format((double) play / 100000000);
				return String.format(format, res + "亿");
			}
		}
		return String.format(format, "0");
	}

	private static class ViewHolder {
		ImageView stillImageView;
		TextView filmNameTextView;
		TextView playTimesTextView;
		TextView durationTextView;
	}
	
	
}
