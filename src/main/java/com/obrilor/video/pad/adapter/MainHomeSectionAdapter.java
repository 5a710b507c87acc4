/*
 * Builds and recycles item views for home and channel sections in two layouts: a six-column
 * portrait poster and a four-column landscape still. One shared instance is created by the first
 * getInstance or init call. That call computes the image sizes once, from the screen width and
 * spacing, and later calls reuse them whatever their arguments, until onDestory drops the
 * instance. getView maps the template string to an id and picks a builder. The builder inflates a
 * new view or reuses the ContentHolder in a recycled view's tag, applies optional FSChannelDimens
 * overrides, then fills the image, topic mark and text fields, hiding the empty ones.
 */
package com.obrilor.video.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.widget.FSImageLoader;
import com.obrilor.video.util.FSScreen;

import java.util.HashMap;

public class MainHomeSectionAdapter {

    /**
     * Values for the type argument of getInstance and init. MAIN uses the full screen width and
     * CHANNEL uses eleven twelfths of it; any other value also gets the full width, because
     * initItemSize starts from SCREEN_WIDTH.
     */
    public static final int MAIN = 0;

    public static final int CHANNEL = 1;

    /**
     * Template names as they arrive in content. isValidTemplate accepts only these two exact
     * strings, and getTemplateColumn gives 6 for poster, 4 for still and 0 for anything else,
     * including null or empty.
     */
    public static final String TEMPLATE_POSTER = "poster";
    public static final String TEMPLATE_STILL = "still";

    /**
     * Ids that getView switches on, still being 0 and poster 1. They must stay distinct
     * compile-time constants to serve as case labels.
     */
    private final int TEMPLATE_STILL_ID = 0;
    private final int TEMPLATE_POSTER_ID = TEMPLATE_STILL_ID + 1;

    /**
     * The single shared instance, set by getInstance and cleared by onDestory.
     */
    private static MainHomeSectionAdapter mTemplate = null;

    /**
     * Maps each template name to its id; registerTemplate fills it in the constructor.
     */
    private HashMap<String, Integer> mTemplates = new HashMap<String, Integer>();

    private LayoutInflater mInflater = null;

    /**
     * Image sizes in pixels, computed by initItemSize: the 6 pair for posters and the 4 pair for
     * stills.
     */
    private int m6RowItemWidth = 0;
    private int m6RowItemHeight = 0;
    private int m4RowItemWidth = 0;
    private int m4RowItemHeight = 0;

    /**
     * Defaults only: initItemSize always replaces spacing, and replaces textHeight only when
     * IS_ADJUST is set.
     */
    private float spacing = 14;

    private int textHeight = 72;

    /**
     * Reached only through getInstance. The inflater and the template map must be ready before any
     * getView call.
     */
    private MainHomeSectionAdapter(Context context, int type) {

        mInflater = LayoutInflater.from(context);

        registerTemplate();

        initItemSize(context, type);
    }

    /**
     * Creates the shared instance if none exists, with position used as the MAIN/CHANNEL type; it
     * does nothing once an instance is present.
     */
    public static void init(Context context, int position) {
        getInstance(context, position);
    }

    public static boolean isValidTemplate(String template) {
        if (!TextUtils.isEmpty(template)) {
            return (template.equals(TEMPLATE_POSTER) || template.equals(TEMPLATE_STILL));
        }
        return false;
    }

    public static int getTemplateColumn(String template) {
        if (!TextUtils.isEmpty(template)) {
            if (template.equals(TEMPLATE_POSTER)) {
                return 6;
            } else if (template.equals(TEMPLATE_STILL)) {
                return 4;
            }
        }

        return 0;
    }

    /**
     * Empties the map and drops the inflater and the shared reference, so the next getInstance
     * builds a fresh instance with freshly computed sizes. This object must not be used
     * afterwards, since getView needs the map and the inflater.
     */
    public void onDestory() {
        if (mTemplates != null) {
            if (!mTemplates.isEmpty()) {
                mTemplates.clear();
            }
        }
        mTemplates = null;
        mInflater = null;
        mTemplate = null;
    }

    /**
     * context and seqNo matter only on the first call, or on the first call after onDestory;
     * otherwise the existing instance and its sizes are returned unchanged.
     */
    public static MainHomeSectionAdapter getInstance(Context context,
                                                     int seqNo) {
        if (mTemplate == null) {
            mTemplate = new MainHomeSectionAdapter(context, seqNo);
        }
        return mTemplate;
    }

