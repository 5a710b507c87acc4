/*
 * Coordinates one-time SDK setup as a lazily created singleton. initSDK stores the context,
 * callback, credentials, user id and scene ids, then acts on a three-value InitState. From UNINIT
 * it registers UiEventHandler for events 1026 to 1028 and NetworkChangeListener, starts
 * RewardInitializer unless RequestGuard is enabled, and marks the state INITING. UiEventHandler
 * later moves the state to INITED after initOthers, or back to UNINIT, and reports the result
 * through the stored callback. isInit gates showSDKView, and network events retry initialization
 * while the state is not INITED.
 */
package com.tencent.assistant.supersdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.error.SdkNotInitException;
import com.tencent.assistant.manager.ListenerRegistry;
import com.tencent.assistant.manager.NetworkManager;
import com.tencent.assistant.net.NetworkMonitor;
import com.tencent.assistant.oem.superapp.activity.HomeActivity;
import com.tencent.assistant.oem.superapp.log.LogManager2;
import com.tencent.assistant.oem.superapp.download.DownloadProxy;
import com.tencent.assistant.oem.superapp.event.listener.UiEventListener;
import com.tencent.assistant.oem.superapp.task.OpenManager;
import com.tencent.assistant.oem.superapp.install2.InstallManager;
import com.tencent.assistant.oem.superapp.stat.InstallReportListener;
import com.tencent.assistant.oem.superapp.stat.InstallTracker;
import com.tencent.assistant.oem.superapp.stat.ReportManager;
import com.tencent.assistant.oem.superapp.localres.LocalResManager;
import com.tencent.assistant.reward.RewardInitializer;
import com.tencent.assistant.reward.SettingPresenter;
import com.tencent.assistant.protocol.request.RequestGuard;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TADownloadSdkManager {
    protected static TADownloadSdkManager sInstance = null;
    /**
     * Stays null until initSDK or setContext supplies one; the toasts in showSDKView use it.
     */
    private Context mContext;
    SDKInitCallback mInitCallback;

    /**
     * Read and written only through getState and setState, which hold both the object's monitor
     * and stateLock.
     */
    private volatile InitState mInitState = InitState.UNINIT;

    /**
     * Set once the event and network listeners are registered, so a later pass through the UNINIT
     * path does not register them again.
     */
    private boolean bParmsInited = false;

    private Lock stateLock = new ReentrantLock();

    private UiEventListener mUIEventListener = new UiEventHandler(this);
    private ListenerRegistry.MemoryListener mNetworkListener = new NetworkChangeListener(this);

    private TADownloadSdkManager() {

    }

    /**
     * 获取单例
     * 
     * @return
     */
    public static synchronized TADownloadSdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new TADownloadSdkManager();
        }
        return sInstance;
    }

    /**
     * 获取初始化的ApplicationContext
     * 
     * @return
     */
    public Context getContext() {
        return this.mContext;
    }

    /**
     * 保存context（仅在尚未设置时）
     */
    public void setContext(Context context) {
        // Only takes effect while no context is stored, whereas initSDK overwrites the context
        // with any non-null one.
        if (this.mContext == null) {
            this.mContext = context;
        }
    }

    final synchronized void setState(InitState state) {
        stateLock.lock();
        try {
            mInitState = state;
        } finally {
            stateLock.unlock();
        }
    }

    private synchronized InitState getState() {
        InitState state = InitState.UNINIT;
        stateLock.lock();
        try {
            state = mInitState;
        } finally {
            stateLock.unlock();
        }
        return state;
    }

    private synchronized void setCallback(SDKInitCallback callback) {
        if (callback != null) {
            // A null callback never clears the stored one; a different one replaces it.
            if ((mInitCallback == null || !mInitCallback.equals(callback))) {
                mInitCallback = callback;
            }
        }
    }

    private synchronized void initAppAuth(String appKey, String appSecret) {
        // When SuperAppInfo already holds a key or a secret, the matching argument is replaced by
        // an empty string before being passed to updateCredentials.
        if (!TextUtils.isEmpty(SuperAppInfo.getAppKey())) {
            appKey = "";
        }
        if (!TextUtils.isEmpty(SuperAppInfo.getAppSecret())) {
            appSecret = "";
        }
        SuperAppInfo.updateCredentials(appKey, appSecret, "");
    }

    private synchronized void initUserID(String userID) {
        if (!TextUtils.isEmpty(userID)) {
            // Empty user ids and ones equal to the stored id are ignored; otherwise the id goes to
            // updateCredentials with an empty key and secret.
            if (!userID.equals(SuperAppInfo.getUserId())) {
                SuperAppInfo.updateCredentials("", "", userID);
            }
        }
    }

    private synchronized void initSenceList(ArrayList<Integer> ids) {
        if (ids != null) {
            // Null or empty lists, and lists equal to the stored ids by List.equals, leave the
            // stored ids untouched.
            if (ids.size() != 0) {
                if (!ids.equals(SuperAppInfo.getIds())) {
                    SuperAppInfo.setIds(ids);
                }
            }
        }
    }

    public synchronized void initSDK(Context applicationContext, String appKey,
            String appSecret, String userId, ArrayList<Integer> ids,
            SDKInitCallback callback) {
        if (applicationContext != null) {
            this.mContext = applicationContext;
        }
        setCallback(callback);
        initAppAuth(appKey, appSecret);
        initUserID(userId);
        initSenceList(ids);

        // The parameters above are applied in every state, so calling initSDK again while INITING
        // or INITED still updates the callback, credentials, user id and scene ids.
        switch (getState()) {
        case UNINIT:
            initSDKOnUninit(applicationContext);
            break;
        case INITING:
            LogManager2.getInstance().log("已在初始化中");
            break;
        // An already initialized SDK reports success to the callback at once, then falls through
        // to the default case, which does nothing.
        case INITED:
            LogManager2.getInstance().log("已初始化过");
            if (mInitCallback != null) {
                mInitCallback.onInitFinished(true);
            }
        default:
            break;
        }
    }

    public synchronized void initSDKWithDebugMode(Context applicationContext,
            String appKey, String appSecret, String userID,
            ArrayList<Integer> ids, SDKInitCallback callback) {
        if (applicationContext != null) {
            this.mContext = applicationContext;
        }
        // Switches SdkContext to server index 1 before running the normal initSDK path.
        SdkContext.getInstance().setServerIndex(1);
        initSDK(applicationContext, appKey, appSecret, userID, ids, callback);
    }

    private final synchronized void initSDKOnUninit(
            Context applicationContext) {
        // With a null context nothing happens and the state stays UNINIT, so a later call with a
        // context can still start.
        if (applicationContext != null) {
            LogManager2.getInstance().log("开始初始化");
            if (bParmsInited == false) {
                // 1026：初始化成功，1027：初始化失败，1028：用户完成任务
                SdkContext.getInstance().getSuperApp()
                        .addListener(1026,
                                mUIEventListener);
                SdkContext.getInstance().getSuperApp()
                        .addListener(1027,
                                mUIEventListener);
                SdkContext.getInstance().getSuperApp()
                        .addListener(1028,
                                mUIEventListener);
                NetworkManager.getInstance().registerListener(
                        mNetworkListener);
                bParmsInited = true;
            }

            // When RequestGuard is enabled no RewardInitializer is started, yet the state still
            // moves to INITING below, so further initSDK calls only log until a 1026 or 1027 event
            // changes the state.
            if (RequestGuard.getInstance().isEnabled() == false)
            {
            initialize();
            }
            else
            {
                LogManager2.getInstance().log("初始化被跳过");
            }

            // Runs after the listeners are registered and initialization is started.
            setState(InitState.INITING);
        }
    }
    
    /**
     * UNINIT before any attempt and after a failure event, INITING while waiting for the result
     * event, and INITED after the success event.
     */
    enum InitState {
        UNINIT, INITING, INITED;

        public static InitState[] copyValues() {
            return values().clone();
        }
    }

    public boolean isInit() {
        return getState() == InitState.INITED ? true : false;
    }

    /**
     * jumpIndex 0 and 1 open HomeActivity with SdkContext messages 0 and 1, and -1001 opens a
     * fixed test page; any other value only shows a toast. An uninitialized SDK shows a toast and
     * then throws SdkNotInitException, while a missing network only shows a toast.
     */
    public void showSDKView(int jumpIndex) {
        if (!isInit()) {
            LogManager2.getInstance().log("未初始化过，不能显示SuperApp,将崩溃");
            Toast.makeText(getContext(), "SDK尚未进行初始化或者初始化失败，无法启动应用墙",
                    Toast.LENGTH_SHORT).show();
            throw new SdkNotInitException();
        } else if (!NetworkMonitor.isConnected()) {
            LogManager2.getInstance().log("网络不通，跳过显示SuperApp");
            Toast.makeText(getContext(), "请确认网络是否畅通", Toast.LENGTH_SHORT)
                    .show();
        } else if (jumpIndex == 0) {
            HomeActivity.start(SdkContext.getInstance().getMessage(0));
        } else if (jumpIndex == 1) {
            HomeActivity.start(SdkContext.getInstance().getMessage(1));
        } else if (jumpIndex == -1001) {
            HomeActivity.start("http://test.example/superapp_integral_wall/index.html");
        } else {
            Toast.makeText(getContext(), "传入了错误的参数", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by UiEventHandler on event 1026 before the state becomes INITED, so these singletons
     * are started before isInit can return true.
     */
    final void initOthers() {
        DownloadProxy.getInstance();
        ReportManager.getInstance();

        // 初始化接口
        InstallManager.getInstance().start2();
        LocalResManager.getInstance().init();
        InstallReportListener.init();
        InstallTracker.init();
        OpenManager.getInstance();

        SettingPresenter.getInstance().requestSettings();
    }

    private void initialize() {
        new RewardInitializer().start();
    }

    /**
     * Run by NetworkChangeListener while not INITED; it resets a new RewardInitializer with 0
     * instead of calling start, and leaves the state unchanged.
     */
    final void reInitialize() {

        new RewardInitializer().reset(0);
    }
}
