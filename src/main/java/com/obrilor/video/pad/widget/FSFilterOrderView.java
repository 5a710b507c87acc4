/*
 * Builds a vertical strip of horizontally scrolling radio-button rows: an optional order row, then
 * one row per filter, each filled from the entities given to the builder-style setters. Callers
 * set filters, order, padding, text and divider options first, then call create(), which removes
 * the earlier rows and rebuilds everything. While create() runs, allButtonInited stays true, so
 * the default checks it makes reach no listener; after that, changes are reported through
 * OnChangedListener. needRequestData lets a caller silence the next single change.
 * setCheckedButton restores checks by button index, which equals child position because each
 * button's id is its index.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The filter and order view
 */
public class FSFilterOrderView extends LinearLayout {

    private Context mContext;

    private Resources mResources;

    private LayoutInflater mLayoutInflater;

    /**
     * The filter list
     */
    private List<FSBaseEntity.Filter> mFilters;

    /**
     * The order sort
     */
    private FSBaseEntity.Order mOrder;

    /**
     * These attributes for filter's
     */
    private int scrollViewPaddingTop;

    private int scrollViewPaddingBottom;

    private int scrollViewPaddingLeft;

    private int scrollViewPaddingRight;

    /**
     * Receives the change callbacks; while it is null, changes are not reported, but
     * needRequestData is still reset on each change.
     */
    private OnChangedListener mOnChangedListener;

    /**
     * The flag to indicate whether show divider
     */
    private boolean showDivider = false;

    /* Divider */
    private int dividerHeight = 1;
    /**
     * Zero means unset, and then dividers are painted black, so a color value of exactly 0 cannot
     * be used for a divider.
     */
    private int dividerColor = 0;

    /**
     * The order's radio group
     */
    private RadioGroup mOrderGroup;

    /**
     * Maps each filter code to its RadioGroup; generateFilterRadioGroup fills it during create(),
     * and setCheckedButton reads it to find the row to check. If two filters share a code, only
     * the last row is kept.
     */
    private HashMap<String, RadioGroup> mAllFiltersMap = new HashMap<>();

    /**
     * Maps each filter code to its chosen option: create() seeds it with the option whose id
     * equals the filter's selected value, and user changes overwrite the entry. The same map
     * object is passed to the listener.
     */
    private HashMap<String, FSBaseEntity.FilterOpt> mSelectedfilterEntityMap = new HashMap<>();

    /**
     * The checked radioBtnId for all filter tab
     */
    private HashMap<String, Integer> mFilterRadioBtnIdMap = new HashMap<>();

    /**
     * When false, the next check change in any row is not reported; every change, reported or not,
     * sets it back to true, so false silences exactly one change.
     */
    private boolean needRequestData = true;

    /**
     * The flag to indicate all RadioButton are still being added
     */
    private boolean allButtonInited = true;

    /**
     * Resource id of a color state list for the button text; 0 keeps the color from the button
     * layout.
     */
    private int mTextColorSelector = 0;

    /**
     * Passed to TextView.setTextSize(float), so the value is in scaled pixels; 0 keeps the
     * layout's size.
     */
    private float mTextSize;

    public FSFilterOrderView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FSFilterOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * mResources stays null when the context is null.
     */
    private void init() {
        mLayoutInflater = LayoutInflater.from(mContext);
        mResources = mContext != null ? mContext.getResources() : null;
    }

    public List<FSBaseEntity.Filter> getFilters() {
        return mFilters;
    }

    /**
     * The builder setters only store values; nothing is rebuilt until create() runs, and create()
     * does nothing while the filter list is null.
     */
    public FSFilterOrderView setFilters(List<FSBaseEntity.Filter> filters) {
        this.mFilters = filters;
        return this;
    }

    public FSBaseEntity.Order getOrder() {
        return mOrder;
    }

    public FSFilterOrderView setOrder(FSBaseEntity.Order order) {
        this.mOrder = order;
        return this;
    }

    /**
     * Arguments come in the order top, bottom, left, right, and they become the padding of each
     * RadioGroup, not of the scroll view.
     */
    public FSFilterOrderView setScrollViewPadding(int top, int bottom, int left, int right) {
        scrollViewPaddingTop = top;
        scrollViewPaddingBottom = bottom;
        scrollViewPaddingLeft = left;
        scrollViewPaddingRight = right;
        return this;
    }

    public FSFilterOrderView setTextColorSelector(int textColorSelector) {
        mTextColorSelector = textColorSelector;
        return this;
    }

