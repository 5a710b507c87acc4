package com.obrilor.video.pad.aggregate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fslua.FSLuaParser;
import com.obrilor.fslua.ParseCallback;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.entity.FSAggregatePlayEntity;
import com.obrilor.video.entity.FSCrackEntity;
import com.obrilor.video.entity.FSCrackResultEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.AggregateWebAppInterface;
import com.obrilor.video.pad.utils.FSConstant;

/**
 * 聚合H5播放界面：打开来源站点的剧集页面。
 * It asks for the episode's page address first; the site's method (FSAggregateGlobalConfig) then
 * decides how the episode plays: "crack" cracks the page with the crack script (FSLuaParser), and
 * the aggregate player plays the result; "player" loads the page and runs the site's script in it,
 * and the aggregate player plays what it finds (AggregateWebAppInterface); any other method, or a
 * crack or script that finds nothing (in time), leaves the page to play the video itself.
 */
public class AggregateH5PlayerActivity extends Activity implements ParseCallback {
    private static final String TAG = "AggregateH5PlayerActivity";

    /** Name under which the page's script reaches AggregateWebAppInterface. */
    public static final String JS_INTERFACE = "AggregateWebAppInterface";

    /** How long the site's script may take, from the start of the page, to find the video. */
    private static final int PARSE_TIMEOUT = 20000;

    private AggregateInfo mAggInfo;
    private String mMethod;
    private AggregateWebView mWebView;
    private AggregateWebViewClient mWebViewClient;
    private AggregateWebChromeClient mChromeClient;
    private AggregateWebAppInterface mAppInterface;
    private View mLoadingView;
    private boolean mParsing = false;
    private Handler mHandler = new Handler();

    private Runnable mParseTimeout = new Runnable() {
        @Override
        public void run() {
            FSLogcat.e(TAG, "parse timeout");
            onParsed(null);
        }
    };

