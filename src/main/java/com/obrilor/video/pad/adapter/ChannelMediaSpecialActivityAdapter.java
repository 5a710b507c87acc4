/*
 * Binds one media item per cell for a channel activity page, showing a poster or still, name,
 * update text, score and description. getView inflates the cell on first use, keeps its views in a
 * GridHolder tag and rebinds them on reuse at the same list position. The template sets the image
 * ratio (16:9 for CSTILL, 5:7 otherwise) and the image loader. The mIsStill flag, set in
 * getImageWidthRatio, decides whether the still or the poster URL is read.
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

public class ChannelMediaSpecialActivityAdapter extends ChannelActivityBaseAdapter<FSBaseEntity.Media> {

    private static final String TAG = "ChannelSpecialVtopicActivityAdapter";

    /**
     * True only after getImageWidthRatio has run under the CSTILL template, and never reset. Until
     * then getView reads the poster URL.
     */
    private boolean mIsStill;

    /**
     * The cell count goes only to the base class; this adapter keeps no copy.
     */
    public ChannelMediaSpecialActivityAdapter(Context mContext, List<FSBaseEntity.Media> mList, int num, String template) {
        super(mContext, num, mList, template);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            GridHolder holder = null;
            if (convertView == null) {
                holder = new GridHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_channel_special, null);

                holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.special_image_layout);
                holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.special_title_layout);
                holder.videoImage = (ImageView) convertView.findViewById(R.id.special_imageview);
                holder.videoTitle = (TextView) convertView.findViewById(R.id.special_name);
                holder.videoScore = (TextView) convertView.findViewById(R.id.special_grade);
                holder.videoUpdata = (TextView) convertView.findViewById(R.id.special_type);
                holder.videoDescription = (TextView) convertView.findViewById(R.id.special_description);
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }
            // A zero item width from the base class leaves the layout's own image size.
            if (getItemWidth() != 0) {
                holder.videoImage.getLayoutParams().width = getItemWidth();
                holder.videoImage.getLayoutParams().height = getItemHeight();
            }
            // With IS_ADJUST set, the shared FSChannelDimens paddings and text sizes replace the
            // layout's values on every bind, not only on inflation.
            if (FSChannelDimens.IS_ADJUST) {
                holder.titleLayout.setPadding(
                        FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                        FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE,
                        FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                        FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);

                holder.imageLayout.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0,
                        FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
                holder.videoTitle.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
                holder.videoScore.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
                holder.videoDescription.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
                holder.videoDescription.setPadding(0,FSChannelDimens.ITEM_PADDING_SPACE2, 0, 0);
            }
            // The list position is used directly as the item index. With a null or empty list
            // nothing is rebound.
            if (getItems() != null && getItems().size() > 0) {
                FSBaseEntity.Media data = getItems().get(position);
                String name = data.getName();
                String updata = data.getUpdate();
                String desc = data.getAword();
                String imgUrl;
                if (mIsStill) {
                    imgUrl = data.getStill();
                } else {
                    imgUrl = data.getPoster();
                }
                String score = data.getScore();

                // An empty update or score is hidden with GONE, while a missing name or
                // description keeps its view with an empty string.
                if (TextUtils.isEmpty(updata)) {
                    holder.videoUpdata.setVisibility(View.GONE);
                } else {
                    holder.videoUpdata.setVisibility(View.VISIBLE);
                    holder.videoUpdata.setText(updata);
                }
                if (TextUtils.isEmpty(score)) {
                    holder.videoScore.setVisibility(View.GONE);
                } else {
                    holder.videoScore.setVisibility(View.VISIBLE);
                    holder.videoScore.setText(score);
                }
                holder.videoTitle.setText(TextUtils.isEmpty(name) ? "" : name);
                holder.videoDescription.setText(TextUtils.isEmpty(desc) ? "" : desc);
                displayImage(imgUrl, holder.videoImage);

            }
        } catch (Exception e) {
            // The cell is still returned, bound only up to the failing step.
            FSLogcat.e(TAG, "getView:erro==>" + e.getMessage());
        }
        return convertView;
    }

    /**
     * Chooses the still or poster loader from the template on each call, apart from mIsStill.
     */
    @Override
    public void displayImage(String path, ImageView imageView) {
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
            FSImageLoader.displayStill(path, imageView);
        } else {
            FSImageLoader.displayPoster(path, imageView);
        }
    }

    @Override
    public int getImageWidthRatio() {
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
            mIsStill = true;
            return 16;
        } else {
            return 5;
        }
    }

    @Override
    public int getImageHeightRatio() {
        if (mTemplate != null && mTemplate.equals(FSOpen.OpenChannel.Template.CSTILL.name)) {
            return 9;
        } else {
            return 7;
        }
    }

}
