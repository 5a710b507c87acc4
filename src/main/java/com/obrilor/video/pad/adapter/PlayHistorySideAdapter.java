/*
 * Shows play-history entries in a side list, one row per FSDbHistoryEntity. Each row holds a
 * title, a line with the play position and how long ago the item was played, and either a delete
 * toggle or a "more" icon. getView reuses a cached holder and rescales the row from the
 * FSMediaConstant screen values on every bind. It then attaches a fresh DeleteListener and fills
 * in the data. Delete mode and the per-row checked flags live in the shared DeleteViewItem
 * singleton, so every adapter using it sees the same state.
 */
package com.obrilor.video.pad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.manager.DeleteViewItem;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSTime;

import java.text.SimpleDateFormat;
import java.util.List;

public class PlayHistorySideAdapter extends BaseAdapter {

	private final String TAG = "PlayHistorySideAdapter";
	/**
	 * MINUTE, HOUR and DAY are counts of seconds, matching the seconds-based delay computed in
	 * getDescriptContent.
	 */
	private final long MINUTE = 60;
	private final long HOUR = 60 * 60;
	private final long DAY = 60 * 60 * 24;
	private Context mContext;
	private LayoutInflater mInflater;
	// 视图描述内容
	private List<FSDbHistoryEntity> mSidePlayHistoryDatas;
	// 删除item视图
	private DeleteViewItem mFsDeleteItem;

