/*
 * Builds a vertical stack of single-choice filter rows, one horizontally scrolling RadioGroup per
 * filter code, with optional divider views between rows and after the last. Callers chain the
 * setters to configure style and data, then call create; buildFSFilterView applies a fixed style
 * and calls create itself. Style set after create only takes effect at the next create. Each row's
 * RadioGroup records the user's choice under its filter code in one shared map and hands that map
 * to FSOnFilteredChangListener. The flags isFirstChecked and mIgnoreSelected keep initial and
 * programmatic checks from being reported.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSChannelDimens;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FSFilterView extends LinearLayout {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Resources mResources;

    /**
     * Maps filter code to selected option id. The same instance goes to every OnFilteredChanged
     * call. It holds only codes set by the change callback or by setSelectFilterButton, not the
     * initial selections made during create.
     */
    private HashMap<String, String> mSelectedFilterIds = new HashMap<String, String>();
    private List<FSBaseEntity.Filter> mFilters;
    private FSOnFilteredChangListener mFSOnFilteredChangListener;

    /**
     * Button padding from setRadioButtonPadding is applied only when this is true; otherwise the
     * inflated layout's padding stays.
     */
    private boolean isSetRadioButtonPadding = false;

    // 是否显示分割线
    private boolean showDivider = false;
    // 分割线的高度
    private int dividerHeight = 1;
    // 分割线的颜色
    private int dividerColor = 0;
    // 分割线的颜色资源ID(包含背景图)
    private int dividerResId = 0;
    // 最后一个分割线背景图
    private int lastDividerResId = 0;
    // 替代Filter获取按键
    private int retrievalRadioButtonResId = 0;
    // 替代水平滚动视图布局
    private int mHorizontalScrollViewResId = 0;
    // 控制OnFilteredChanged事件的build是否为第一次
    private boolean isFirstChecked = true;

    /**
     * Color state list resource for button text; 0 keeps the inflated layout's text color.
     */
    private int mTextColorSelector = 0;

    /**
     * Maps filter code to its RadioGroup. create overwrites entries by code but never removes
     * codes, and setSelectFilterButton looks groups up here.
     */
    private HashMap<String, RadioGroup> mFilterRadioGroup = new HashMap<String, RadioGroup>();

    private float TextSize;

    // 分类条目的内边距
    private int scrollViewPaddingTop;
    private int scrollViewPaddingBottom;
    private int scrollViewPaddingLeft;
    private int scrollViewPaddingRight;
    private int radioButtonPaddingTop;
    private int radioButtonPaddingBottom;
    private int radioButtonPaddingLeft;
    private int radioButtonPaddingRight;

    // 是否忽略选中状态变化的回调
    private boolean mIgnoreSelected = false;

    public FSFilterView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FSFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(mContext);
        mResources = mContext != null ? mContext.getResources() : null;
    }

    /**
     * Rebuilds all rows from mFilters; with a null list nothing changes and old rows stay.
     * isFirstChecked is true only while rows are added, so the check that marks each row's initial
     * option never reaches the listeners. Exceptions are swallowed and the partly built view is
     * returned. Example: three filters, with showDivider on and a last-divider resource set, give
     * six children: row, divider, row, divider, row, last divider.
     */
    public FSFilterView create() {
        try {
            if (mFilters != null) {

                removeAllViews();

                setOrientation(LinearLayout.VERTICAL);
                isFirstChecked = true;
                int size = mFilters.size();
                for (int i = 0; i < size; i++) {
                    FSBaseEntity.Filter filter = mFilters.get(i);
                    addView(newHorizontalScrollView(filter.getCode(), filter.getSelected(), filter.getOptions()));
                    // Inner dividers use dividerColor and no resource, so a zero color shows
                    // black. The trailing divider depends only on lastDividerResId, not on
                    // showDivider.
                    if (i != size - 1 && showDivider) {
                        addView(newDivider(dividerColor, 0, false));
                    } else if (i == size - 1 && lastDividerResId != 0) {
                        addView(newDivider(0, lastDividerResId, true));
                    }
                }
                isFirstChecked = false;
            }
        } catch (Exception e) {
        }
        return this;
    }

    public List<FSBaseEntity.Filter> getFilters() {
        return mFilters;
    }

    public FSFilterView setFilters(List<FSBaseEntity.Filter> filters) {
        this.mFilters = filters;
        return this;
    }

    public FSFilterView setScrollViewPadding(int top, int bottom, int left, int right) {
        this.scrollViewPaddingTop = top;
        this.scrollViewPaddingBottom = bottom;
        this.scrollViewPaddingLeft = left;
        this.scrollViewPaddingRight = right;
        return this;
    }

    public FSFilterView setRadioButtonPadding(boolean isSetRadioButtonPadding, int top, int bottom, int left, int right) {
        this.isSetRadioButtonPadding = isSetRadioButtonPadding;
        this.radioButtonPaddingTop = top;
        this.radioButtonPaddingBottom = bottom;
        this.radioButtonPaddingLeft = left;
        this.radioButtonPaddingRight = right;
        return this;
    }

    public int getRetrievalRadioButtonResId() {
        return retrievalRadioButtonResId;
    }

    public FSFilterView setRetrievalRadioButtonResId(int resouceId) {
        this.retrievalRadioButtonResId = resouceId;
        return this;
    }

    public int getHorizontalScrollViewResId() {
        return mHorizontalScrollViewResId;
    }

    public FSFilterView setHorizontalScrollViewResId(int resouceId) {
        this.mHorizontalScrollViewResId = resouceId;
        return this;
    }

    public int getTextColorSelector() {
        return mTextColorSelector;
    }

    public FSFilterView setTextColorSelector(int textColorSelector) {
        this.mTextColorSelector = textColorSelector;
        return this;
    }

    public float getTextSize() {
        return TextSize;
    }

    public FSFilterView setTextSize(float textSize) {
        this.TextSize = textSize;
        return this;
    }

    public void setFSOnFilteredChangListener(FSOnFilteredChangListener fsOnFilteredChangListener) {
        this.mFSOnFilteredChangListener = fsOnFilteredChangListener;
    }

    private FSOnRecordChangListener mFSOnRecordChangListener;

    public FSOnRecordChangListener getFSOnRecordChangListener() {
        return mFSOnRecordChangListener;
    }

    public void setFSOnRecordChangListener(
            FSOnRecordChangListener FSOnRecordChangListener) {
        this.mFSOnRecordChangListener = FSOnRecordChangListener;
    }
    @SuppressWarnings("deprecation")
    public FSFilterView showDivider(boolean isShowDivider) {
        this.showDivider = isShowDivider;
        return this;
    }

    /**
     * Chooses the background in order: a nonzero color, then a nonzero drawable resource, then
     * plain black.
     */
    private void setDividerViewColor(View view, int dividerColor, int dividerResId) {
        if (dividerColor != 0) {
            view.setBackgroundDrawable(new ColorDrawable(dividerColor));
        } else if (dividerResId != 0) {
            Drawable d = mResources.getDrawable(dividerResId);
            view.setBackgroundDrawable(d);
        } else {
            view.setBackgroundColor(Color.BLACK);
        }
    }

    @SuppressWarnings("deprecation")
    public FSFilterView setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public FSFilterView setDividerColorResource(int resid) {
        dividerResId = resid;
        return this;
    }

    @SuppressWarnings("deprecation")
    public FSFilterView setLastDividerColorResource(int resid) {
        lastDividerResId = resid;
        return this;
    }

    public int getDividerColorResource() {
        return dividerResId;
    }

    public FSFilterView setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    /**
     * For each code, checks the button whose option id equals the given value, without reporting
     * to listeners. Entries follow map iteration order. The first code with no RadioGroup ends the
     * whole loop, so later entries are neither stored nor checked.
     */
    public void setSelectFilterButton(HashMap<String, String> filters) {
        Map.Entry<String, String> e;

        Iterator<Map.Entry<String, String>> entryKeyIterator = filters.entrySet().iterator();

        while (entryKeyIterator.hasNext()) {
            e = entryKeyIterator.next();

            RadioGroup group = mFilterRadioGroup.get(e.getKey());
            if (group == null) {
                break;
            }
            mSelectedFilterIds.put(e.getKey(), e.getValue());

            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof RadioButton) {

                    RadioButton btn = (RadioButton) group.getChildAt(i);
                    FSBaseEntity.FilterOpt opt = (FSBaseEntity.FilterOpt) btn.getTag();

                    if (opt != null && opt.getId().equals(e.getValue())) {
                        // Set before each setChecked so the group callback skips the listeners;
                        // that callback clears it again.
                        mIgnoreSelected = true;
                        btn.setChecked(true);
                    }
                }
            }
        }
        // Cleared here as well because checking an already checked button fires no callback, which
        // would leave the flag set and silence the next user choice.
        mIgnoreSelected = false;
    }

    /**
     * The last divider is always 2 pixels tall whatever dividerHeight is; other dividers use
     * dividerHeight, 1 by default.
     */
    private View newDivider(int dividerColor, int dividerResId, boolean isLast) {
        View view = new View(mContext);
        int height = dividerHeight;
        if (isLast) {
            height = 2;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

        view.setLayoutParams(lp);
        setDividerViewColor(view, dividerColor, dividerResId);

        return view;
    }

    /**
     * A null code or option list returns the inflated container empty and registers no group.
     * Options with an empty name or id get no button.
     */
    private HorizontalScrollView newHorizontalScrollView(final String code, final String selected, final List<FSBaseEntity.FilterOpt> list) {
        HorizontalScrollView horizontalScrollView = null;
        if (mHorizontalScrollViewResId != 0) {
            horizontalScrollView = (HorizontalScrollView) mLayoutInflater.inflate(mHorizontalScrollViewResId, null);
        } else {
            horizontalScrollView = (HorizontalScrollView) mLayoutInflater.inflate(R.layout.filter_horizontal_scrollview, null);
        }

        if (code != null && list != null) {
            RadioGroup radioGroup = newRadioGroup(code);
            mFilterRadioGroup.put(code, radioGroup);
            int size = list.size();
            // Index of the button of the option whose id equals selected (options without a
            // button are not counted). The last match wins, and it stays 0 if nothing matches.
            int flag = 0;
            // Example: options [A with empty name, B, C], with selected equal to C's id. A is
            // skipped and B becomes child 0. At C the child count is 1, so flag is 1, and C, added
            // next as child 1, gets checked.
            for (int i = 0; i < size; i++) {
                FSBaseEntity.FilterOpt entity = list.get(i);
                if (!TextUtils.isEmpty(entity.getName()) && !TextUtils.isEmpty(entity.getId()) && entity.getId().equals(selected)) {
                    flag = radioGroup.getChildCount();
                }
                if (!TextUtils.isEmpty(entity.getName()) && !TextUtils.isEmpty(entity.getId())) {
                    radioGroup.addView(newRadioButton(i, entity));
                }
            }

            // Checking fires the group callback; during create, isFirstChecked keeps it from the
            // listeners. With no buttons nothing is checked.
            if (radioGroup.getChildCount() > 0) {
                ((RadioButton) radioGroup.findViewById(radioGroup.getChildAt(flag).getId())).setChecked(true);
            }

            horizontalScrollView.addView(radioGroup);

        }

        return horizontalScrollView;
    }

    /**
     * The callback runs the listeners only when a filter listener is set, no build is running and
     * no programmatic check is flagged. It clears mIgnoreSelected after every call. checkedId is
     * the option's list index set by newRadioButton, used to find the button and read its
     * FilterOpt tag.
     */
    private RadioGroup newRadioGroup(final String type) {
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setPadding(this.scrollViewPaddingLeft, this.scrollViewPaddingTop, this.scrollViewPaddingRight, this.scrollViewPaddingBottom);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    if (mFSOnFilteredChangListener != null && !isFirstChecked && !mIgnoreSelected) {

                        FSBaseEntity.FilterOpt opt = (FSBaseEntity.FilterOpt) group.findViewById(checkedId).getTag();
                        if (opt != null) {
                            // The entry is updated before notifying, so OnFilteredChanged sees the
                            // new choice with every other recorded code. The record listener runs
                            // after the filter listener.
                            mSelectedFilterIds.put(type, opt.getId());
                            mFSOnFilteredChangListener.OnFilteredChanged(mSelectedFilterIds);
                            if (mFSOnRecordChangListener != null) {
                                mFSOnRecordChangListener.OnRecordChanged(opt);
                            }
                        }
                    }
                    mIgnoreSelected = false;
                } catch (Exception e) {
                    FSLogcat.e("FSFilterView", "newRadioGroup", e);
                }
            }
        });
        return radioGroup;
    }

    /**
     * The id is pos, the option's index in the full list. Ids therefore skip options without
     * buttons but stay unique within a group. The FilterOpt tag is read by the change callback and
     * by setSelectFilterButton.
     */
    private RadioButton newRadioButton(int pos, FSBaseEntity.FilterOpt opt) {
        RadioButton radioButton;
        if (retrievalRadioButtonResId != 0) {
            radioButton = (RadioButton) mLayoutInflater.inflate(retrievalRadioButtonResId, null);
        } else {
            radioButton = (RadioButton) mLayoutInflater.inflate(R.layout.filter_radiobutton, null);
        }
        if (radioButton != null) {
            //过滤条设置边距
            if (isSetRadioButtonPadding) {
                radioButton.setPadding(this.radioButtonPaddingLeft, this.radioButtonPaddingTop, this.radioButtonPaddingRight, this.radioButtonPaddingBottom);
            }
            radioButton.setId(pos);
            radioButton.setText(opt.getName());
            radioButton.setTag(opt);
            //避免影响原来布局样式为未设置字体大小的设置, 默认为0
            if (getTextSize() != 0) {
            	radioButton.setTextSize(getTextSize());
            }
            if (mTextColorSelector != 0) {
                Resources resource = mContext.getResources();
                ColorStateList csl = resource.getColorStateList(mTextColorSelector);
                radioButton.setTextColor(csl);
            }
        }
        return radioButton;
    }

    /**
     * 构建filter视图
     *
     * @param filters 数据
     */
    public void buildFSFilterView(List<FSBaseEntity.Filter> filters, boolean isSetRadioButtonPadding) {
        // A null or empty list returns at once, leaving existing rows. Otherwise it enables
        // dividers and sets fixed colors, equal scroll-view padding on all sides and a fixed text
        // size, keeps dividerHeight, and rebuilds.
        if (filters == null || filters.isEmpty()) {
            return;
        }
        showDivider(true)
                .setDividerColor(Color.parseColor("#e6c1c1c1"))
                .setLastDividerColorResource(R.color.app_color)
                .setScrollViewPadding(FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE, FSChannelDimens.ITEM_TEXT_LAYOU_TOP_SPACE)
                .setTextSize(FSChannelDimens.TEXT_SIZE_BIG)
                .setFilters(filters)
                .setRadioButtonPadding(isSetRadioButtonPadding, FSChannelDimens.RADIOBUTTON_TOP_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING, FSChannelDimens.RADIOBUTTON_LEFT_PADDING, FSChannelDimens.RADIOBUTTON_LEFT_PADDING)
                .create();
    }

    /**
     * Receives the view's own selection map, not a copy, so later choices change the map the
     * listener already holds.
     */
    public interface FSOnFilteredChangListener {
        public void OnFilteredChanged(HashMap<String, String> filters);
    }

    /**
     * Receives the FilterOpt of the option the user just chose.
     */
    public interface FSOnRecordChangListener {
        public void OnRecordChanged(FSBaseEntity.FilterOpt opt);
    }

}
