/*
 * Hosts an AggregatePlayView full screen and forwards the activity lifecycle and back presses to
 * it. The playback info comes from one of two sources: an "aggregate_info" extra, as sent by
 * start(), or an "aggregate_attach" download record. A download record is rebuilt into local
 * playback info whose addresses are the downloaded file paths. When the start mode is
 * "notification", the saved history position is also restored.
 */
package com.obrilor.video.pad.aggregate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obrilor.playview.AggregatePlayView;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;

public class AggregatePlayerActivity extends Activity{
    private static final String TAG="AggregatePlayerActivity";

    public static final String CLASS_ACTION = "聚合播放器";

    private AggregatePlayView mPlayView;
    private AggregateInfo mAggInfo;


    /**
     * Only the "aggregate_info" extra is set, so getExtraParam takes the non-download branch.
     */
    public static void start(Context ctx,AggregateInfo info){
        Intent intent = new Intent(ctx, AggregatePlayerActivity.class);
        intent.putExtra("aggregate_info",info);
        ctx.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        FSLogcat.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aggregate_player);
        // The extras are read before initPlayerView, because initPlay and play both use mAggInfo.
        getExtraParam();
        initPlayerView();

    }

    @Override
    public void onDestroy() {
        mPlayView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        FSLogcat.i("Aggregate","onPause");
        mPlayView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FSLogcat.d("Aggregate","onStop");
    }


    @Override
    protected void onResume() {
        FSLogcat.i("Aggregate", "onResume super start");
        mPlayView.onResume();
        super.onResume();

    }

    private void initPlayerView() {
        FrameLayout root = (FrameLayout) findViewById(R.id.player_container);
        mPlayView = (AggregatePlayView) findViewById(R.id.aggregate_playview);
        mPlayView.initPlay(root, mAggInfo, null);
        mPlayView.play(mAggInfo.getPlayPos());
    }

    private void getExtraParam() {
        AggregateDownloadTask.AggregateAttachObject agObj = (AggregateDownloadTask.AggregateAttachObject) this.getIntent().
                getSerializableExtra("aggregate_attach");
        // getExtras() is null if the intent has no extras at all; start() always adds one.
        String start_mode= this.getIntent().getExtras().getString("start_mode");
        if (agObj == null){
            mAggInfo = (AggregateInfo) getIntent().getSerializableExtra("aggregate_info");
        }
        else{
            mAggInfo = AggregateUtils.createFromDownload(agObj);
            // The history position is restored only for notification launches; other launches keep
            // the position created by createFromDownload.
            if (!TextUtils.isEmpty(start_mode) && start_mode.equals("notification")){
                FSDbHistoryEntity hisEntity = FSLocal.getInstance().getAggregateHistory(mAggInfo.getMediaId(),mAggInfo.getEpisode().getNum());
                if (hisEntity != null){
                    try {
                        // Restarts from 0 when the media time is 0 or at least 99% has been
                        // watched; for example, 5940 of 6000 gives 594000/6000 = 99, which
                        // restarts, while 5000 gives 83, which resumes at 5000.
                        if (hisEntity.getMediaTime() == 0 || hisEntity.getPlayPos()*100/hisEntity.getMediaTime() >= 99){
                            mAggInfo.setPlayPos(0);
                        }
                        else{
                            mAggInfo.setPlayPos(hisEntity.getPlayPos());
                        }
                    }
                    catch (Exception e){
                        FSLogcat.e("AggregateUtils",e.getMessage());
                        mAggInfo.setPlayPos(0);
                    }
                }
            }
            // The player gets the local file paths in place of remote addresses, and the crack
            // type is set to "local_play", as in AggregateUtils.playAggregateDldVideo.
            AggregateUrlListEntity urls = new AggregateUrlListEntity();
            urls.setAddresses(AggregateUtils.convertDldFilesToAddress(agObj.getFileEntities()));
            mAggInfo.setJsResult(urls);
            mAggInfo.setCrackType("local_play");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity finishes only if the play view does
        // so.
        mPlayView.onBackPressed();
    }

}
