/*
 * Grid adapter that shows a channel's full media list, one cell per Media item from the inherited
 * item list. getView reuses a GridHolder through the view tag, sizes the image from getItemWidth
 * and getItemHeight, applies FSChannelDimens overrides, then fills name, update, score and
 * description and loads the artwork. The template string picks 16:9 still artwork or 5:7 posters.
 * mIsStill, which chooses the still URL, is set only inside getImageWidthRatio, so that method
 * must run before getView for a still template to bind still URLs.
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
 * 频道所有视频adapter
 */
public class ChannelMediaAllAdapter extends ChannelBaseAdapter<FSBaseEntity.Media> {
    private static final String TAG = "ChannelMediaAllAdapter";
    private String mTemplate;
    /**
     * Kept for getItemWidth, where zero makes the width fall back to the inherited value.
     */
    private int mColumns = 0;
    /**
     * Set to true only in getImageWidthRatio and never reset; getView reads it to choose the still
     * or poster URL.
     */
    private boolean mIsStill = false;//判断模版是几比几

    public ChannelMediaAllAdapter(Context context, List<FSBaseEntity.Media> items, int columns, String template) {
        super(context, columns, items, template);
        mColumns = columns;
        this.mTemplate = template;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            GridHolder itemHolder;
            // A new cell inflates the layout and caches its children; a recycled cell takes the
            // holder from its tag.
            if (convertView == null) {
                itemHolder = new GridHolder();
                convertView = this.getLayoutInflater().inflate(R.layout.item_channel_media_all, null);
                itemHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.display_all_image_layout);
                itemHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.display_all_title_layout);
                itemHolder.videoImage = (ImageView) convertView.findViewById(R.id.display_all_imageview);
                itemHolder.videoTitle = (TextView) convertView.findViewById(R.id.display_all_name);
                itemHolder.videoUpdata = (TextView) convertView.findViewById(R.id.display_all_type);
                itemHolder.videoScore = (TextView) convertView.findViewById(R.id.display_all_grade);
                itemHolder.videoDescription = (TextView) convertView.findViewById(R.id.display_all_description);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (GridHolder) convertView.getTag();
            }

            // A zero width leaves the XML size in place; otherwise the image gets the computed
            // width and height.
            if (getItemWidth() != 0) {
                itemHolder.videoImage.getLayoutParams().width = getItemWidth();
                itemHolder.videoImage.getLayoutParams().height = getItemHeight();
            }

            if (FSChannelDimens.IS_ADJUST) {
                itemHolder.titleLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
                itemHolder.imageLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
                itemHolder.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
                itemHolder.videoScore.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
                itemHolder.videoUpdata.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
                itemHolder.videoDescription.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
                itemHolder.videoDescription.setPadding(0, FSChannelDimens.ITEM_PADDING_SPACE2, 0, 0);
            }

            // With a null or empty list nothing is bound. A position past the end throws and is
            // caught below.
            if (getItems() != null && getItems().size() > 0) {
                itemHolder.videoDescription.setVisibility(View.VISIBLE);
                final FSBaseEntity.Media media = getItems().get(position);
                String title = media.getName(), updata = media.getUpdate(), imageUrl;
                //根据模版比例取海报
                if (this.mIsStill) {
                    imageUrl = media.getStill();
                } else {
                    imageUrl = media.getPoster();
                }
                String score = media.getScore();
                String description = media.getAword();
                // An empty description becomes an empty string, but the view stays visible, so the
                // cell keeps its description row.
                itemHolder.videoDescription.setText(TextUtils.isEmpty(description) ? "" : description);
                itemHolder.videoTitle.setText(title);
                // Update and score are hidden when empty and shown again otherwise, so recycled
                // cells never keep a stale visibility.
                if (TextUtils.isEmpty(updata)) {
                    itemHolder.videoUpdata.setVisibility(View.GONE);
                } else {
                    itemHolder.videoUpdata.setVisibility(View.VISIBLE);
                    itemHolder.videoUpdata.setText(updata);
                }
                if (TextUtils.isEmpty(score)) {
                    itemHolder.videoScore.setVisibility(View.GONE);
                } else {
                    itemHolder.videoScore.setVisibility(View.VISIBLE);
                    itemHolder.videoScore.setText(score);
                }
                //海报
                displayImage(imageUrl, itemHolder.videoImage);
            }

        } catch (Exception e) {
            // Any failure while binding is logged, and the view is returned as far as it was
            // filled.
            FSLogcat.e(TAG, "getView:erro==>" + e.getMessage());
        }
        return convertView;
    }

    /**
     * 根据模版类型设置图片的宽高
     */
    @Override
    public int getImageWidthRatio() {
        // The still template gives a 16:9 image; anything else, including null, gives 5:7. This
        // call also switches mIsStill on for later getView calls.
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

    /**
     * 根据模板获取图片
     *
     * @param still
     * @param imageView
     */
    @Override
    public void displayImage(String still, ImageView imageView) {
        // The loader is chosen from the template itself, not from mIsStill.
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
            FSImageLoader.displayStill(still, imageView);
        } else {
            FSImageLoader.displayPoster(still, imageView);
        }
    }

    /**
     * 项目宽度
     */
    @Override
    public int getItemWidth() {
        // The custom width applies only to "aggregate_channel" with a non-zero column count. The
        // template may be null, which falls back to the default width.
        if (mColumns == 0 || !"aggregate_channel".equals(mTemplate)) return super.getItemWidth();
        // Spreads the aggregate content width over the columns after removing one spacing per gap
        // plus both edges. For example, width 1000, spacing 10 and 4 columns give (1000 - 10 * 5)
        // / 4, which is 237 once the fraction is dropped.
        return (int) ((FSChannelDimens.AGG_CHANNEL_CONTENT_WIDTH - getmSpace() * (mColumns + 1)) / mColumns);
    }
}
