/*
 * Grid adapter for a channel ranking list. Each cell shows the item's rank number before its name
 * and a play-count line built from the play hint string and the item's vv value. It uses the same
 * item layout and GridHolder pattern as the full-list adapter but hides score and description in
 * every bound cell. Artwork follows the inherited mTemplate, either 16:9 still or 5:7 poster, and
 * the still URL is used only after getImageWidthRatio has set mIsStill.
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
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.widget.FSImageLoader;

import java.util.List;

/**
 * 频道内容页排行榜adapter
 */
public class ChannelMediaRankAdapter extends ChannelBaseAdapter<FSBaseEntity.Media> {
    private static final String TAG = "ChannelMediaRankAdapter";
    /**
     * Loaded once from resources in the constructor and placed before every play-count line.
     */
    private String mPlayhint;
    /**
     * Set to true only in getImageWidthRatio and never reset; getView reads it to pick the still
     * or poster URL.
     */
    private boolean mIsStill = false;

    public ChannelMediaRankAdapter(Context context, List<FSBaseEntity.Media> items, int columns, String template) {
        super(context, columns, items, template);
        mPlayhint = context.getResources().getString(R.string.channel_play);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            GridHolder itemHolder;
            // A new cell inflates the shared layout and caches its children; a recycled cell takes
            // the holder from its tag.
            if (convertView == null) {
                itemHolder = new GridHolder();
                convertView = this.getLayoutInflater().inflate(R.layout.item_channel_media_all, null);
                itemHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.display_all_image_layout);
                itemHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.display_all_title_layout);
                itemHolder.videoImage = (ImageView) convertView.findViewById(R.id.display_all_imageview);
                itemHolder.videoTitle = (TextView) convertView.findViewById(R.id.display_all_name);
                itemHolder.videoScore = (TextView) convertView.findViewById(R.id.display_all_grade);
                itemHolder.videoUpdata = (TextView) convertView.findViewById(R.id.display_all_type);
                itemHolder.videoDescription = (TextView) convertView.findViewById(R.id.display_all_description);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (GridHolder) convertView.getTag();
            }

            // A zero width leaves the XML image size; otherwise the computed width and height are
            // applied.
            if (getItemWidth() != 0) {
                itemHolder.videoImage.getLayoutParams().width = getItemWidth();
                itemHolder.videoImage.getLayoutParams().height = getItemHeight();
            }

            // Unlike the full-list adapter, the description keeps its XML padding here, since it
            // is hidden anyway.
            if (FSChannelDimens.IS_ADJUST) {
                itemHolder.titleLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
                itemHolder.imageLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
                itemHolder.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
                itemHolder.videoScore.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
                itemHolder.videoUpdata.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
                itemHolder.videoDescription.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            }

            // A null or empty list binds nothing; an out-of-range position throws and is caught
            // below.
            if (getItems() != null && getItems().size() > 0) {
                // Score and description are hidden in every ranked cell, whatever the item holds.
                itemHolder.videoScore.setVisibility(View.GONE);
                itemHolder.videoDescription.setVisibility(View.GONE);
                final FSBaseEntity.Media media = getItems().get(position);
                String title = media.getName();
                // The view count, not an update note, fills the update view.
                long updata = media.getVv();
                String imageUrl;
                //根据模版比例取海报
                if (this.mIsStill) {
                    imageUrl = media.getStill();
                } else {
                    imageUrl = media.getPoster();
                }
                //判断标题是否为空。为空则返回序号
                String title_name = TextUtils.isEmpty(title) ? String.valueOf(position + 1) : (position + 1) + "." + title;
                //设置标题
                itemHolder.videoTitle.setText(title_name);
                // The rank is position + 1: position 0 with name "A" shows "1.A", and an empty
                // name shows just "1". The play line joins the hint with getVvString's text for
                // the vv count.
                itemHolder.videoUpdata.setText(mPlayhint + getVvString(updata));

                //海报
                displayImage(imageUrl, itemHolder.videoImage);
            }
        } catch (Exception e) {
            // Any binding failure is logged, and the view is returned as far as it was filled.
            FSLogcat.e(TAG, "getView:erro==>" + e.getMessage());
        }
        return convertView;
    }

    /**
     * 根据模板获取图片
     *
     * @param still
     * @param imageView
     */
    @Override
    public void displayImage(String still, ImageView imageView) {
        // The loader is chosen from mTemplate directly, not from mIsStill.
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
            FSImageLoader.displayStill(still, imageView);
        } else {
            FSImageLoader.displayPoster(still, imageView);
        }
    }

    /**
     * 根据模版类型设置图片的宽高
     */
    @Override
    public int getImageWidthRatio() {
        // The still template gives a 16:9 image and switches mIsStill on; any other template,
        // including null, gives 5:7.
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
            this.mIsStill = true;
            return 16;
        } else {
            return 5;
        }
    }

    @Override
    public int getImageHeightRatio() {
        // Height side of the same ratios: 9 for still, 7 otherwise.
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
            return 9;
        } else {
            return 7;
        }
    }
}