    /**
     * {@link android.widget.TextView#setTextSize(float)}
     */
    public FSFilterOrderView setTextSize(float textSize) {
        this.mTextSize = textSize;
        return this;
    }

    /**
     * Can be set before or after create(); the callbacks read this field at the moment of each
     * change.
     */
    public void setFSOnFilteredChangListener(OnChangedListener onChangListener) {
        this.mOnChangedListener = onChangListener;
    }

    public FSFilterOrderView showDivider(boolean isShowDivider) {
        showDivider = isShowDivider;
        return this;
    }

    /**
     * A nonzero dividerColor becomes a ColorDrawable background; otherwise the divider is painted
     * black.
     */
    @SuppressWarnings("deprecation")
    private void setDividerViewColor(View view) {
        int dividerResId = 0;
        if (dividerColor != 0) {
            view.setBackgroundDrawable(new ColorDrawable(dividerColor));
        } else if(dividerResId != 0) {
            Drawable d = mResources.getDrawable(dividerResId);
            view.setBackgroundDrawable(d);
        } else {
            view.setBackgroundColor(Color.BLACK);
        }
    }

    public FSFilterOrderView setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    /**
     * Height in pixels, used directly as the divider's layout height.
     */
    public FSFilterOrderView setDividerHeight(int height) {
        this.dividerHeight = height;
        return this;
    }

