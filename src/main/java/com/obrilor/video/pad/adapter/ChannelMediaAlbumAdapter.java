/*
 * Builds and refills a single item view for one album entry in a channel section, outside any list
 * adapter. getView inflates the layout once or reuses a recycled view's ViewHolder tag, then fills
 * the data, applies FSChannelDimens sizes and sets the name's line count, in that order. The
 * section template chooses poster or still artwork and its size, while each content's own template
 * decides whether the special mark shows. One shared instance comes from getInstance, and its
 * constructor also calls initItemSize on FSChannelDimens.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;

/**
 * 频道列表配置栏目内容adapter
 */
public class ChannelMediaAlbumAdapter {

    /**
     * Created from the constructor's context and used to inflate every new item view.
     */
    private LayoutInflater mLayoutInflater;

    private static ChannelMediaAlbumAdapter mInstance;

    /**
     * Lazily creates one shared instance; only the first caller's context is used, and later
     * contexts are ignored once the instance exists.
     */
    public static ChannelMediaAlbumAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ChannelMediaAlbumAdapter(context);
        }
        return mInstance;
    }

    public ChannelMediaAlbumAdapter(Context ctx) {
        FSLogcat.d("album_debug", "ChannelMediaAlbumAdapter(Context ctx)");
        mLayoutInflater = LayoutInflater.from(ctx);
        // Runs once per construction, ahead of any getView call that reads FSChannelDimens sizes.
        FSChannelDimens.getInstance().initItemSize(ctx);
    }

    /**
     * Returns a filled view for one content item. A non-null convertView must come from this
     * method, since its tag is cast to ViewHolder. A null content leaves a reused view's data as
     * it was, but dimensions are still applied.
     */
    public View getView(View convertView, FSBaseEntity.Content content, String template) {
        ViewHolder mViewHolder;
        View view = null;
        if (convertView != null) {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        } else {
            // With a null root, the layout attributes on the item layout's root are not applied at
            // inflation.
            view = mLayoutInflater.inflate(R.layout.item_channel_album_section_view2, null, false);
            mViewHolder = new ViewHolder();
        mViewHolder.imageView = (ImageView) view.findViewById(R.id.channle_album_section_poster);
            mViewHolder.specialMark = (ImageView) view.findViewById(R.id.channle_album_section_poster_special_mark);//专题标志
        mViewHolder.updateText = (TextView) view.findViewById(R.id.channle_album_section_poster_update);
        mViewHolder.mediaNameText = (TextView) view.findViewById(R.id.channle_album_section_media_name);
        mViewHolder.mediaScore = (TextView) view.findViewById(R.id.channle_album_section_score);
        mViewHolder.descriptionText = (TextView) view.findViewById(R.id.channle_album_section_description);
            // The holder is stored on the view so a recycled view skips the findViewById lookups.
            view.setTag(mViewHolder);
        }
        // Data is set before the name's line count, which depends on whether the description is
        // present.
        setViewData(content, template, mViewHolder);
        setViewDimens(view, template, mViewHolder);
        setMediaNameLineNum(content, mViewHolder);
        return view;
    }

    private void setViewDimens(View view, String template, ViewHolder mViewHolder) {
        // Margins, paddings and text sizes are overridden only when the global adjust flag is set;
        // otherwise the XML values stay.
        if (FSChannelDimens.IS_ADJUST) {
            RelativeLayout.LayoutParams mPramas = (RelativeLayout.LayoutParams) mViewHolder.imageView.getLayoutParams();
            mPramas.setMargins(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
            mViewHolder.imageView.setLayoutParams(mPramas);
            mViewHolder.mediaNameText.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
            mViewHolder.mediaNameText.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, 0, FSChannelDimens.ITEM_PADDING_SPACE2);
            mViewHolder.mediaScore.setPadding(0, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, FSChannelDimens.ITEM_PADDING_SPACE2);
            mViewHolder.updateText.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            mViewHolder.descriptionText.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            mViewHolder.descriptionText.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);
        }
    }

    /**
     * A null content writes nothing, so a reused view keeps the previous item's text and image.
     */
    private void setViewData(FSBaseEntity.Content content, String template, ViewHolder mViewHolder) {
        if (content != null) {
            setImageView(content, template, mViewHolder);
            // The mark follows the content's own template, not the section template passed in.
            refreshSpecialmark(mViewHolder.specialMark,content.getTemplate());
            setTextView(content.getUpdate(), mViewHolder.updateText);
            setTextView(content.getName(), mViewHolder.mediaNameText);
            setTextView(content.getAword(), mViewHolder.descriptionText);
        }
    }

    /**
     * 设置影片名称的行数
     * @param content
     * @param mViewHolder
     */
    private void setMediaNameLineNum(FSBaseEntity.Content content, ViewHolder mViewHolder) {
        //加入一个结束符号
        if (content == null) {
            return;
        }
        // An empty description is hidden by setTextView, so the name may use two lines; when a
        // description is present, the name is held to one line.
        if (TextUtils.isEmpty(content.getAword())) {
            mViewHolder.mediaNameText.setSingleLine(false);
            mViewHolder.mediaNameText.setLines(2);
        } else {
            mViewHolder.mediaNameText.setSingleLine();
        }
        // In either case, text that overflows its lines ends with an ellipsis.
        mViewHolder.mediaNameText.setEllipsize(TextUtils.TruncateAt.END);

    }

    /**
     * 设置影片海报
     * @param content
     * @param template 模版名字
     * @param mViewHolder
     */
    private void setImageView(FSBaseEntity.Content content, String template, ViewHolder mViewHolder) {
        // A template of "poster" sizes the image to poster dimensions and loads the poster URL,
        // and "still" does the same with still values. Any other value, including null, maps to
        // NONE and leaves the size and the previously shown image unchanged.
        RelativeLayout.LayoutParams mPramas = (RelativeLayout.LayoutParams) mViewHolder.imageView.getLayoutParams();
        // Enum constants are singletons, so == compares them exactly.
        if (Template.TEMPLATE_POST == Template.getTemplateName(template)) {
            mPramas.width = FSChannelDimens.mPosterItemWidth;
            mPramas.height = FSChannelDimens.mPosterItemHeight;
            String urlPath = content.getPoster();
            FSImageLoader.displayPoster(urlPath, mViewHolder.imageView);
        } else if ( Template.TEMPLATE_STILL == Template.getTemplateName(template)) {
            mPramas.width = FSChannelDimens.mStillItemWidth;
            mPramas.height = FSChannelDimens.mStillItemHeight;
            String urlPath = content.getStill();
            FSImageLoader.displayStill(urlPath, mViewHolder.imageView);
        }
    }

    /**
     * 刷新专题标志
     */
    private void refreshSpecialmark(View image, String template) {
        image.setVisibility(isSpecial(template) ? View.VISIBLE : View.GONE);
    }

    private boolean isSpecial(String template){
        // A null or empty template is never special; otherwise the suffix decides. For example, a
        // template ending in "topic" shows the mark, while "poster" hides it.
        return TextUtils.isEmpty(template) ? false : (template.endsWith("topic"));
    }

    /**
     * Hides the view for null or empty text so it takes no layout space; otherwise shows it again,
     * which matters when a reused view was hidden for an earlier item.
     */
    private void setTextView(String textContent, TextView textView) {
        if (TextUtils.isEmpty(textContent)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textContent);
        }
    }

    private enum Template {
        TEMPLATE_STILL("still"), TEMPLATE_POST("poster"), NONE("");

        private String templateName;

        Template(String templateName) {
            this.templateName = templateName;
        }

        /**
         * TextUtils.equals treats null as equal only to null, so a null name matches no constant
         * and falls through to NONE, while an empty string matches NONE inside the loop.
         */
        public static Template getTemplateName(String templateName) {
            for (Template singleTemplate : Template.values()) {
                if (TextUtils.equals(templateName, singleTemplate.templateName)) {
                    return singleTemplate;
                }
            }
            return Template.NONE;
        }

    }

    /**
     * Caches the child views of one inflated item so rebinding avoids repeated lookups.
     */
    private static class ViewHolder {
        private ImageView imageView;
        private ImageView specialMark;
        private TextView updateText;
        private TextView mediaNameText;
        private TextView mediaScore;
        private TextView descriptionText;
    }
}
