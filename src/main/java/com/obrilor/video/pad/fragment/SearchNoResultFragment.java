/*
 * Shows the page for a search that found nothing: a tip sentence with the searched keyword in a
 * highlight colour, and below it a recommendation list hosted in a child GuessYouLikeFragment. The
 * views are inflated in onCreateView and filled in onActivityCreated.
 */
package com.obrilor.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.video.pad.R;
import com.obrilor.video.util.FSScreen;

/**
 * Hints when searching for the appropriate content does not exist.
 */
public class SearchNoResultFragment extends SearchBaseFragment {
    private FragmentActivity mContext;

    private TextView mNoResultHint;
    private View mRootView;

    private static final int SHORT_VIDEO_COL = 4;
    /**
     * HTML wrapper for the keyword. String.format turns "abc" into <font
     * color='#F86400'>abc</font>, which Html.fromHtml then renders in colour.
     */
    private static final String FORMAT_CONFIG = "<font color='#F86400'>%1$s</font>";

    @Override
    public void onAttach(Activity activity) {
        mContext = getActivity();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_search_no_result, container, false);
        mNoResultHint = (TextView) mRootView.findViewById(R.id.no_result_hint);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mNoResultHint is already set when the hint is written.
        showNoResultHint();
        showGuessLikeFragment();
    }

    private void showNoResultHint() {
        // The coloured keyword is passed as the argument of the tip string resource, and the whole
        // result is then parsed as HTML.
        String source = mContext.getString(R.string.search_no_result_tip_text, String.format(FORMAT_CONFIG, mKeyWord));
        mNoResultHint.setText(Html.fromHtml(source));
    }

    private void showGuessLikeFragment() {
        GuessYouLikeFragment guessYouLikeFragment = new GuessYouLikeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_TITLE", mContext.getString(R.string.search_no_results_title));
        bundle.putInt("ARG_VIEW_TYPE", GuessYouLikeFragment.VIEW_TYPE.TITLE_ALIGN_LEFT.ordinal());
        bundle.putString("ITEM_TEMPLATE", "still");
        bundle.putInt("COLUMN_NUMS", SHORT_VIDEO_COL);
        bundle.putInt("ROW_NUMS", 2);
        bundle.putInt("H_SPACING", FSScreen.px2dip(mContext, 20f));

        guessYouLikeFragment.setArguments(bundle);
        // replace removes any fragment already in the container, so a repeated call does not stack
        // copies.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.guess_lick_container, guessYouLikeFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the change can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
