package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.update.UpdateProcessor;
import com.obrilor.video.pad.update.UpdateState;
import com.obrilor.video.pad.utils.PersonalDimens;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.util.FSTime;

public class PersonalAboutFragment extends Fragment implements UpdateState.UpdateObserver {

    private LinearLayout mUpdateDescription;
    private Button mUpdateButton;
    private TextView mUpdateComment;

    /**
     * The two update widgets are mutually exclusive; this picks which one is visible.
     */
    private enum ShowWhichWidget {
        BUTTON, DESCRIPTION
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        setViewListener();
        // Registration comes after initView because updateView uses mUpdateButton,
        // mUpdateDescription and mUpdateComment.
        UpdateState.getInstance().registerObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network the state is forced back to PRECHECK, so a checking or downloading
        // line does not stay on screen; updateView then shows the check button.
        if (!FSDevice.Network.isAvailable(getActivity())) {
            UpdateState.getInstance().setCurState(UpdateState.UpdateStateType.PRECHECK);
        }
        updateView();
    }

    @Override
    public void onDestroy() {
        UpdateState.getInstance().unregisterObserver();
        super.onDestroy();
    }

    private void initView(View view) {
        TextView textView = (TextView) view.findViewById(R.id.personal_about_version);
        // The version string is appended directly after the label text.
        textView.setText(getString(R.string.personal_about_version) + FSApp.getInstance().getVersion());

        textView = (TextView) view.findViewById(R.id.personal_about_copyright_deadline);
        // The resource string is a format pattern that receives the current year.
        textView.setText(String.format(getString(R.string.personal_about_copyright_deadline),
                FSTime.getCurrentYearString()));

        mUpdateButton = (Button) view.findViewById(R.id.personal_about_update_btn);
        mUpdateDescription = (LinearLayout) view.findViewById(R.id.personal_about_update_description);
        mUpdateComment = (TextView) view.findViewById(R.id.personal_about_update_comment);
        // adjustView must run after the three update widgets are found, because it sets text sizes
        // on them.
        adjustView(view);
    }

    private void setViewListener() {
        mUpdateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->关于->检测新版本按钮");
                // The check is tagged with the onPersonal timing.
                UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onPersonal);
            }
        });

    }

    private void adjustView(View view) {

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.personal_about_root_layout);
        ll.setPadding(0, PersonalDimens.ABOUT_PADDING, 0, 0);

        TextView textView = (TextView) view.findViewById(R.id.personal_about_pad);
        textView.setPadding(0, PersonalDimens.ABOUT_VERSION_PADDING_TOP * 2, 0, 0);

        textView = (TextView) view.findViewById(R.id.personal_about_version);
        textView.setPadding(0, PersonalDimens.ABOUT_VERSION_PADDING_TOP, 0, 0);

        textView = (TextView) view.findViewById(R.id.personal_about_copyright_deadline);
        textView.setPadding(0, PersonalDimens.ABOUT_VERSION_PADDING_TOP * 2, 0, 0);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.personal_about_update_progressBar);
        // The progress bar gets right padding only, spacing it from the text beside it.
        progressBar.setPadding(0, 0, PersonalDimens.ABOUT_VERSION_PADDING_TOP, 0);

        ((TextView) view.findViewById(R.id.personal_about_pad)).setTextSize(PersonalDimens.TEXT_SIZE_MAX_BIG);
        ((TextView) view.findViewById(R.id.personal_about_version)).setTextSize(PersonalDimens.TEXT_SIZE_SMALL);

        // The update box is 35% of the screen width and 3 units tall. For example, a 1280 px wide
        // screen gives (int)(1280 * 0.35) = 448 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (FSScreen.getScreenWidth(getActivity()) * 0.35),
                PersonalDimens.ABOUT_VERSION_PADDING_TOP * 3);
        lp.setMargins(0, PersonalDimens.ABOUT_VERSION_PADDING_TOP * 3, 0, 0);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        ((FrameLayout) view.findViewById(R.id.personal_about_update_layout)).setLayoutParams(lp);
        mUpdateComment.setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);
        mUpdateButton.setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);
        
        ((TextView) view.findViewById(R.id.personal_about_copyright_deadline)).setTextSize(PersonalDimens.TEXT_SIZE_MAX_SMALL);
        ((TextView) view.findViewById(R.id.personal_about_copyright_owner)).setTextSize(PersonalDimens.TEXT_SIZE_MAX_SMALL);
    }

    private void showWhichViewAndSetText(ShowWhichWidget showWhichWidget, int stringId) {
        // Both widgets are hidden first so that only the chosen one ends up visible.
        mUpdateDescription.setVisibility(View.GONE);
        mUpdateButton.setVisibility(View.GONE);
        switch (showWhichWidget) {

            case BUTTON:
                mUpdateButton.setVisibility(View.VISIBLE);
                // Clicking is re-enabled here because the NOUPDATE state turns it off.
                mUpdateButton.setClickable(true);
                mUpdateButton.setText(stringId);
                break;
            case DESCRIPTION:
                mUpdateDescription.setVisibility(View.VISIBLE);
                mUpdateComment.setText(stringId);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateView() {
        // PRECHECK, CHECKED and DOWNLOADED share the check button; CHECKING and DOWNLOADING show a
        // status line. A state not listed leaves the widgets as they were.
        switch (UpdateState.getInstance().getCurState()) {

            case PRECHECK:
            case CHECKED:
            case DOWNLOADED:
                showWhichViewAndSetText(ShowWhichWidget.BUTTON, R.string.personal_about_update_introduce_check);
                break;
            case CHECKING:
                showWhichViewAndSetText(ShowWhichWidget.DESCRIPTION, R.string.personal_about_update_checking);
                break;
            case DOWNLOADING:
                showWhichViewAndSetText(ShowWhichWidget.DESCRIPTION, R.string.personal_about_update_downloading);
                break;
            // A failed install shows the button with the failure text so the user can check again.
            case INSTALLFAILLED:
                showWhichViewAndSetText(ShowWhichWidget.BUTTON, R.string.personal_about_update_failed_install);
                break;
            case NOUPDATE:
                showWhichViewAndSetText(ShowWhichWidget.BUTTON, R.string.personal_about_update_is_latest_version);
                // Clicking is turned off only in the latest-version state; the other button
                // branches make the button clickable again.
                mUpdateButton.setClickable(false);
            default:
                break;

        }

    }
}