    public static void StartActivity(Context context, AggregateInfo info) {
        Intent intent = new Intent(context, AggregateH5PlayerActivity.class);
        intent.putExtra(FSConstant.AGGREGATE_INFO, info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aggregate_h5_player);

        mAggInfo = (AggregateInfo) getIntent().getSerializableExtra(FSConstant.AGGREGATE_INFO);
        mMethod = FSAggregateGlobalConfig.getInstance().getMethod(mAggInfo.getSite().getId());
        FSLogcat.i(TAG, "site " + mAggInfo.getSite().getId() + ", method " + mMethod);
        initView();
        requestUrl();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initView() {
        TextView title = (TextView) findViewById(R.id.h5_title);
        title.setText(mAggInfo.getMediaName() + " " + mAggInfo.getEpisode().getName());
        findViewById(R.id.h5_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadingView = findViewById(R.id.h5_loading);

        mWebView = (AggregateWebView) findViewById(R.id.h5_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebViewClient = new AggregateWebViewClient(this, mWebView);
        mWebView.setWebViewClient(mWebViewClient);
        // The video's own loading view: the web view adds it to its full-screen view.
        mChromeClient = new AggregateWebChromeClient(findViewById(R.id.h5_content),
                (ViewGroup) findViewById(R.id.h5_video_container), new ProgressBar(this));
        mWebView.setWebChromeClient(mChromeClient);
        mAppInterface = new AggregateWebAppInterface(this);
        mWebView.addJavascriptInterface(mAppInterface, JS_INTERFACE);
    }

    private void requestUrl() {
        try {
            FSDas.getInstance().get(FSDasReq.PAM_AGGREGATE_PLAY_V5,
                    FSHttpParams.newParams().put("id", mAggInfo.getEpisode().getId()), mUrlHandler, true);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, e.getMessage());
            playFailed();
        }
    }

    private FSHandler mUrlHandler = new FSHandler() {
        @Override
        public void onSuccess(SResp sresp) {
            if (isFinishing()) {
                return;
            }
            FSAggregatePlayEntity entity = (FSAggregatePlayEntity) sresp.getEntity();
            mAggInfo.setPlayEntity(entity);
            if (FSConstant.METHOD_CRACK.equals(mMethod)) {
                crack(entity);
            } else {
                loadPage(entity.getUrl());
            }
        }

        @Override
        public void onFailed(EResp eresp) {
            FSLogcat.e(TAG, "play url failed: " + eresp.getErrMsg());
            if (!isFinishing()) {
                playFailed();
            }
        }
    };

    private void loadPage(String url) {
        String js = null;
        if (FSConstant.METHOD_PLAYER.equals(mMethod)) {
            js = FSAggregateGlobalConfig.getInstance().getJsContent(mAggInfo.getSite().getId());
        }
        if (TextUtils.isEmpty(js)) {
            // The page plays the video itself.
            mLoadingView.setVisibility(View.GONE);
        } else {
            String cookies = FSAggregateGlobalConfig.getInstance().getCookies(js);
            if (!TextUtils.isEmpty(cookies)) {
                CookieManager.getInstance().setCookie(url, cookies);
            }
            mParsing = true;
            mWebViewClient.startParse(false, js, FSAggregateGlobalConfig.getInstance().getParseTime(js));
        }
        FSLogcat.i(TAG, "load " + url);
        mWebView.loadUrl(url);
    }

    /**
     * Cracks the page with the crack script (FSLuaParser); the aggregate player plays the result.
     */
    private void crack(FSAggregatePlayEntity play) {
        FSCrackEntity entity = new FSCrackEntity();
        entity.setExtra(play.getExtra());
        entity.setOs(FSApp.getInstance().getType());
        entity.setSite(mAggInfo.getSite().getCode());
        entity.setUid(FSApp.getInstance().getFudid());
        entity.setUrl(play.getUrl());
        entity.setVid(mAggInfo.getEpisode().getId());
        FSLuaParser.getInstance().addParseTask(entity, this);
    }

    @Override
    public void parseComplete(FSCrackResultEntity result, Object reqParam) {
        if (!isFinishing()) {
            mAggInfo.setCrackResult(result);
            startPlayer(FSConstant.METHOD_CRACK);
        }
    }

    @Override
    public void parseFailed(FSCrackResultEntity result, Object reqParam) {
        FSLogcat.e(TAG, "crack failed: " + (result == null ? "" : result.getRetMsg()));
        if (!isFinishing()) {
            // The page plays the video itself.
            mLoadingView.setVisibility(View.GONE);
            mWebView.loadUrl(mAggInfo.getPlayEntity().getUrl());
        }
    }

    private void playFailed() {
        Toast.makeText(this, R.string.agg_play_failed, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Plays the episode in the aggregate player, with the crack's result or the addresses found in
     * the page.
     */
    private void startPlayer(String crackType) {
        mAggInfo.setCrackType(crackType);
        mAggInfo.setAppType(FSApp.getInstance().getType());
        mAggInfo.setFudid(FSApp.getInstance().getFudid());
        AggregatePlayerActivity.start(this, mAggInfo);
        finish();
    }

    /**
     * The page has started loading with the site's script pending: it has PARSE_TIMEOUT to answer.
     */
    public void startTimeRecord() {
        if (mParsing) {
            mHandler.removeCallbacks(mParseTimeout);
            mHandler.postDelayed(mParseTimeout, PARSE_TIMEOUT);
        }
    }

    /**
     * The site script's answer (on the page's script thread): the addresses, or null.
     */
    public void parseComplete(final AggregateUrlListEntity result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onParsed(result);
            }
        });
    }

    private void onParsed(AggregateUrlListEntity result) {
        if (!mParsing || isFinishing()) {
            return;
        }
        mParsing = false;
        mHandler.removeCallbacks(mParseTimeout);
        if (result != null) {
            mAggInfo.setJsResult(result);
            startPlayer(FSConstant.METHOD_PLAYER);
        } else {
            // Nothing found: the page plays the video itself.
            mWebViewClient.reset();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            mWebViewClient.resumeVideoByJs();
        }
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebViewClient.pauseVideoByJs();
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the page's full-screen video.
        if (mChromeClient != null && mChromeClient.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mParseTimeout);
        if (mAppInterface != null) {
            mAppInterface.clear();
        }
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(JS_INTERFACE);
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
