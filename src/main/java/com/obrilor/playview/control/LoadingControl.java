/*
 * Shows a loading screen inflated into the player's parent layout. Its back button sends callback
 * code 0 with payload 0. Hiding it also sends code 18, so the owner learns the loading screen went
 * away.
 */
package com.obrilor.playview.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilor.nplayer.tools.LogManager;
import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.R;

public class LoadingControl extends BaseViewControl {
    
    public LoadingControl(BasePlayView.ControlCallBack callBack) {
        mControlCallBack = callBack;
    }

    @Override
    public void initView(LayoutInflater inflater, RelativeLayout parent) {
        View view = inflater.inflate(R.layout.play_loading_view, parent);
        mView = (RelativeLayout)view.findViewById(R.id.play_loading_layout);
        ImageView play_loading_back_btn = (ImageView)view.findViewById(R.id.play_loading_back_btn);
        play_loading_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mControlCallBack.callBack(0, 0);
            }
        });
    }

   
    @Override
    public void hide() {
        super.hide();
        // Sent after the view is hidden, with no payload.
        mControlCallBack.callBack(18, null);
    }


    @Override
    public void onEventMonitor(EventType event) {
        // Every event only logs the view's current size; no state changes.
        LogManager.d("BaseViewControl", "width-->" + mView.getWidth() + "  height-->" + mView.getHeight());
    }
}
