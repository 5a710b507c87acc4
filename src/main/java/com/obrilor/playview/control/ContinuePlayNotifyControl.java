/*
 * Overlay that shows a continue-play message. initView inflates the layout into the parent and
 * hides it. setNotifyText fills the text from a string resource formatted with a name.
 */
package com.obrilor.playview.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.playview.R;

public class ContinuePlayNotifyControl extends BaseViewControl {

    private TextView mNotifyText;
    private Context mContext;

    public ContinuePlayNotifyControl(Context context) {
        mContext = context;
    }

    @Override
    public void initView(LayoutInflater inflater, RelativeLayout parent) {
        View root = inflater
                .inflate(R.layout.layout_continue_play_notify, parent);
        mView = root.findViewById(R.id.continue_play_root);
        mNotifyText = (TextView) root.findViewById(R.id.continue_play_text);

        // Hidden through the base hide, which acts only while openControler is true.
        hide();
    }

    public void setNotifyText(String name) {
        // Does nothing before initView has found the text view, or when the name is null or empty,
        // so the previous text stays.
        if (mNotifyText != null && !TextUtils.isEmpty(name)) {
            String text = mContext.getResources().getString(
                    R.string.continue_play_next, name);
            mNotifyText.setText(text);
        }
    }

    @Override
    public void onEventMonitor(EventType event) {

    }

}
