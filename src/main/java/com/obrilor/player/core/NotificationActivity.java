/*
 * Shows one push message over the home screen, either one already waiting when the window opens or
 * one handed over later through showPush, and closes itself if none arrives. onCreate registers
 * the window with NotificationProvider and gets any waiting message back; onDestroy unregisters
 * it, so the provider only calls showPush while the window is open.
 */
package com.obrilor.player.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.obrilor.video.entity.FSPushEntity;

/**
 * The desktop tip window: a push message shown over the home screen. It opens while the push
 * request runs and waits up to WAIT_TIME for the message; play opens the app on it.
 */
public class NotificationActivity extends Activity implements View.OnClickListener {

    private static final long WAIT_TIME = 30 * 1000;

    private View mBodyLayout;
    private TextView mContentText;
    private FSPushEntity mPush;
    private Handler mHandler = new Handler();

    /**
     * Posted only when no message was waiting at creation; showPush cancels it, so a shown message
     * stays up until close or play is tapped.
     */
    private Runnable mFinishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipwindow_desktop);
        mBodyLayout = findViewById(R.id.tipwindow_body_layout);
        mContentText = (TextView) findViewById(R.id.tipwindow_content_tv);
        findViewById(R.id.tipwindow_close_iv).setOnClickListener(this);
        findViewById(R.id.tipwindow_play_iv).setOnClickListener(this);
        // Hidden until a message is set, so a waiting window shows no empty text.
        mBodyLayout.setVisibility(View.GONE);

        FSPushEntity push = NotificationProvider.setDesktopWindow(this);
        if (push != null) {
            showPush(push);
        } else {
            mHandler.postDelayed(mFinishTask, WAIT_TIME);
        }
    }

    void showPush(final FSPushEntity push) {
        // The provider may call this off the main thread, so the view changes are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mFinishTask);
                mPush = push;
                mContentText.setText(push.getTitle() + "\n" + push.getContent());
                mBodyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Close and play both finish the window; only play with a message set opens the app.
        if (v.getId() == R.id.tipwindow_play_iv && mPush != null) {
            startActivity(NotificationProvider.getOpenIntent(this, mPush));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending finish task so it cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        NotificationProvider.setDesktopWindow(null);
        super.onDestroy();
    }
}