    /**
     * Each call makes a new full-width view, because one view can have only one parent.
     */
    private View generateDivider() {
        View view = new View(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        view.setLayoutParams(lp);
        setDividerViewColor(view);

        return view;
    }

    /**
     * Set selected filter entities
     */
    public void setCheckedEntity(HashMap<String, FSBaseEntity.FilterOpt> selectedfilterEntityMap) {
        /* All filters and filterOptEntitys */
        mSelectedfilterEntityMap = selectedfilterEntityMap;
    }

    /**
     * Set checked buttons of the filters, or of the order when no filter map is given
     */
    public void setCheckedButton(HashMap<String, Integer> filterMap, Integer orderRadioBtnId) {
        // Exceptions here are logged and end the loop, leaving earlier entries applied. Examples
        // are a key with no matching row (null group) or an index past the last option (null
        // child).
        try {
            if (filterMap != null) {
                /* All filters and radioButtonIds */
                this.mFilterRadioBtnIdMap = filterMap;

                // The passed map replaces the stored one, so the listener's later updates write
                // into the caller's map.
                Iterator<Map.Entry<String, Integer>> entryKeyIterator = mFilterRadioBtnIdMap.entrySet().iterator();
                while (entryKeyIterator.hasNext()) {
                    Map.Entry<String, Integer> e = entryKeyIterator.next();
                    // Each value is a child index; for example, {"area": 2} checks the third
                    // button of the "area" row. Because allButtonInited is false after create(),
                    // each of these checks can reach OnFilterChanged. needRequestData set to false
                    // silences only the first of them.
                    RadioGroup group = mAllFiltersMap.get(e.getKey());
                    ((RadioButton)group.findViewById(group.getChildAt(e.getValue()).getId())).setChecked(true);
                }
            } else {
                /* SortEntity radiobtnId */
                if (mOrderGroup != null) {
                    ((RadioButton)mOrderGroup.findViewById(orderRadioBtnId)).setChecked(true);
                }
            }
        } catch (Exception e) {
            FSLogcat.e("FSFilterView", "setChecked()", e);
        }
    }

    /**
     * Rebuilds the whole view from the current settings; call it after the setters, and it may be
     * called again later.
     */
    public FSFilterOrderView create() {
        try {
            if (mFilters != null) {
                // The maps are cleared because rows are keyed by filter code, and entries from a
                // previous build would point at groups no longer shown. The clear also empties any
                // map passed earlier to setCheckedEntity or setCheckedButton, since those maps are
                // kept by reference.
                this.removeAllViews(); // reset views when create method execute many times

                if (mAllFiltersMap != null) {
                    mAllFiltersMap.clear();
                }
                if (mSelectedfilterEntityMap != null) {
                    mSelectedfilterEntityMap.clear();
                }
                if (mFilterRadioBtnIdMap != null) {
                    mFilterRadioBtnIdMap.clear();
                }

                this.setOrientation(LinearLayout.VERTICAL);
                // Blocks listener callbacks while the generate methods check each row's default
                // button.
                allButtonInited = true;

                // The order row appears only when it has at least one option, which also ensures
                // generateOrderRadioGroup has a child to check.
                if (mOrder != null && mOrder.getOptions().size() > 0) {
                    HorizontalScrollView mOrderHorizonView = generateHorizontalScrollView();
                    mOrderGroup = generateOrderRadioGroup(mOrder.getCode(), mOrder.getSelected(), mOrder.getOptions());
                    mOrderHorizonView.addView(mOrderGroup);
                    this.addView(mOrderHorizonView);

                    // the order row is always followed by a divider
                    this.addView(generateDivider());
                }

                // Each filter gets its own scroll view and group; for three filters with dividers
                // on, the children are row, divider, row, divider, row.
                int filterSize = mFilters.size();
                for (int i = 0; i < filterSize; i++) {
                    HorizontalScrollView mFilterHorizonView = generateHorizontalScrollView();
                    FSBaseEntity.Filter filter = mFilters.get(i);
                    mFilterHorizonView.addView(generateFilterRadioGroup(filter.getCode(), filter.getSelected(), filter.getOptions()));
                    this.addView(mFilterHorizonView);

                    // not adds divider on the end filter
                    if (i != filterSize - 1 && showDivider) {
                        // Dividers between filters depend on showDivider; the divider after the
                        // order row does not.
                        this.addView(generateDivider());
                    }
                }
                // From here on, user taps notify the listener. If an exception stops create()
                // earlier, the catch below clears the flag.
                allButtonInited = false;
            }
        } catch (Exception e) {
            // Any failure while building leaves a partly built view and is logged.
            FSLogcat.e("FSFilterView", "create()", e);
            allButtonInited = false;
        }

        return this;
    }

    /**
     * Inflates the scroll-view layout anew for each row with no parent, so LayoutInflater does not
     * apply the layout attributes of that layout's root.
     */
    private HorizontalScrollView generateHorizontalScrollView() {
        int mHorizontalScrollViewResId = 0;
        HorizontalScrollView horizontalScrollView;
        if (mHorizontalScrollViewResId != 0) {
            horizontalScrollView = (HorizontalScrollView) mLayoutInflater.inflate(mHorizontalScrollViewResId, null);
        } else {
            horizontalScrollView = (HorizontalScrollView) mLayoutInflater.inflate(R.layout.view_filter_horizontal_scrollview, null);
        }

        return horizontalScrollView;
    }

    /**
     * Create filter tab
     */
    private RadioGroup generateFilterRadioGroup(final String type, String selected, List<FSBaseEntity.FilterOpt> filterList) {
        // Builds one filter row; type is the filter code, used as the key in all three maps.
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setPadding(scrollViewPaddingLeft, scrollViewPaddingTop, scrollViewPaddingRight, scrollViewPaddingBottom);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        // The listener treats checkedId as the child index, which holds because
        // generateRadioButton gives each button its position as its id.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // Notifies only when a listener is set, create() has finished and the change was
                // not silenced.
                if (mOnChangedListener != null && !allButtonInited && needRequestData) {
                    FSBaseEntity.FilterOpt filterOptEntity = (FSBaseEntity.FilterOpt) group.getChildAt(checkedId).getTag();
                    // Options with a null id can still be checked on screen, but they are not
                    // recorded or reported.
                    if (filterOptEntity != null && filterOptEntity.getId() != null) {
                        mSelectedfilterEntityMap.put(type, filterOptEntity);
                        mFilterRadioBtnIdMap.put(type, checkedId);
                        // Both maps are passed as the live objects held by this view, and they
                        // hold every row's current choice, not just the changed one.
                        mOnChangedListener.OnFilterChanged(mSelectedfilterEntityMap, mFilterRadioBtnIdMap);
                    }
                }

                // Resets the one-shot silence after every change, including changes made by
                // create().
                needRequestData = true;
            }
        });

        mAllFiltersMap.put(type, radioGroup);

        FSBaseEntity.FilterOpt entity = null;
        int size = filterList.size();
        // This defaults to 0, so the first option is checked when no id equals selected. When
        // several ids match, the last one wins. An empty option list leaves nothing checked.
        int flag = 0;
        for (int i = 0; i < size; i++) {
            entity = filterList.get(i);

            // if selected, need to reset checkedBtnId
            if (TextUtils.equals(selected, entity.getId())) {
                // Example: with option ids ["a", "b", "c"] and selected "b", flag becomes 1, "b"
                // is recorded for this code, and the button with id 1 is checked.
                flag = i;
                mSelectedfilterEntityMap.put(type, entity);
            }
            radioGroup.addView(generateRadioButton(i, entity, null));
        }

        // Checking this button fires the listener above, but allButtonInited is still true, so
        // nothing is reported; the check does reset needRequestData.
        if (size > 0) {
            ((RadioButton)radioGroup.findViewById(radioGroup.getChildAt(flag).getId())).setChecked(true);
        }

        return radioGroup;
    }

    /**
     * Create order tab
     */
    private RadioGroup generateOrderRadioGroup(final String code, String selected, List<FSBaseEntity.OrderOpt> orderList) {
        // Built like a filter row, except that the choice is reported through OnOrderChanged with
        // the option and its index and is not stored in any map.
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setPadding(scrollViewPaddingLeft, scrollViewPaddingTop, scrollViewPaddingRight, scrollViewPaddingBottom);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                if (mOnChangedListener != null && !allButtonInited && needRequestData) {
                    FSBaseEntity.OrderOpt orderOptEntity = (FSBaseEntity.OrderOpt) group.getChildAt(checkedId).getTag();
                    if (orderOptEntity != null && orderOptEntity.getId() != null) {
                        mOnChangedListener.OnOrderChanged(orderOptEntity, checkedId);
                    }
                }

                needRequestData = true;
            }
        });

        FSBaseEntity.OrderOpt entity = null;
        int size = orderList.size();
        // As in the filter row, when no id matches, the first option is checked, and when several
        // match, the last one wins. create() only calls this with a non-empty list, so
        // getChildAt(flag) here is not null.
        int flag = 0;
        for (int i = 0; i < size; i++) {
            entity = orderList.get(i);

            // if selected, need to reset checkedBtnId
            if (TextUtils.equals(selected, entity.getId())) {
                flag = i;
            }
            radioGroup.addView(generateRadioButton(i, null, entity));
        }

        ((RadioButton)radioGroup.findViewById(radioGroup.getChildAt(flag).getId())).setChecked(true);

        return radioGroup;
    }

    /**
     * Exactly one of filterOpt and orderOpt is expected; the non-null one supplies the text and
     * becomes the tag that the row listeners read back. With both null, the button has no text and
     * no tag, and its selection is never reported.
     */
    private RadioButton generateRadioButton(int pos, FSBaseEntity.FilterOpt filterOpt, FSBaseEntity.OrderOpt orderOpt) {
        RadioButton radioButton;

        int retrievalRadioButtonResId = 0;
        if (retrievalRadioButtonResId != 0) {
            radioButton = (RadioButton) mLayoutInflater.inflate(retrievalRadioButtonResId, null);
        } else {
            radioButton = (RadioButton) mLayoutInflater.inflate(R.layout.view_filter_radiobutton, null);
        }

        if (radioButton != null) {
            // The id equals the position, so ids repeat across rows but are unique within a group;
            // findViewById and getChildAt in this class rely on that match.
            radioButton.setId(pos);

            if (filterOpt != null) {
                radioButton.setText(filterOpt.getName());
                radioButton.setTag(filterOpt);
            } else if (orderOpt != null) {
                radioButton.setText(orderOpt.getName());
                radioButton.setTag(orderOpt);
            }

            if (mTextSize != 0) {
                radioButton.setTextSize(mTextSize);
            }

            // set select color
            if (mTextColorSelector != 0) {
                // The selector is resolved for each button from the context, so a new selector
                // applies only to buttons built by the next create().
                Resources resource = mContext.getResources();
                ColorStateList csl = resource.getColorStateList(mTextColorSelector);
                radioButton.setTextColor(csl);
            }
        }

        return radioButton;
    }

    /**
     * Set the flag to indicate whether the next check change notifies the listener
     */
    public void setNeedRequestData(boolean needRequestData) {
        // Call with false just before a programmatic check to keep that check from reaching the
        // listener; the flag returns to true after the next change.
        this.needRequestData = needRequestData;
    }

    /**
     * OnFilterChanged receives the full selection maps; OnOrderChanged receives only the chosen
     * order option and its button index.
     */
    public interface OnChangedListener {
        /**
         * Change listener for user switch filter
         */
        void OnFilterChanged(HashMap<String, FSBaseEntity.FilterOpt> selectedFilters, HashMap<String, Integer> filterRadioBtnIds);

        /**
         * Change listener for user switch order
         */
        void OnOrderChanged(FSBaseEntity.OrderOpt orderOpt, Integer radioBtnId);
    }
}
