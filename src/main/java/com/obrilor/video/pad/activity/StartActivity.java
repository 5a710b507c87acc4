package com.obrilor.video.pad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.ad.bll.FSAdBllBase.OnAdClickListener;
import com.obrilor.ad.bll.FSAdBllBase.OnStateChangeListener;
import com.obrilor.ad.bll.FSAdBllBase.State;
import com.obrilor.ad.bll.FSAdStartUp;
import com.obrilor.ad.config.FSAdConfig;
import com.obrilor.player.core.PushUtils;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.pad.FSApadApp;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSAppInformation;
import com.obrilor.video.pad.utils.FSIRMonitor;
import com.obrilor.video.pad.utils.FSMediaConstant;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.pad.utils.FSReportUtils;
import com.obrilor.video.pad.widget.FSYesOrNoDialog;
import com.obrilor.video.pad.widget.FSYesOrNoDialog.IYesOrNoDialog;
import com.obrilor.video.report.FSAdReport;
import com.obrilor.video.user.FSUser;
import com.obrilor.video.util.FSCheckStrategy;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSResources;
import com.obrilor.video.util.FSScreen;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartActivity extends FragmentActivity {
    private final String TAG = StartActivity.class.getSimpleName();
    /**
     * What-code of the timeout that ends the splash; it is removed when the ad reports READY,
     * ERROR or CLOSE, or when the activity is destroyed.
     */
    private static final int SEND_MESSAGE_AND_CLOSE_WINDOW = 1;
    /**
     * What-code used to show the mobile-network dialog about 100 ms after networkTip decides it is
     * needed.
     */
    private static final int SEND_MESSAGE_3G_DIALOG = 3;
    /**
     * Stays true until the first continueExecute builds and shows the ad; after that, resumes call
     * onRestart on the existing ad instead of creating a new one.
     */
    private boolean isFristShownAD = true;
    /**
     * Launching intent, read later by getBtype, isNormalStart and startByType to pick the next
     * screen.
     */
    private Intent mIntent;
    private FrameLayout mADLayout;
    private LinearLayout mBottomLayout;
    private ImageView mLogo, mSplash;
    private TextView mCopyrightText, mDivider;
    private FSYesOrNoDialog m3GTipDialog;
    private final String START_TAG = "启动页";

    private Handler handler;

    private FSAdStartUp mFSAdStartUp;

    /**
     * Cleared in onPause so that a timeout or ad callback arriving while the activity is in the
     * background neither starts another screen nor finishes this one.
     */
    private boolean isShowing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        FSCheckStrategy.getInstance().init(getApplicationContext());
        mIntent = getIntent();
        initView();
        // Must run after initView, because it rewrites the layout params of the views initView
        // looked up.
        setView();
        setSplash();
        FSMediaConstant.obtainDisplayMetrics(this);

        FSIRMonitor.getInstance().init(this);
        // The start report carries the intent's btype, which defaults to "1" when the extra is
        // absent.
        FSReportUtils.startReport(this, getBtype(mIntent), FSApadApp.getInstance().getStartTime(), true);
        FSAd.getInstance().sync(FSAppType.APAD);
        FSUser.getInstance().autoLogin(true);
    }

    private void initView() {
        mADLayout = (FrameLayout) findViewById(R.id.ad_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.start_bottom);
        mLogo = (ImageView) findViewById(R.id.start_logo);
        mCopyrightText = (TextView) findViewById(R.id.start_copyright);
        mDivider = (TextView) findViewById(R.id.start_bottom_divider);
        mSplash = (ImageView) findViewById(R.id.start_splash);
    }

    /**
     * Scales against a 2560x1600 landscape reference; the swap makes width the longer side in
     * either orientation. On 1280x800, logo width is 1280*451/2560 = 225 and height is 225*124/451
     * = 61 (integer division).
     */
    private void setView() {
        int screenWidth = FSScreen.getScreenWidth(this);
        int screenHeight = FSScreen.getScreenHeight(this);
        if (screenWidth < screenHeight) {
            int cache = screenWidth;
            screenWidth = screenHeight;
            screenHeight = cache;
        }

        // 底部版权字体
        mCopyrightText.setTextSize(FSScreen.px2dip(this, (screenHeight * 16 / FSMediaConstant.DEFAULTHEIGHT)));
        // Bottom padding is 50/1600 of the short side, e.g. 800*50/1600 = 25 px.
        mCopyrightText.setPadding(0, 0, 0, screenHeight * 50 / 1600);
        setCopyrightText(R.string.copy_right_obrilor_default, getCurrentYearString());

        // logo
        int lwidth = screenWidth * 451 / 2560;
        int lheight = lwidth * 124 / 451;
        LayoutParams lparams = (LayoutParams) mBottomLayout.getLayoutParams();
        lparams.height = lheight;
        lparams.bottomMargin = screenHeight * 56 / 1600;
        mBottomLayout.setLayoutParams(lparams);

        LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) mLogo
                .getLayoutParams();
        llparams.width = lwidth;
        llparams.height = lheight;
        mLogo.setLayoutParams(llparams);

        LayoutParams ad_lparams = (LayoutParams) mADLayout.getLayoutParams();
        // Ad area sits 64/1600 of the short side above the bottom, e.g. 32 px on an 800 px short
        // side.
        ad_lparams.bottomMargin = (screenHeight * 64 / 1600);
        mADLayout.setLayoutParams(ad_lparams);
    }

    private void setSplash() {
        // Looks up a drawable named icon_splash in the app's own package. A result of 0 means none
        // was found, and the splash and divider then keep the visibility the layout gives them.
        int splashid = FSResources.findDrawable(
                FSAppInformation.getPackageName(StartActivity.this),
                "icon_splash");
        if (splashid != 0) setSplash(splashid);
    }

    public void setSplash(int splashid) {
        setSplashReal(splashid);
    }

    private void setSplashReal(int splashid) {
        mSplash.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
        mSplash.setImageResource(splashid);
    }

    private OnAdClickListener getOnClickListener() {
        return new OnAdClickListener() {
            @Override
            public void onClick(AD entity) {
                FSLogcat.d(TAG, "onClick:title:" + entity.getTitle() + ";link:" + entity.getLink());
                // The ad layout is passed along with the ad entity so the opener can use the ad
                // area when acting on the click.
                FSOpen.OpenAd.getInstance().open(StartActivity.this, entity, mADLayout);
            }
        };
    }

    private OnStateChangeListener getOnStateChangeListener() {
        return new OnStateChangeListener() {

            @Override
            public void onStateChanged(final State state) {
                // READY only cancels the timeout, so a loaded ad is not cut short. ERROR and CLOSE
                // cancel it and leave at once instead of waiting for it to fire.
                switch (state) {
                    case READY:
                        // The handler is nulled in onDestroy, so a late READY is ignored.
                        if (handler != null) {
                            handler.removeMessages(SEND_MESSAGE_AND_CLOSE_WINDOW);
                        }
                        break;
                    case ERROR:
                        FSLogcat.d(TAG, "close-====>");
                        if (handler != null) {
                            handler.removeMessages(SEND_MESSAGE_AND_CLOSE_WINDOW);
                            startNext();
                        }
                        break;
                    case CLOSE:
                        FSLogcat.d(TAG, "close-====>");
                        if (handler != null) {
                            handler.removeMessages(SEND_MESSAGE_AND_CLOSE_WINDOW);
                            startNext();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ad report is re-initialised on every onStart, not only on first creation.
        FSAdReport.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        // A true result defers continueExecute until the dialog's confirm button, so neither the
        // ad nor its timeout starts behind the dialog.
        if (!networkTip()) {
            continueExecute();
        }
    }

    /**
     * Reached from onResume or from the dialog's confirm button. It resumes the monitor, makes
     * sure the handler exists, and then either starts the ad or restarts it.
     */
    private void continueExecute() {
        FSIRMonitor.getInstance().onResume(this);
        if (handler == null) initHandler();

        if (isFristShownAD) {
            mFSAdStartUp = new FSAdStartUp(this);
            mFSAdStartUp.setOnClickListener(getOnClickListener());
            mFSAdStartUp.setOnStateChangeListener(getOnStateChangeListener());
            mFSAdStartUp.show(FSAd.Ad.AD_APD_LAUNCH, mADLayout);
            isFristShownAD = false;
            // The timeout is the configured startup-image time plus 500 ms; with a configured 3000
            // the splash closes after 3500 ms unless an ad state arrives first.
            handler.sendEmptyMessageDelayed(SEND_MESSAGE_AND_CLOSE_WINDOW,
                    FSAdConfig.getInstance().getInt(FSAdConfig.ConfigID.TIMEOUT_STARTUP_IMAGE) + 500);
        } else {
            // mFSAdStartUp is set here, because isFristShownAD becomes false only after the ad
            // object is assigned.
            mFSAdStartUp.onRestart();
        }
    }

    /**
     * Returns true whenever the network is available and not Wi-Fi. If the dialog is already
     * showing, it returns true without posting again, which avoids stacking dialogs on repeated
     * resumes. It returns false when there is no network or the network is Wi-Fi.
     */
    private boolean networkTip() {
        boolean result = false;
        if (FSDevice.Network.isAvailable(this)
                && FSDevice.Network.getType(this) != FSDevice.Network.Type.WIFI) {
            if (m3GTipDialog == null || !m3GTipDialog.isShowing()) {
                if (handler == null) initHandler();
                handler.sendEmptyMessageDelayed(SEND_MESSAGE_3G_DIALOG, 100);
                result = true;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The dialog is not cancelable, so the only ways out are confirm (continue to the ad), the
     * settings button (open system settings and stay here), or Back (finish without starting
     * anything).
     */
    private void show3GTip(final Activity act) {
        Resources resources = act.getResources();
        final String strTip = resources.getString(R.string.tip);
        final String strUseTip = resources.getString(R.string.usetip);
        final String strOK = resources.getString(R.string.confirm);
        final String strSetnet = resources.getString(R.string.setnet);
        m3GTipDialog = new FSYesOrNoDialog(act, strTip, strUseTip, strOK, strSetnet,
                new IYesOrNoDialog() {
                    @Override
                    public void positive(FSYesOrNoDialog dlg) {
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION, START_TAG + "->3G网络提示->" + strOK);
                        dlg.dismiss();
                        continueExecute();
                    }

                    @Override
                    public void negative(FSYesOrNoDialog dlg) {
                        try {
                            FSLogger.getInstance().logi(FSLogger.LT.ACTION, START_TAG + "->3G网络提示->" + strSetnet);
                            dlg.dismiss();
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        } catch (Exception e) {
                            Toast.makeText(
                                            StartActivity.this,
                                            getResources().getString(
                                                    R.string.toast_3g_setting_tip),
                                            Toast.LENGTH_LONG).show();
                            FSLogcat.e(TAG, "show3GTip", e);
                        }
                    }
                });
        m3GTipDialog.setCancelable(false);
        m3GTipDialog.setOnKeyListener(getNetTipOnKeyListener());
        m3GTipDialog.show();
    }

    @Override
    protected void onPause() {
        isShowing = false;
        FSIRMonitor.getInstance().onPause(this);
        // The ad is null here if the network dialog held back continueExecute before the first
        // pause.
        if (mFSAdStartUp != null) mFSAdStartUp.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Removing both what-codes and dropping the handler stops a pending timeout or dialog
            // post from running after destruction, and makes the ad state listener ignore late
            // states.
            if (handler != null) {
                handler.removeMessages(SEND_MESSAGE_AND_CLOSE_WINDOW);
                handler.removeMessages(SEND_MESSAGE_3G_DIALOG);
                handler = null;
            }
            mFSAdStartUp.destroy();
        } catch (Exception e) {
        }
        FSLogcat.d(TAG, "=====onDestroy======>");
        super.onDestroy();
    }

    public boolean isShowing() {
        return isShowing;
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Created from lifecycle callbacks on the UI thread, so both messages are handled on that
        // thread's looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_MESSAGE_AND_CLOSE_WINDOW:
                        startNext();
                        break;
                    case SEND_MESSAGE_3G_DIALOG:
                        show3GTip(StartActivity.this);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private OnKeyListener getNetTipOnKeyListener() {
        return new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first Back press (repeat count 0) dismisses the dialog and finishes.
                // Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        finish();
                    }
                }
                return false;
            }
        };
    }

    public void setCopyrightText(final int id, final Object... formatArgs) {
        setCopyrightTextReal(id, formatArgs);
    }

    /**
     * A null array shows the raw resource text; any other array, including an empty varargs call,
     * goes through getString formatting.
     */
    private void setCopyrightTextReal(final int id, final Object... formatArgs) {
        if (formatArgs == null) {
            mCopyrightText.setText(id);
        } else {
            String text = getString(id, formatArgs);
            setCopyrightText(text);
        }
    }

    public void setCopyrightText(final String text) {
        mCopyrightText.setText(text);
    }

    private String getCurrentYearString() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return String.valueOf(year);
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Falls back to "1" when the intent is null, the extra is missing or empty, or reading it
     * throws.
     */
    private String getBtype(Intent intent) {
        String btype = "";
        try {
            if (intent != null) btype = intent.getStringExtra("btype");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(btype)) {
            btype = "1";
        }
        return btype;
    }

    /**
     * Both the timeout and the ad callbacks can reach this point. Launcher starts go straight to
     * MainActivity, and startByType is not consulted. Otherwise MainActivity starts only when
     * startByType reports that it launched nothing. This activity finishes in both cases.
     */
    private void startNext() {
        if (isShowing()) {
            if (isNormalStart() || !startByType()) {
                startMain();
            }
            finish();
            FSLogcat.d(TAG, "start next");
        }
    }

    private boolean isNormalStart() {
        // A launcher-icon start (MAIN action plus LAUNCHER category) always leads to the main
        // screen.
        if (Intent.ACTION_MAIN.equals(mIntent.getAction()) &&
                mIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            return true;
        }
        return false;
    }

    /**
     * @return 是否成功跳转
     */
    private boolean startByType() {
        // A push payload in push_mediadata wins over the intent's URI. A push with null attr, or
        // one whose id is empty, returns false, and in the empty-id case no click is reported.
        FSLogcat.d(TAG, "startByType");
        FSPushEntity entity = (FSPushEntity) mIntent.getSerializableExtra(
                "push_mediadata");
        boolean isSingleMedia = false;
        if (entity != null) {
            if (entity.getAttr() == null)
                return false;
            String i = entity.getAttr().getI();
            String num = entity.getAttr().getNum();
            if (!TextUtils.isEmpty(i)) {
                // Type "media" opens media info with the episode number; any other type opens
                // video info.
                if ("media".equals(entity.getAttr().getT())) {
                    startMediaInfoActivity(this, i, null, num, null, 0);
                    // The returned flag repeats the play-type check inside startMediaInfoActivity,
                    // so it is true exactly when that screen was started.
                    isSingleMedia = isPlayTypeAllowed("video");
                } else {
                    startVideoInfoActivity(this, i, null, 0);
                    isSingleMedia = isPlayTypeAllowed("media");
                }
                PushUtils.reportPushClick(this, entity);
            }
        } else
            //检查是否是普通跳转
            if (!TextUtils.isEmpty(mIntent.getScheme())) {
                // For a path like /mplay/m-123/i-45/c-6/n-2, mid is 123, sid 45, channel 6 and num
                // 2; because the path contains mplay, media info opens.
                if (mIntent.getScheme().equals("fsp")) {
                    Uri data = mIntent.getData();
                    String path = data.getPath();
                    FSLogcat.d(TAG, path);
                    String mid = getStringByRegex(path, "m-(\\d+)");
                    String sid = getStringByRegex(path, "i-(\\d+)");
                    String channelId = getStringByRegex(path, "c-(\\d+)");
                    String num = getStringByRegex(path, "n-(\\d+)");
                    String vname = getStringByRegex(path, "N-(.*).");
                    // Without an m- id nothing is launched and the caller falls back to the main
                    // screen.
                    if (TextUtils.isEmpty(mid)) {
                        return false;
                    } else {
                        FSLogcat.d(TAG, "mid=" + mid + "\nsid=" + sid +
                                "\nchannelId=" + channelId + "\nnum=" + num + "name=" + vname);
                        isSingleMedia = true;
                    }
                    // The checks run in order mplay, vplay, live, so a path containing more than
                    // one of these takes the first match. Live keeps the earlier true flag, and an
                    // unmatched path returns false.
                    if (path.contains("mplay")) {
                        startMediaInfoActivity(this, mid, sid, num, channelId, 0);
                        isSingleMedia = isPlayTypeAllowed("video");
                    } else if (path.contains("vplay")) {
                        startVideoInfoActivity(this, mid, channelId, 0);
                        isSingleMedia = isPlayTypeAllowed("media");
                    } else if (path.contains("live")) {
                        LiveInfoActivity.start(this, new FSEnterMediaEntity(mid, null, null, channelId, vname));
                    } else {
                        return false;
                    }
                }
            }
        // A scheme other than fsp, or an intent with no scheme and no push payload, leaves the
        // flag false.
        return isSingleMedia;
    }

    /**
     * True when no play type is set or when it differs from blockedType. This matches the
     * conditions under which the two start helpers actually launch.
     */
    private boolean isPlayTypeAllowed(String blockedType) {
        return FSMediaConstant.getPlayType() == null ||
                !FSMediaConstant.getPlayType().equals(blockedType);
    }

    /**
     * Returns capture group 1 of the first match, or an empty string for an empty url or no match;
     * each regex passed in must define a group.
     */
    private String getStringByRegex(String url, String regex) {
        String result = "";
        if (!TextUtils.isEmpty(url)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(url);
            if (m.find()) {
                result = m.group(1);
            }
        }
        return result;
    }

    /**
     * Does nothing when the global play type is "video"; otherwise it opens media info with the
     * id, episode id, number and channel.
     */
    private void startMediaInfoActivity(Context ctx, String mId, String eId, String eNum, String channelId, int position) {
        if (FSMediaConstant.getPlayType() == null ||
                !FSMediaConstant.getPlayType().equals("video")) {
            FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(mId, eId, eNum, position, null, null,
                    channelId);
            MediaInfoActivity.start(ctx, enterMediaEntity);
        }
    }

    /**
     * Does nothing when the global play type is "media"; the episode fields stay null for video
     * info.
     */
    private void startVideoInfoActivity(Context ctx, String vId, String channelId, int position) {
        if (FSMediaConstant.getPlayType() == null ||
                !FSMediaConstant.getPlayType().equals("media")) {
            FSEnterMediaEntity enterVideoEntity = new FSEnterMediaEntity(vId, null, null, position, null, null,
                    channelId);
            VideoInfoActivity.start(ctx, enterVideoEntity);
        }
    }
}