	/**
	 * Keeps the caller's list reference rather than a copy, so recycleData and
	 * setmSidePlayHistoryDatas act on that same list object.
	 */
	public PlayHistorySideAdapter(Context context, List<FSDbHistoryEntity> medias) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSidePlayHistoryDatas = medias;
		mFsDeleteItem = DeleteViewItem.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return mSidePlayHistoryDatas != null ? mSidePlayHistoryDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list or the position is past the end; negative positions
		// are not checked.
		return mSidePlayHistoryDatas != null && position < mSidePlayHistoryDatas.size() ? mSidePlayHistoryDatas
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayHistoryHolder playHistoryHolder = null;
		if (convertView == null) {
			playHistoryHolder = new PlayHistoryHolder();
			// Views are looked up once per newly inflated row and cached in the holder, which is
			// stored as the row's tag for the recycled path below.
			convertView = mInflater.inflate(R.layout.item_side_play_history, null);
			playHistoryHolder.itemSideHistoryLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_side_play_history_layout);
			playHistoryHolder.mediaName = (TextView) convertView.findViewById(R.id.side_play_history_name);
			playHistoryHolder.playHistoryTime = (TextView) convertView.findViewById(R.id.side_play_history_time);
			playHistoryHolder.deleteToggleButton = (ToggleButton) convertView
					.findViewById(R.id.side_play_history_delete_button);
			playHistoryHolder.moreData = (ImageView) convertView.findViewById(R.id.side_play_history_more);
			convertView.setTag(playHistoryHolder);

		} else {
			playHistoryHolder = (PlayHistoryHolder) convertView.getTag();
		}
		// 视图适配
		viewAdaption(playHistoryHolder);

		// A new listener is bound on every call, so a recycled toggle reports the position it
		// currently shows. DeleteListener is an inner class of the DeleteViewItem instance, hence
		// the qualified new.
		playHistoryHolder.deleteToggleButton.setOnClickListener(mFsDeleteItem.new DeleteListener(position));

		// Data is filled only after sizing, so visibility and checked state are applied to the
		// already-adapted views.
		setHoderData(position, playHistoryHolder);
		return convertView;
	}

	/**
	 * @Title: viewAdaption
	 * @Description: 视图适配
	 * @input @param playHistoryHolder
	 * @return void 返回类型
	 */
	private void viewAdaption(PlayHistoryHolder playHistoryHolder) {
		// Runs on every bind, recycled rows included, so sizes always follow the current
		// FSMediaConstant values.
		if (playHistoryHolder != null) {
			// Font sizes scale with the height ratio, are divided by scaled density because
			// setTextSize takes sp, and are floored at 12 and 10. For example, with a ratio of 1
			// and a density of 2, 18/2 = 9 is raised to 12.
			float titleSize = Math.max(18 * FSMediaConstant.windowHeightRatio
					/ FSMediaConstant.windowScaledDensity, 12);
			float descSize = Math.max(16 * FSMediaConstant.windowHeightRatio
					/ FSMediaConstant.windowScaledDensity, 10);
			playHistoryHolder.mediaName.setTextSize(titleSize);
			playHistoryHolder.playHistoryTime.setTextSize(descSize);

			// 以1280x800为基准缩放
			int lHeight = FSMediaConstant.windowWidth * 400 / FSMediaConstant.DEFAULTWIDTH;
			// Each size is scaled linearly against the default width or height, multiplying before
			// dividing to keep integer precision. For example, a windowHeight twice DEFAULTHEIGHT
			// gives pHeight = 192 and top = 44. lHeight is assigned as the layout's width.
			int pHeight = FSMediaConstant.windowHeight * 96 / FSMediaConstant.DEFAULTHEIGHT;
			int left = FSMediaConstant.windowWidth * 18 / FSMediaConstant.DEFAULTWIDTH;
			int top = FSMediaConstant.windowHeight * 22 / FSMediaConstant.DEFAULTHEIGHT;
			int delete = FSMediaConstant.windowWidth * 26 / FSMediaConstant.DEFAULTWIDTH;
			int descTop = FSMediaConstant.windowHeight * 8 / FSMediaConstant.DEFAULTHEIGHT;

			// 根布局
			playHistoryHolder.itemSideHistoryLayout.getLayoutParams().width = lHeight;
			// These edit the existing LayoutParams objects in place; no setLayoutParams call
			// follows for the root layout or the toggle.
			playHistoryHolder.itemSideHistoryLayout.getLayoutParams().height = pHeight;
			playHistoryHolder.itemSideHistoryLayout.setPadding(left, top, 0, 0);
			// 删除按钮
			playHistoryHolder.deleteToggleButton.getLayoutParams().width = delete;
			// The delete toggle is square, using the width-scaled size for both sides.
			playHistoryHolder.deleteToggleButton.getLayoutParams().height = delete;
			// 描述文字
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playHistoryHolder.playHistoryTime
					.getLayoutParams();
			// The cast assumes the time label sits inside a RelativeLayout; only its top margin is
			// set, which spaces it below the title.
			params.setMargins(0, descTop, 0, 0);
			playHistoryHolder.playHistoryTime.setLayoutParams(params);

		}

	}

	/**
	 * @Title: setHoderData
	 * @Description: 设置播放历史视图数据
	 * @input @param position
	 * @input @param playHistoryHolder
	 * @return void 返回类型
	 */
	private void setHoderData(int position, PlayHistoryHolder playHistoryHolder) {
		// Only an empty or null list is guarded here; position is assumed to be within the list's
		// size.
		if (mSidePlayHistoryDatas != null && mSidePlayHistoryDatas.size() > 0) {
			FSDbHistoryEntity media = mSidePlayHistoryDatas.get(position);

			String mediaName = media.getMediaName();
			String epsoideName = media.getEpisodeName();
			String epsoideNum = media.getEpisodeNum();

			// Aggregate and video entries show the bare media name, with null shown as blank. Any
			// other type gets a name composed by FSDataFormat from the media name, episode number
			// and episode name.
			if (FSDbType.MediaType.AGGREGATE.getName().equals(media.getType())
					|| FSDbType.MediaType.VIDEO.getName().equals(media.getType())) {
				playHistoryHolder.mediaName.setText(mediaName == null ? "" : mediaName);
			} else {
				playHistoryHolder.mediaName.setText(FSDataFormat
						.getMediaDispName(mediaName, epsoideNum, epsoideName));
			}
			playHistoryHolder.playHistoryTime.setText(getDescriptContent(media));

			// Delete mode swaps the "more" icon for the toggle, and leaving it swaps them back.
			// Both branches set both views because recycled rows may carry either state.
			if (mFsDeleteItem.isDeleteState()) {
				playHistoryHolder.deleteToggleButton.setVisibility(View.VISIBLE);
				playHistoryHolder.moreData.setVisibility(View.GONE);
				// The checked list may be shorter than the data list. Beyond its end, the toggle
				// is shown unchecked.
				if (position < mFsDeleteItem.getmCheckedList().size()) {
					playHistoryHolder.deleteToggleButton.setChecked(mFsDeleteItem.getmCheckedList().get(position));
				} else {
					playHistoryHolder.deleteToggleButton.setChecked(false);
				}
			} else {
				playHistoryHolder.deleteToggleButton.setVisibility(View.GONE);
				playHistoryHolder.moreData.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * @Title: getDescriptContent
	 * @Description: 获取视图描述内容
	 * @input @param entity
	 * @input @return
	 * @return String 返回类型
	 */
	private String getDescriptContent(FSDbHistoryEntity entity) {

		// 获取播放时长
		String playTime;
		long playPos = entity.getPlayPos();
		// The play position is turned into display text by FSTime.getFormatTimeStr and used in the
		// not-finished description.
		playTime = FSTime.getFormatTimeStr(playPos);

		// 获取累计播放时刻
		String playHistoryBefore = null;
		// currentTimeMillis is reduced to seconds, so getPlayTM is treated as seconds, and delay
		// is the age of the entry in seconds.
		long delay = System.currentTimeMillis() / 1000l - entity.getPlayTM();
		// 24小时内用相对时间，24小时外显示绝对时间
		if (delay < DAY && delay >= 0) {
			// An age from 0 up to DAY minus 1 is shown as relative time; a negative age (a play
			// time in the future) also takes the absolute branch. For example, a delay of 7200
			// gives 7200 / 3600 = 2 hours.
			playHistoryBefore = getRelativeTime(mContext, delay);
		} else {
			// The stored seconds are multiplied by 1000 because SimpleDateFormat expects
			// milliseconds since the epoch.
			playHistoryBefore = formatAbsoluteTime(entity.getPlayTM() * 1000l);
		}

		// 是否看完
		String descriptContent = null;
		// An entry counts as watched when its length is known (above 0) and less than 5000 units,
		// in the same units as getPlayPos, remain. For example, length 600000 and position 596000
		// leave 4000, so it counts as completed.
		if (entity.getMediaTime() > 0 && (entity.getMediaTime() - entity.getPlayPos()) < 5000) {
			descriptContent = mContext.getString(R.string.play_history_complete,
					mContext.getString(R.string.personal_play_history_completed), playHistoryBefore);
		} else {
			// Otherwise both the formatted position and the age text are passed into the string
			// resource as format arguments.
			descriptContent = mContext.getString(R.string.play_history_side_time, playTime, playHistoryBefore);
		}
		return descriptContent;
	}

	// 格式化为"月-日"
	@SuppressLint("SimpleDateFormat")
	private String formatAbsoluteTime(Long time) {
		// A new formatter is built per call, using the default locale and time zone; the Long is
		// formatted as a Number of milliseconds.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
		return df.format(time);
	}

	// 秒数转换为"多少秒/分钟/小时前"
	private String getRelativeTime(Context context, Long time) {
		// Integer division truncates, so 119 seconds gives 1 minute and 7199 seconds gives 1 hour.
		StringBuffer playHistoryBuffer = new StringBuffer();
		if (time < MINUTE) {
			playHistoryBuffer.append(time).append(context.getString(R.string.secondbefore));
		} else if (time < HOUR) {
			playHistoryBuffer.append(time / MINUTE).append(context.getString(R.string.minutebefore));
		} else if (time < DAY) {
			playHistoryBuffer.append(time / HOUR).append(context.getString(R.string.hoursbefore));
		} else {
			// getDescriptContent only passes delays below DAY, so this branch is not reached from
			// it.
			FSLogcat.e(TAG, "'time' =  " + time);
			formatAbsoluteTime(time);
		}
		return playHistoryBuffer.toString();
	}

	@SuppressWarnings("unused")
	private static class PlayHistoryHolder {
		/**
		 * Caches each row's child views so recycled rows skip findViewById.
		 */
		RelativeLayout itemSideHistoryLayout;
		TextView mediaName;
		TextView playHistoryTime;
		ToggleButton deleteToggleButton;
		ImageView moreData;
	}

	public void setmSidePlayHistoryDatas(List<FSDbHistoryEntity> mSidePlayHistoryDatas) {
		// Swaps the backing list without calling notifyDataSetChanged; the caller must refresh the
		// list view.
		this.mSidePlayHistoryDatas = mSidePlayHistoryDatas;
	}

	/**
	 * Clears the list object itself, which is shared with whoever supplied it, then drops the list
	 * and inflater references; after this getCount returns 0.
	 */
	public void recycleData() {
		if (mSidePlayHistoryDatas != null) {
			mSidePlayHistoryDatas.clear();
			mSidePlayHistoryDatas = null;
		}

		if (mInflater != null) {
			mInflater = null;
		}
	}

}
