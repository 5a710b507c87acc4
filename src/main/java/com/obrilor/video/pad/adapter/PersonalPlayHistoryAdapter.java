/*
 * Binds play-history entities to list rows and to date group headers. getView reuses or inflates a
 * row, resizes it through ViewAdaptation and attaches a delete listener for the position;
 * setHoderData then fills the text, poster and delete toggle from the entity. ViewAdaptation's
 * sizes are computed once in the constructor from the window size. generateHeaderId places each
 * entry's play timestamp, compared in seconds, against local midnight to give today, yesterday or
 * earlier; getHeaderId exposes that id and getHeaderView turns the same id into a header label.
 * The delete toggle's visibility and checked state come from the shared DeleteViewItem instance.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSScreen;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 播放历史适配器
 * 
 */
public class PersonalPlayHistoryAdapter extends PersonalBaseAdapter<FSDbHistoryEntity> {

    private static final String TAG = "PersonalPlayHistoryAdapter";
    /**
     * Milliseconds per second; generateHeaderId multiplies ONE_DAY by it to step back one day in
     * milliseconds.
     */
    private final int ONE_SECOND = 1000;
    private final int ONE_MINUTE = 60;
    private final long ONE_HOUR = 3600L;
    /**
     * Seconds per day, the upper bound of the yesterday window in generateHeaderId.
     */
    private final long ONE_DAY = 86400L;
    /**
     * Holds pixel and text sizes computed once at construction; every bound row and header reuses
     * them.
     */
    private ViewAdaptation mViewAdaptation;