    /**
     * 重新注册模板id to resource
     */
    private void registerTemplate() {

        // Clearing first means repeated registration still leaves exactly the two entries.
        mTemplates.clear();

        mTemplates.put(TEMPLATE_STILL, TEMPLATE_STILL_ID);
        mTemplates.put(TEMPLATE_POSTER, TEMPLATE_POSTER_ID);
    }

    private void initItemSize(Context context, int type) {

        int w = FSChannelDimens.SCREEN_WIDTH;

        // With IS_ADJUST, the spacing and text height come from FSChannelDimens; otherwise the
        // spacing is read from a dimension resource, already in pixels.
        if (FSChannelDimens.IS_ADJUST) {
            spacing = FSChannelDimens.LONG_VIDEO_DISPLAY_SPACE;
            textHeight = FSScreen.dip2px(context, FSChannelDimens.DESC_TEXT_HEIGHT);
        } else {
            spacing = context.getResources().getDimension(R.dimen.channel_long_video_display_space);
        }

        if (type == MAIN) {
            w = FSChannelDimens.SCREEN_WIDTH;
        } else if (type == CHANNEL) {
            w = FSChannelDimens.SCREEN_WIDTH * 11 / 12;
        }

        // Row widths allow one gap on each side and one between items: six items need seven gaps,
        // four need five. Example with w 1920 and spacing 14: (1920-98)/6 gives 303 wide and
        // 303*7/5 gives 424 high, while (1920-70)/4 gives 462 wide and 462*9/16 gives 259 high,
        // all truncated.
        m6RowItemWidth = (int) ((w - spacing * 7f) / 6f);
        m6RowItemHeight = m6RowItemWidth * 7 / 5;

        m4RowItemWidth = (int) ((w - spacing * 5f) / 4f);
        m4RowItemHeight = m4RowItemWidth * 9 / 16;

    }

    /**
     * A null or unknown template leaves templateID at -1, so the default branch renders it as a
     * still.
     */
    public View getView(View convertView, FSBaseEntity.Content content, String template) {

        View layoutView = null;
        int templateID = -1;

        // The containsKey check avoids unboxing a missing entry.
        if (mTemplates.containsKey(template)) {
            templateID = mTemplates.get(template);
        }

        switch (templateID) {
            case TEMPLATE_STILL_ID:
                layoutView = getTemplateStill(convertView, content);
                break;
            case TEMPLATE_POSTER_ID:
                layoutView = getTemplatePoster(convertView, content);
                break;
            default:
                layoutView = getTemplateStill(convertView, content);
                break;
        }

        return layoutView;
    }

    /**
     * A non-null convertView must have come from this same builder, because the child views are
     * taken from the holder in its tag.
     */
    private View getTemplatePoster(View convertView, FSBaseEntity.Content content) {

        ContentHolder holder = null;

        if (convertView != null) {
            holder = (ContentHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.view_template_content_poster, null, false);
            holder = new ContentHolder();

            holder.rootView = convertView.findViewById(R.id.poster);

            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.poster_btm);

            holder.icon = (ImageView) convertView.findViewById(R.id.poster_icon);
            holder.specialMark = convertView.findViewById(R.id.poster_special_mark);

            holder.update = (TextView) convertView.findViewById(R.id.poster_update);
            holder.title = (TextView) convertView.findViewById(R.id.poster_btm_title);
            holder.btmDesc = (TextView) convertView.findViewById(R.id.poster_btm_desc);

            convertView.setTag(holder);
        }

        // The overrides are reapplied on every bind, recycled views included.
        if (FSChannelDimens.IS_ADJUST) {
            holder.rootView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                    0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
            holder.titleLayout.setPadding(0, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, 0,
                    FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);

            holder.title.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
            holder.update.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(0, FSChannelDimens.LINE_SPACING, 0, 0);
            holder.btmDesc.setLayoutParams(layoutParams);
            holder.btmDesc.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
        }

        // false selects the poster size pair and the poster image loader.
        refreshIcon(holder.icon, false, content.getPoster());
        refreshSpecialmark(holder.specialMark, content.getTemplate());

        resetUpdate(holder.update, content.getUpdate());
        resetTitle(holder.title, content.getName());
        resetBtmDesc(holder.btmDesc, content.getAword());

