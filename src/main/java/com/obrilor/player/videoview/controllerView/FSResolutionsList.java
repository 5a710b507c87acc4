/*
 * A list of four fixed resolution rows, fluent, normal, high and super, that shows only the rows
 * named in a format list and colors the chosen one. setResolutions stores the list and highlights
 * a name. After that, a tap on a row recolors the rows and then reports that row's name to the
 * listener. Without a listener taps do nothing, and without a format list highlighting changes
 * nothing.
 */
package com.obrilor.player.videoview.controllerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.player.videoview.R;

import java.util.List;

public class FSResolutionsList extends LinearLayout implements
        View.OnClickListener {

    private TextView mFluent;
    private TextView mNormal;
    private TextView mHigh;
    private TextView mSuper;

    private ResolutionClickListener mListener;
    /**
     * Names of the resolutions to show; null until setResolutions. Rows whose name is missing from
     * it are hidden.
     */
    private List<String> mFormat;

    public interface ResolutionClickListener {
        void selectResolution(String resolution);
    }

    public FSResolutionsList(Context context) {
        super(context);
        initView();
    }

    public FSResolutionsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setResolutionClickListener(ResolutionClickListener listener) {
        mListener = listener;
    }

    public void setResolutions(List<String> list, String res) {
        mFormat = list;
        updateHighlight(res);
    }

    public void updateHighlight(String res) {
        updateColorAndVisible(res);
    }

    /**
     * Applies the same text appearance resource to all four rows.
     */
    public void setTextStyle(int id) {
        mFluent.setTextAppearance(getContext(), id);
        mNormal.setTextAppearance(getContext(), id);
        mHigh.setTextAppearance(getContext(), id);
        mSuper.setTextAppearance(getContext(), id);
    }

    /**
     * Sets the gap above every row except the fluent row from a dimension resource, by editing
     * their existing layout params.
     */
    public void setTextVerticalSpace(int id) {
        int space = getContext().getResources().getDimensionPixelSize(id);
        final LayoutParams param1 = (LayoutParams) mNormal.getLayoutParams();
        param1.topMargin = space;
        final LayoutParams param2 = (LayoutParams) mHigh.getLayoutParams();
        param2.topMargin = space;
        final LayoutParams param3 = (LayoutParams) mSuper.getLayoutParams();
        param3.topMargin = space;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated into this layout with attach true, so the four rows become children and can be
        // found from the returned root.
        View rootView = inflater.inflate(R.layout.fp_view_resolution_list,
                this, true);
        mFluent = (TextView) rootView.findViewById(R.id.fp_res_fluent);
        mFluent.setOnClickListener(this);
        mNormal = (TextView) rootView.findViewById(R.id.fp_res_normal);
        mNormal.setOnClickListener(this);
        mHigh = (TextView) rootView.findViewById(R.id.fp_res_high);
        mHigh.setOnClickListener(this);
        mSuper = (TextView) rootView.findViewById(R.id.fp_res_super);
        mSuper.setOnClickListener(this);
    }

    /**
     * Each name in the format list shows its row. The row matching res gets the select color and
     * the other shown rows the default color. Example: for the list [normal, high] and res high,
     * fluent and super are gone, normal is default and high is selected. res must be non-null once
     * any listed row is checked.
     */
    private void updateColorAndVisible(String res) {
        if (mFormat != null) {
            if (mFormat.contains("fluent")) {
                mFluent.setVisibility(View.VISIBLE);
                if (res.equals("fluent")) {
                    mFluent.setTextColor(getContext().getResources().getColor(
                            R.color.agg_auxiliary_res_panel_select_color));
                } else {
                    mFluent.setTextColor(getContext().getResources().getColor(
                            R.color.agg_auxiliary_res_panel_default_color));
                }
            } else {
                mFluent.setVisibility(View.GONE);
            }
            if (mFormat.contains("normal")) {
                mNormal.setVisibility(View.VISIBLE);
                if (res.equals("normal")) {
                    mNormal.setTextColor(getContext().getResources().getColor(
                            R.color.agg_auxiliary_res_panel_select_color));
                } else {
                    mNormal.setTextColor(getContext().getResources().getColor(
                            R.color.agg_auxiliary_res_panel_default_color));
                }
            } else {
                mNormal.setVisibility(View.GONE);
            }
            if (mFormat.contains("high")) {
                mHigh.setVisibility(View.VISIBLE);
                if (res.equals("high")) {
                    mHigh.setTextColor(getContext().getResources().getColor(
                            R.color.agg_auxiliary_res_panel_select_color));
                } else {
                    mHigh.setTextColor(getContext().getResources().getColor(
                            R.color.agg_auxiliary_res_panel_default_color));
                }
            } else {
                mHigh.setVisibility(View.GONE);
            }
            if (mFormat.contains("super")) {
                mSuper.setVisibility(View.VISIBLE);
                if (res.equals("super")) {
                    mSuper.setTextColor(getContext().getResources().getColor(
                            R.color.agg_auxiliary_res_panel_select_color));
                } else {
                    mSuper.setTextColor(getContext().getResources().getColor(
                            R.color.agg_auxiliary_res_panel_default_color));
                }
            } else {
                mSuper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The row is highlighted before the listener is told, so the list shows the new choice even
     * when the listener treats it as a repeat.
     */
    @Override
    public void onClick(View v) {
        // Taps before a listener is set change nothing, not even the highlight.
        if (mListener != null) {
            int id = v.getId();
            if (id == R.id.fp_res_fluent) { // 流畅
                updateHighlight("fluent");
                mListener.selectResolution("fluent");
            } else if (id == R.id.fp_res_normal) { // 标清
                updateHighlight("normal");
                mListener.selectResolution("normal");
            } else if (id == R.id.fp_res_high) { // 高清
                updateHighlight("high");
                mListener.selectResolution("high");
            } else if (id == R.id.fp_res_super) { // 超清
                updateHighlight("super");
                mListener.selectResolution("super");
            }
        }
    }
}