    public PersonalPlayHistoryAdapter(Context context, List<FSDbHistoryEntity> medias) {
        super(context, medias);
        mViewAdaptation = new ViewAdaptation();
        // Sizes come from the FSMediaConstant window dimensions as they are at this moment and are
        // not recomputed if those change later.
        mViewAdaptation.initItemSize(context, ViewAdaptation.mItemNum);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlayHistoryHolder contentHolder;
        if (convertView == null) {
            contentHolder = new PlayHistoryHolder();
            convertView = mInflater.inflate(R.layout.item_personal_play_history, parent, false);
            contentHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.personal_play_history_item_layout);
            contentHolder.textLayout = (RelativeLayout) convertView
                    .findViewById(R.id.personal_play_history_text_layout);
            contentHolder.timeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.personal_play_history_time_layout);
            contentHolder.poster = (ImageView) convertView
                    .findViewById(R.id.personal_play_history_poster);
            contentHolder.mediaName = (TextView) convertView
                    .findViewById(R.id.personal_play_history_name);
            contentHolder.playHistoryTime = (TextView) convertView
                    .findViewById(R.id.personal_play_history_time);
            contentHolder.deleteButton = (ToggleButton) convertView
                    .findViewById(R.id.personal_play_history_delete_button);
            convertView.setTag(contentHolder);
        } else {
            contentHolder = (PlayHistoryHolder) convertView.getTag();
        }

        // Sizing is reapplied on every bind, not only on inflation, so recycled rows carry the
        // computed dimensions too.
        mViewAdaptation.adjustView(position, contentHolder);
        // A fresh listener is created on each bind because a recycled row's toggle must report the
        // position it now shows, not the one it was inflated for.
        contentHolder.deleteButton.setOnClickListener(DeleteViewItem.getInstance().new DeleteListener(position));
        setHoderData(position, contentHolder);
        return convertView;
    }

    /**
     * 设置view组件的数据
     * 
     * @param position
     * @param contentHolder
     */
    private void setHoderData(int position, PlayHistoryHolder contentHolder) {
        // Leaves the views untouched when the list is null or empty; otherwise position is
        // expected to lie within the list.
        if (getmItemDatas() != null && getmItemDatas().size() > 0) {
            FSDbHistoryEntity media = getmItemDatas().get(position);
            String posterUrl = media.getStill();
            String mediaName = media.getMediaName();
            String epsoideNum = media.getEpisodeNum();
            String epsoideName = media.getEpisodeName();
            boolean isPlayComplete = false;
            // An entry counts as finished when its duration is known and fewer than 5000 units
            // remain, milliseconds since the position is later divided by 1000; e.g. duration
            // 600000 and position 596000 leave 4000, so it is complete, while a zero duration is
            // never complete.
            if (media.getMediaTime() > 0 && media.getMediaTime() - media.getPlayPos() < 5000) {
                isPlayComplete = true;
            }
            // Plain video entries show only the media name, with null shown as empty; every other
            // type shows the name combined with episode number and episode name by FSDataFormat.
            if (FSDbType.MediaType.VIDEO.getName().equals(media.getType())) {
                contentHolder.mediaName.setText(mediaName == null ? "" : mediaName);
            } else {
                contentHolder.mediaName.setText(FSDataFormat.getMediaDispName(mediaName, epsoideNum, epsoideName));
            }
            // Converts the play position to whole seconds before choosing the label.
            setPlayHistoryTime(contentHolder.playHistoryTime, media.getPlayPos() / 1000, isPlayComplete);

            FSImageLoader.displayPoster(posterUrl, contentHolder.poster);
            // In delete mode the toggle is shown; otherwise it is hidden and its checked state is
            // left as is.
            if (DeleteViewItem.getInstance().isDeleteState()) {
                contentHolder.deleteButton.setVisibility(View.VISIBLE);
                // The checked state is restored only when the checked list reaches this position.
                // Otherwise the toggle is shown unchecked.
                if (position < DeleteViewItem.getInstance().getmCheckedList().size())
                    contentHolder.deleteButton.setChecked(DeleteViewItem.getInstance().getmCheckedList().get(position));
                else
                    contentHolder.deleteButton.setChecked(false);
            } else {
                contentHolder.deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A completed entry shows the completed text whatever its position; otherwise under 60 seconds
     * gives the less-than-a-minute text and 60 or more formats whole minutes, e.g. 150 seconds
     * gives 2.
     */
    private void setPlayHistoryTime(TextView textView, int playTime, boolean isPlayComplete) {
        if ((!isPlayComplete) && playTime < 60) {
            textView.setText(mContext.getString(R.string.personal_play_history_less_minute));
        } else if ((!isPlayComplete) && playTime >= 60) {
            textView.setText(String.format(
                    mContext.getResources().getString(R.string.personal_play_history_postion), playTime / 60));
        } else {
            textView.setText(mContext.getString(R.string.personal_play_history_completed));
        }

    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated; the three
     * layouts are kept only to be resized and padded.
     */
    private static class PlayHistoryHolder {
        public RelativeLayout itemLayout;
        public RelativeLayout textLayout;
        public RelativeLayout timeLayout;

        public ImageView poster;
        public TextView mediaName;
        public TextView playHistoryTime;
        public ToggleButton deleteButton;
    }

    /**
     * Derives row, padding and text sizes from the window dimensions relative to the
     * FSMediaConstant default dimensions.
     */
    private static class ViewAdaptation {
        private static final float mImageItemRatio = 0.41005802f;
        private static final float mLayoutRatio = 0.23017408f;
        private static final float leftRigthLayoutRatio = 0.85714287f;
        private static final int mItemNum = 2;
        private int mItemWidth;
        private int mItemHeight;
        private int mTextSizeTwentySecond = 22;
        private int mTextSizeEighteen = 18;
        private int mRightLayoutPaddingLeft = 20;
        private int mRightLayoutPaddingTop = 24;
        private int mTimeLayoutPaddingTop = 16;

        /**
         * Must run before adjustView or ajustView, otherwise they apply the unscaled field
         * defaults and a zero item width and height.
         */
        private void initItemSize(Context context, int num) {
            // Example: a window width of 1400 gives (int)(1400 * 0.85714287 / 2) = 600 px wide and
            // (int)(600 * 0.23017408) = 138 px high, and adjustView then makes the poster
            // (int)(600 * 0.41005802) = 246 px wide.
            mItemWidth = (int) (FSMediaConstant.windowWidth * leftRigthLayoutRatio / num);
            mItemHeight = (int) (mItemWidth * mLayoutRatio);

            // The defaults 22 and 18 are scaled by window width, converted from px to dip, and
            // never drop below 14 and 12.
            mTextSizeTwentySecond = Math.max(FSScreen.px2dip(context,(FSMediaConstant.windowWidth * mTextSizeTwentySecond / FSMediaConstant.DEFAULTWIDTH)), 14);
            mTextSizeEighteen = Math.max(FSScreen.px2dip(context,(FSMediaConstant.windowWidth * mTextSizeEighteen / FSMediaConstant.DEFAULTWIDTH)), 12);
            
            // Paddings are scaled the same way, vertical ones by height and horizontal ones by
            // width, and stay in pixels.
            mTimeLayoutPaddingTop = (FSMediaConstant.windowHeight * mTimeLayoutPaddingTop / FSMediaConstant.DEFAULTHEIGHT);
            mRightLayoutPaddingLeft = (FSMediaConstant.windowWidth * mRightLayoutPaddingLeft / FSMediaConstant.DEFAULTWIDTH);
            mRightLayoutPaddingTop = (FSMediaConstant.windowHeight * mRightLayoutPaddingTop / FSMediaConstant.DEFAULTHEIGHT);
            
            FSLogcat.i(TAG, "mImageWidth===" + mItemWidth + "mImageHeight===" + mItemHeight);
        }

        /**
         * Edits the existing layout params in place, so the params type of the row's parent is
         * kept; the poster takes the full row height and a fixed share of its width.
         */
        private void adjustView(int position, PlayHistoryHolder playHistoryHolder) {
            playHistoryHolder.itemLayout.getLayoutParams().width = mItemWidth;
            playHistoryHolder.itemLayout.getLayoutParams().height = mItemHeight;
            playHistoryHolder.poster.getLayoutParams().width = (int) (mItemWidth * mImageItemRatio);
            playHistoryHolder.poster.getLayoutParams().height = mItemHeight;
            playHistoryHolder.textLayout.setPadding(mRightLayoutPaddingLeft, mRightLayoutPaddingTop, 0, 0);
            playHistoryHolder.timeLayout.setPadding(0, mTimeLayoutPaddingTop, 0, 0);

            // TextView.setTextSize with a single argument reads these values as sp.
            playHistoryHolder.mediaName.setTextSize(mTextSizeTwentySecond);
            playHistoryHolder.playHistoryTime.setTextSize(mTextSizeEighteen);
            FSLogcat.i(TAG, "playHistoryHolder.poster===" + playHistoryHolder.poster.getLayoutParams().width
                    + "playHistoryHolder.poster===" + playHistoryHolder.poster.getLayoutParams().height);

        }

        /**
         * Headers only receive the larger text size; position is not used.
         */
        private void ajustView(int position, HeaderHolder headerHolder) {
            headerHolder.headerName.setTextSize(mTextSizeTwentySecond);
        }
    }

    /**
     * Group ids for headers: TODAY is 0, YESTERDAY 1 and EARLY 2.
     */
    private static enum HeaderId {

        TODAY(0), YESTERDAY(1), EARLY(2);

        private HeaderId(long headerId) {
            this.headerId = headerId;
        }

        private long headerId;
    }

    /**
     * Returns 0, 1 or 2 for the group of position, or -1 when the list is null; getHeaderView
     * labels headers from the same computation, so entries with equal ids get the same label.
     */
    public long getHeaderId(int position) {
        long ret = generateHeaderId(getmItemDatas(), position);
        FSLogcat.d(TAG, "getHeaderId==" + ret);
        return ret;
    }

    // 按播放时间分组：今天、昨天、更早
    private long generateHeaderId(List<FSDbHistoryEntity> historyEntities, int postion) {
        // A null list yields -1, which matches no HeaderId and is therefore labelled as earlier by
        // generateHeader.
        if (historyEntities == null) {
            return -1;
        }
        long timeSpan = 0;
        boolean timeFlag = false;
        // A position past the end leaves timeSpan at 0 with timeFlag false, which resolves to
        // TODAY.
        if (historyEntities != null && historyEntities.size() > postion) {
            FSDbHistoryEntity fsDbHistoryEntity = historyEntities.get(postion);
            // Seconds since local midnight today; play times are compared in seconds because the
            // millisecond midnight is divided by 1000.
            timeSpan = fsDbHistoryEntity.getPlayTM() - (getCurrentDayMillis() / 1000);
            if (timeSpan < 0) {
                timeFlag = true;
                // For entries before today, measure from yesterday's midnight, 86400000 ms
                // earlier, and record that the today check failed.
                timeSpan = fsDbHistoryEntity.getPlayTM() - ((getCurrentDayMillis() - ONE_DAY * ONE_SECOND) / 1000);
            }
            FSLogcat.d(TAG, "fsDbHistoryEntity.getPlayTM()==" + fsDbHistoryEntity.getPlayTM() + "timeSpan=="
                    + timeSpan);
        }
        // Example with today's midnight at T seconds: a play at T + 100 is TODAY, a play at T -
        // 100 gives 86300 from yesterday's midnight and is YESTERDAY, and a play exactly at T -
        // 86400 gives 0 and, like anything earlier, falls to EARLY.
        return ((timeSpan >= 0) && (timeFlag == false)) ? HeaderId.TODAY.headerId : (0 < timeSpan
                && timeSpan <= ONE_DAY ? HeaderId.YESTERDAY.headerId : HeaderId.EARLY.headerId);
    }

    /**
     * Returns the start of the current day in milliseconds by zeroing the time fields of a
     * calendar set to now; it runs anew for each header computation, so groups follow the clock
     * across midnight.
     */
    private Long getCurrentDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeZone(TimeZone.getDefault());
        Long date = calendar.getTime().getTime();
        FSLogcat.d(TAG, "fromate()==" + date);
        return date;
    }

    private class HeaderHolder {
        TextView headerName;
    }

    /**
     * Headers use their own holder so recycled header views skip findViewById; the label comes
     * from the same group computation as getHeaderId.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        if (convertView == null) {
            headerHolder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.widget_play_history, parent, false);
            headerHolder.headerName = (TextView) convertView.findViewById(R.id.widget_personal_play_history_time);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        headerHolder.headerName.setText(generateHeader(getmItemDatas(), position));
        mViewAdaptation.ajustView(position, headerHolder);
        FSLogcat.d(TAG, "getHeaderView==" + headerHolder.headerName.getText() + "position==" + position);
        return convertView;
    }

    /**
     * Any id other than 0 or 1, including -1 for a null list, gets the earlier label.
     */
    private String generateHeader(List<FSDbHistoryEntity> historyEntities, int position) {
        long headerId = generateHeaderId(historyEntities, position);
        return ((headerId == HeaderId.TODAY.headerId) ? mContext
                .getString(R.string.personal_play_history_today) : (headerId == HeaderId.YESTERDAY.headerId ? mContext
                .getString(R.string.personal_play_history_yesterday) : mContext
                .getString(R.string.personal_play_history_earlier)));
    }

}
