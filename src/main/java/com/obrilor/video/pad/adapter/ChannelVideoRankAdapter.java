/*
 * Fills the rows of a rank list of long videos. Each row shows a still image, a duration, a
 * play-count line and a title prefixed with its 1-based rank. getView reuses a holder cached in
 * the row's tag. setHolderData then binds the video at that position. Last, ajustView resizes the
 * image and sets paddings and text sizes from the shared FSChannelDimens values, which the
 * constructor initialises before any row is drawn.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

/**
 * 长视频频道中排行榜列表数据适配器
 */
public class ChannelVideoRankAdapter extends ChannelBaseAdapter<FSBaseEntity.Video> {
    /**
     * Label text read once from resources in the constructor and put in front of every play-count
     * string.
     */
    private String mPlayTotalNum;
    /**
     * FSChannelDimens item sizes are initialised here so that ajustView finds the still width and
     * height ready on the first getView.
     */
    public ChannelVideoRankAdapter(Context context, int imagewidthRatio, List<FSBaseEntity.Video> videos) {
        super(context,imagewidthRatio, videos);
        // 初始化Dimens类
        FSChannelDimens.getInstance().initItemSize(context);
        mPlayTotalNum = context.getResources().getString(R.string.channel_play); 
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoRankHolder userHolder;
        if (convertView == null) {
            userHolder = new VideoRankHolder();
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied; the holder is stored in the tag so later calls skip the findViewById
            // lookups.
            convertView = getLayoutInflater().inflate(R.layout.item_channel_video_rank, null);
            userHolder.itemTopLayout = (RelativeLayout) convertView.findViewById(R.id.channel_video_rank_top);
            userHolder.itemBottomLyaout = (RelativeLayout) convertView.findViewById(R.id.channel_video_rank_bottom);
            userHolder.videoImage = (ImageView) convertView.findViewById(R.id.channel_video_rank_top_image);
            userHolder.playTime = (TextView) convertView.findViewById(R.id.channel_video_rank_top_iamge_time);
            userHolder.videoTitle = (TextView) convertView.findViewById(R.id.channel_video_rank_bottom_title);
            userHolder.playNum = (TextView) convertView.findViewById(R.id.channel_video_rank_bottom_vv);
            convertView.setTag(userHolder);
        }
        else {
            userHolder = (VideoRankHolder) convertView.getTag();
        }

        // 设置数据
        setHolderData(userHolder, position);
        // 调整view大小
        ajustView(userHolder);
        return convertView;
    }

    /**
     * 设置数据
     */
    private void setHolderData(VideoRankHolder userHolder, int position) {
        // With no data the method returns early, so a recycled row keeps whatever it showed
        // before.
        if (getItems() == null || getItems().size() <= 0) {
            return;
        }

        FSBaseEntity.Video video = getItems().get(position);
        if (video != null) {
            // Rank is 1-based: position 0 gives a title of "1. " followed by the video name.
            int rankId = position + 1;
            setText(userHolder.playTime, video.getDuration(), "00:00");
            String vv = getVvString(video.getVv());
            // Because the label is always put in front, the "00" default shows only when both the
            // label and the play-count string are empty.
            setText(userHolder.playNum, mPlayTotalNum+vv, "00");
            setText(userHolder.videoTitle, rankId+". "+video.getName(),"");
            
            displayImage(video.getStill(), userHolder.videoImage);

        }

    }

    /**
     * 设置文本框的值，内容为空时使用默认值
     */
    private void setText(TextView tv, String sources, String defult) {
        if (TextUtils.isEmpty(sources)) {
            tv.setText(defult);
        }
        else {
            tv.setText(sources);
        }
    }

    /**
     * 调整view大小
     */
    private void ajustView(VideoRankHolder userHolder) {

        // A non-zero item width from the base class only decides whether to resize; the actual
        // size comes from the static still dimensions.
        if (getItemWidth() != 0) {
            userHolder.videoImage.getLayoutParams().width = FSChannelDimens.mStillItemWidth;
            userHolder.videoImage.getLayoutParams().height = FSChannelDimens.mStillItemHeight;
        }
        // Paddings and text sizes are reapplied on every bind while IS_ADJUST is set, so recycled
        // rows get the same values.
        if (FSChannelDimens.IS_ADJUST) {
            userHolder.itemBottomLyaout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                    FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                    FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
            userHolder.itemTopLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
                    FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);

            userHolder.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
            userHolder.playTime.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            userHolder.playNum.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            userHolder.playNum.setPadding(0, FSChannelDimens.ITEM_PADDING_SPACE2, 0, 0);
        }
    }

    @Override
    public void displayImage(String url, ImageView mImageView) {
        FSImageLoader.displayStill(url, mImageView);
    }


    /**
     * Holds the row's views so each row view runs findViewById only once.
     */
    static class VideoRankHolder {

        ImageView videoImage;
        TextView videoTitle;
        TextView playTime;
        TextView playNum;

        RelativeLayout itemTopLayout;
        RelativeLayout itemBottomLyaout;
    }

    /**
     * A fixed 16:9 ratio, whatever ratio was passed to the constructor.
     */
    @Override
    public int getImageWidthRatio() {
        return 16;
    }

    @Override
    public int getImageHeightRatio() {
        return 9;
    }
}