        return convertView;
    }

    /**
     * Same reuse rule as the poster builder, but this holder also fills duration.
     */
    private View getTemplateStill(View convertView, FSBaseEntity.Content content) {

        ContentHolder holder = null;

        if (convertView != null) {
            holder = (ContentHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.view_template_content_still, null, false);
            holder = new ContentHolder();

            holder.rootView = convertView.findViewById(R.id.still);

            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.still_btm);

            holder.icon = (ImageView) convertView.findViewById(R.id.still_icon);
            holder.specialMark = convertView.findViewById(R.id.still_special_mark);
            holder.update = (TextView) convertView.findViewById(R.id.still_update);
            holder.duration = (TextView) convertView.findViewById(R.id.still_duration);

            holder.title = (TextView) convertView.findViewById(R.id.still_title);
            holder.btmDesc = (TextView) convertView.findViewById(R.id.still_desc);

            convertView.setTag(holder);

        }

        if (FSChannelDimens.IS_ADJUST) {
            holder.rootView.setPadding(FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE,
                    0, FSChannelDimens.LONG_VIDEO_DISPLAY_PADDING_SPACE, 0);
            holder.titleLayout.setPadding(0, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, 0,
                    FSChannelDimens.ITEM_TEXT_LAYOU_BOTTOM_SPACE);

            holder.update.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            holder.title.setTextSize(FSChannelDimens.TEXT_SIZE_NORMAL);
            holder.btmDesc.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);
            holder.duration.setTextSize(FSChannelDimens.TEXT_SIZE_SMALL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(0, FSChannelDimens.LINE_SPACING, 0, 0);
            holder.title.setLayoutParams(layoutParams);
            holder.btmDesc.setLayoutParams(layoutParams);

        }

        // true selects the four-column still size and the still image loader.
        refreshIcon(holder.icon, true, content.getStill());
        refreshSpecialmark(holder.specialMark, content.getTemplate());

        resetUpdate(holder.update, content.getUpdate());
        resetDuration(holder.duration, content.getDuration());

        String title = content.getName();

        // A recycled view keeps its earlier settings, so each branch sets the title's line mode
        // and padding itself. With a description, the title is one line with no top padding and
        // resetBtmDesc shows the description. Without one, the title may use two lines with top
        // padding and the description is GONE.
        if (!TextUtils.isEmpty(content.getAword())) {
            holder.title.setSingleLine();
            holder.title.setPadding(0, 0, 0, 0);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.btmDesc.setEllipsize(TextUtils.TruncateAt.END);

            resetTitle(holder.title, title);
            resetBtmDesc(holder.btmDesc, content.getAword());
        } else {
            holder.title.setSingleLine(false);
            holder.title.setLines(2);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.btmDesc.setVisibility(View.GONE);
            holder.title.setPadding(0, FSChannelDimens.LINE_SPACING, 0, 0);
            resetTitle(holder.title, title);
        }

        return convertView;
    }

    /**
     * Writes the computed size into the image's existing layout params before starting the load.
     */
    private void refreshIcon(ImageView imageView, boolean is4Row, String url) {

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        if (is4Row) {
            layoutParams.width = m4RowItemWidth;
            layoutParams.height = m4RowItemHeight;

            FSImageLoader.displayStill(url, imageView);
        } else {
            layoutParams.width = m6RowItemWidth;
            layoutParams.height = m6RowItemHeight;

            FSImageLoader.displayPoster(url, imageView);
        }

    }

    private void refreshSpecialmark(View mark, String template) {

        int visibility = View.GONE;

        if (isSpecial(template)) {
            visibility = View.VISIBLE;
        }

        mark.setVisibility(visibility);
    }

    /**
     * Any template name ending in "topic" shows the mark; null or empty hides it.
     */
    private boolean isSpecial(String template) {

        if (TextUtils.isEmpty(template)) {
            return false;
        }

        return template.endsWith("topic");
    }

    /**
     * Shown only when the duration is non-empty and is not exactly "0".
     */
    private void resetDuration(TextView durationView, String duration) {
        if (!TextUtils.isEmpty(duration) && !TextUtils.equals(duration, "0")) {
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(duration);
        } else {
            durationView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty title becomes INVISIBLE, not GONE, so it still takes up its space; resetBtmDesc
     * does the same, while resetText removes empty text entirely.
     */
    private void resetTitle(TextView titleView, CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    private void resetUpdate(TextView updateView, String update) {
        resetText(updateView, update);
    }

    private void resetText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private void resetBtmDesc(TextView btmDescView, String btmDesc) {
        if (TextUtils.isEmpty(btmDesc)) {
            btmDescView.setVisibility(View.INVISIBLE);
        } else {
            btmDescView.setVisibility(View.VISIBLE);
            btmDescView.setText(btmDesc);
        }
    }

    /**
     * Stored as the item view's tag; duration is filled only by the still layout.
     */
    private static class ContentHolder {
        public View rootView;
        public ImageView icon;
        public TextView duration;
        public View specialMark;

        public TextView update;
        public TextView title;

        public TextView btmDesc;

        public LinearLayout titleLayout;

        ContentHolder() {
        }
    }

}
