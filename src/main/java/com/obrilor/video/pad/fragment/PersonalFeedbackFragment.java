/*
 * Shows a feedback form with a description field, a contact field and a submit button. The views
 * are sized and spaced from PersonalDimens constants at runtime. The button's listener trims both
 * fields and passes them to a check that rejects an empty description with a toast. A non-empty
 * description is posted through FSDas, together with the stored user id and token and the app and
 * device identifiers. The reply goes to the shared handler field: success clears both fields and
 * confirms, and failure shows an error toast only while attached and logs the message.
 */
package com.obrilor.video.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.PersonalDimens;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSScreen;

public class PersonalFeedbackFragment extends Fragment {

    private final String TAG = "PersonalFeedbackFragment";
    private LinearLayout mRootLayout;
    private EditText mUserFeedbackContent;
    private EditText mUserContactInfoContent;
    private Button mSubmitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_feedback, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before setViewListener, because the listener is attached to the
        // mSubmitButton field that initView assigns; getView() is non-null here since onCreateView
        // returned the inflated view.
        initView(getView());
        setViewListener();
    }

    private void initView(View rootView) {
        mRootLayout = (LinearLayout) rootView.findViewById(R.id.personal_feedback_root_layout);
        mUserFeedbackContent = (EditText) rootView.findViewById(R.id.personal_feedback_question_description_content);
        mUserContactInfoContent = (EditText) rootView.findViewById(R.id.personal_feedback_contact_info_content);
        mSubmitButton = (Button) rootView.findViewById(R.id.personal_feedback_submit);
        // adjustView restyles the fields assigned just above, so it must stay after them.
        adjustView(rootView);
    }

    private void setViewListener() {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "个人中心->问题反馈->提交反馈");
                // Trimming makes a whitespace-only description count as empty, e.g. "   " becomes
                // "" and is rejected by isValidOfContent.
                handleSubmitContent(mUserFeedbackContent.getText().toString().trim(), mUserContactInfoContent.getText().toString().trim());
            }
        });
    }

    private void adjustView(View rootView) {
        ((TextView) rootView.findViewById(R.id.personal_feedback_question_description)).setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);
        ((TextView) rootView.findViewById(R.id.personal_feedback_contact_info)).setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);

        mUserFeedbackContent.setTextSize(PersonalDimens.TEXT_SIZE_SMALL);
        mUserContactInfoContent.setTextSize(PersonalDimens.TEXT_SIZE_SMALL);

        // One params object is shared by both EditTexts, so changing it later affects both fields
        // at once.
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        editLayoutParams.setMargins(0, PersonalDimens.FEEDBACK_EDITTEXT_PADDING_TOP, 0, 0);
        mUserFeedbackContent.setLayoutParams(editLayoutParams);
        mUserContactInfoContent.setLayoutParams(editLayoutParams);

        mRootLayout.setPadding(PersonalDimens.FEEDBACK_PADDING, PersonalDimens.FEEDBACK_PADDING, PersonalDimens.FEEDBACK_PADDING, PersonalDimens.FEEDBACK_PADDING);
        mUserFeedbackContent.setPadding(PersonalDimens.FEEDBACK_EDITTEXT_PADDING_LEFT, 0, 0, 0);
        ((TextView) rootView.findViewById(R.id.personal_feedback_contact_info)).setPadding(0, PersonalDimens.FEEDBACK_EDITTEXT_PADDING_TOP * 3, 0, 0);
        mUserContactInfoContent.setPadding(PersonalDimens.FEEDBACK_EDITTEXT_PADDING_LEFT, 0, 0, 0);

        // The width is a third of the screen width truncated to int, e.g. 1280 * 0.33 = 422.4
        // gives 422 px; the height argument reuses FEEDBACK_SUBMIT_BUTTON_MARGIN_TOP, the same
        // value set as the top margin below.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams((int) (FSScreen.getScreenWidth(getActivity()) * 0.33), PersonalDimens.FEEDBACK_SUBMIT_BUTTON_MARGIN_TOP);
        buttonLayoutParams.setMargins(0, PersonalDimens.FEEDBACK_SUBMIT_BUTTON_MARGIN_TOP, 0, 0);
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mSubmitButton.setLayoutParams(buttonLayoutParams);
        mSubmitButton.setTextSize(PersonalDimens.TEXT_SIZE_NORMAL);
    }

    /**
     * 处理要上传的内容
     */
    private void handleSubmitContent(String content, String contactInfo) {
        // Only the description decides validity; an empty contact string is still sent.
        if (!isValidOfContent(content, contactInfo))
            return;
        submitUserFeedback(content, contactInfo);
    }

    /**
     * （目前）不需要判断联系方式
     */
    private boolean isValidOfContent(String content, String contactInfo) {
        // Stays false unless the description is non-empty, so an empty one returns false after the
        // toast.
        boolean flag = false;
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.personal_feedback_no_write, Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    private void submitUserFeedback(String content, String contactInfo) {
        try {
            FSHttpParams params = FSHttpParams.newParams();

            // The user id and token are read from preferences at submit time and sent as stored.
            params.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
            params.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));

            params.put("question", content);
            params.put("contact", contactInfo);

            params.put("fudid", FSUdid.getInstance().get());
            params.put("ve", FSApp.getInstance().getVersion());
            params.put("cl", FSApp.getInstance().getType());
            params.put("si", FSApp.getInstance().getSid());
            params.put("ua", FSDevice.OS.getBrand() + "_" + FSDevice.OS.getModel());
            params.put("sve", FSDevice.OS.getVersion());
            // The reply is delivered to mFeedbackDashandler rather than returned here.
            FSDas.getInstance().post(FSDasReq.PU_FEEDBACK, params, mFeedbackDashandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "ErrMsg====>" + e.getMessage());
        }
    }

    /**
     * Created with the fragment instance, so it already exists before the first submit can reach
     * post().
     */
    private FSHandler mFeedbackDashandler = new FSHandler() {

        @Override
        public void onSuccess(SResp sResp) {
            // Any exception while clearing the fields or showing the toast is logged here instead
            // of propagating.
            try {
                // After clearing, another tap hits the empty-description check instead of posting
                // the same text again.
                mUserFeedbackContent.setText("");
                mUserContactInfoContent.setText("");
                Toast.makeText(getActivity(),  R.string.personal_feedback_success, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                FSLogcat.e(TAG, "ErrMsg===>" + e.getMessage());
            }
        }

        @Override
        public void onFailed(EResp errResp) {
            // No toast once the user has left the page (the fragment is detached).
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.personal_feedback_failure, Toast.LENGTH_SHORT).show();
            }
            FSLogcat.e(TAG, "ErrMsg====>" + errResp.getErrMsg());
        }
    };
}
