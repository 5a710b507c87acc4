/*
 * Runs as a sticky background service that sets up the shared app modules once per process and
 * then starts push mode, a notification provider and an hourly heartbeat report. sendPushRequest
 * checks the user's push switch for the device type and drops messages whose id is empty or
 * already recorded locally. It then asks the data service for the push content and opens
 * NotificationActivity if the home screen is showing. The response handler checks the id again,
 * reports that the push arrived and passes the entity to NotificationProvider. mAppType, mCmd and
 * mIsHomeScreen are shared between the request and those reports, and onDestroy cancels the
 * heartbeat and asks PushUtils to restart the service.
 */
package com.obrilor.player.core;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.com.iresearch.mapptracker.IRMonitor;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.exception.FSDump;
import com.obrilor.video.fudid.FSAppCanonialType;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.natives.FSNativeLibraryLoader;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSString;

import java.util.List;

public class NotificationService extends Service {

    /**
     * Built in initData and used by the response handler to turn a push entity into a
     * notification.
     */
    private NotificationProvider mNotificationProvider;

    private static final String TAG = "NotificationService";

    /**
     * A value of 1 selects the pad preference file in sendPushRequest and any other value selects
     * the phone one; it comes from the start intent, defaults to 0 and is passed on when the
     * service restarts.
     */
    private int mAppType = 0;

    /**
     * Holds the cmd of the latest sendPushRequest as text; the asynchronous response reads
     * whatever the last request wrote here.
     */
    private String mCmd = null;
    
    private static NotificationService mInstance;
    /**
     * Static, so a service that is recreated in the same process skips initFunPubModules.
     */
    private static boolean mIsFunPubModulesInit = false;

    /**
     * Written by each sendPushRequest; reportPushReach reads it for messages with sf "0".
     */
    private boolean mIsHomeScreen = false;
    
    private PushModeManager mPushModeManager;
    
    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms, so one heartbeat per hour.
     */
    private static final long SERVICEHB_REPORT_TIME_INTERNAL = 1 * 60 * 60 * 1000;
    private static final int SERVICEHB_REPORT = 1;
    
    private final String URL = "http://www.media-portal.example";

    public static NotificationService getInstance() {
		// Stays null until initData has run.
		return NotificationService.mInstance;
	}
    
    /**
     * Created with no looper argument, so it runs on the thread that called onCreate.
     */
    public Handler mServiceReportHandler;

    public NotificationService() {
        super();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is set only after setup returns, so a throw here leaves it false for the next
        // onCreate.
        if (!mIsFunPubModulesInit){
        	initFunPubModules();
        	mIsFunPubModulesInit = true;
        }
        
        // If initData throws, the service stops and the whole process is killed.
        try {
			initData();
		} catch (Throwable t) {
			t.printStackTrace();
			// Initialization failed: stop the service and kill this process
			stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent, mAppType keeps its current value and only START_STICKY is returned.
        if (intent != null) {
            mAppType = intent.getIntExtra("fs_push_app_type", 0);
            flags = START_STICKY;
            return super.onStartCommand(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending message ends the heartbeat loop, which re-posts itself.
        if(mServiceReportHandler != null) {
        	mServiceReportHandler.removeMessages(SERVICEHB_REPORT);
        	mServiceReportHandler = null;
        }
        PushUtils.restartPushService(this, mAppType);
    }

    /**
     * Order matters: preferences and config come first because the udid arguments read the channel
     * id from config, and FSApp needs the udid value.
     */
    private void initFunPubModules() {
        FSAppInfo appInfo = new FSAppInfo(FSAppType.APHONE, FSAppCanonialType.APHONE, PushUtils.getVersionName(this));

        FSPreference.getInstance().init(this);
        FSConfig.getInstance().init(this);
        final FSUdid.Args udidParams = new FSUdid.Args(
                appInfo.getAppType(),
                FSConfig.getInstance().getInt(FSConfig.ConfigID.CHANNEL_ID,0),
                FSDevice.Wifi.getMacAddress(this),
                FSDevice.Dev.getDeviceID(this),
                FSDevice.OS.getAndroidID(this)
        );
        FSUdid.getInstance().init(this, udidParams);
        FSApp.getInstance().init(this, appInfo.getAppType().getName(),
                PushUtils.getVersionName(this),
                FSUdid.getInstance().get(),
                FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID));
        FSApp.getInstance().setCanonialType(appInfo.getAppCanonialType().getName());
        FSLocal.getInstance().initi(this);
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000, which fits in an int before it is subtracted from
        // the long time.
        FSLocal.getInstance().clearPushRecord(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000); // Clear push records older than a week
        FSDirMgmt.getInstance().initi(this);
        FSNativeLibraryLoader.init(this);
        FSDump.getInstance().init(this);
        FSExecutor.getInstance().init();
        FSCache.getInstance().init(this);
        FSDas.getInstance().init(this, appInfo.getAppType().getName());
        FSReporter.getInstance().init();
    }

    private void initData() {
        mInstance = this;
        mPushModeManager = new PushModeManager();
        mPushModeManager.startPushMode();
        mNotificationProvider = new NotificationProvider(this);
        initHandler();
        // Sends the first heartbeat at once; handleMessage then schedules each later one.
        if(mServiceReportHandler != null) {
        	mServiceReportHandler.sendEmptyMessage(SERVICEHB_REPORT);
        }
        // Errors from the monitor setup are caught here, so they never reach onCreate's catch that
        // kills the process.
        try {
        	IRMonitor.getInstance(this).Init(this.getResources().getString(R.string.Appkey), 
        			FSApp.getInstance().getFudid(),false);
        } catch (Exception e) {
        	
        }
    }
    
    private void initHandler() {
    	if(mServiceReportHandler == null) {
    		mServiceReportHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case SERVICEHB_REPORT:
                    	reportServiceHb();
                    	// Schedules the next report one interval after this one, so reports
                    	// continue until onDestroy removes the message.
                    	mServiceReportHandler.sendEmptyMessageDelayed(SERVICEHB_REPORT, SERVICEHB_REPORT_TIME_INTERNAL);
                    	break;
                    default:
                        break;
                    }
                    super.handleMessage(msg);
                }

            };
    	}
    }
    
	public void sendPushRequest(int cmd, String cmd_str) {

		// The switch defaults to true when the preference key is missing.
		boolean pushNotificationSwitch = true;
		try {
			mCmd = Integer.toString(cmd);
			SharedPreferences sp;
			if (mAppType == 1) {
				sp = getSharedPreferences("fs_pref_push_apad",
						MODE_PRIVATE);
				if (sp != null) {
					pushNotificationSwitch = sp.getBoolean("receive_push_message_apad", true);
				}
			} else {
				sp = getSharedPreferences("fs_pref_push_aphone",
						MODE_PRIVATE);
				if (sp != null) {
				    pushNotificationSwitch = sp.getBoolean(
						"receive_push_message_aphone", true);
				}
			}
			FSLogcat.i(TAG, "Push notification switch in setting is : "
					+ pushNotificationSwitch);
			if (!pushNotificationSwitch) {
				return;
			}
			FSLogcat.i(TAG, "In sendPushRequest, cmd_str " + cmd_str);
			// The message id is the second field of cmd_str split on ':'; for example "a:123"
			// gives "123". With no colon there is no duplicate check, while "a::b" gives an empty
			// id and the method returns.
			if (!TextUtils.isEmpty(cmd_str)) {
				String[] messageIdArray = cmd_str.split(":");
				if (messageIdArray != null && messageIdArray.length > 1) {
					String messageId = messageIdArray[1];
					if (TextUtils.isEmpty(messageId) || isExistCurrentMessage(messageId)) {
						return;
					}
				}

			}

			// The call is asynchronous and the result arrives in mPushInfoDashandler.
			FSDas.getInstance().get(FSDasReq.PP_PUSH_CONTENT,
					FSHttpParams.newParams()
							.put("cli", FSApp.getInstance().getType())
							.put("mac", FSDevice.Wifi.getMacAddress(this))
							.put("ver", FSApp.getInstance().getVersion())
							.put("ps", cmd_str), mPushInfoDashandler);
		} catch (Exception e) {

		}
		// Reached unless one of the early returns fires, including when the request step throws.
		List<String> packNameList = PushUtils.getHomeAppPackName(this);
		mIsHomeScreen = PushUtils.isHomeScreen(this, packNameList);
		if (mIsHomeScreen) {
			Intent it = new Intent(this, NotificationActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}
    }
    
    private boolean isExistCurrentMessage(String messageId) {
    	// Defaults to true, so a failed lookup counts the message as already seen and suppresses
    	// it.
    	boolean isExistFlag = true;
    	try {
			isExistFlag = FSLocal.getInstance().existPushRecord(messageId);
		} catch (Exception e) {
			FSLogcat.e(TAG, " In isExistCurrentMessag error : " + FSString.wrap(e.getMessage()));
		}	
    	return isExistFlag;
    }
    
    private FSHandler mPushInfoDashandler = new FSHandler() {
        @Override
        public void onSuccess(SResp sResp) {
            try {
                FSPushEntity pushEntity = (FSPushEntity) sResp.getEntity();
                if (pushEntity != null) {
                	// Checks the id from the response itself, which also covers requests whose
                	// cmd_str held no id.
                	if(!isExistCurrentMessage(pushEntity.getAttr().getMsgid())) {
                		reportPushReach(pushEntity);
                		mNotificationProvider.dealPushEntityData(pushEntity, mAppType);
                	}
                }
            } catch (Exception e) {
            	FSLogcat.e(TAG, " Exception = " + FSString.wrap(e.getMessage()));
            }
        }

		@Override
        public void onFailed(EResp eResp) {
            FSLogcat.e(TAG, " onFailed eresp = " + eResp.getErrMsg());
        }
    };
    
    /**
     * Builds a reach report from the entity's attributes. ok is "2" if sf, t or type is empty and
     * "1" otherwise, and becomes "3" when sf is "0" and the home screen was not showing. sf "0",
     * "1" and "2" map to messagetype "2", "1" and "3", and any other value gives "0". For example,
     * sf "1", t "ugc" and type "browser" give messagetype "1", ok "1" and videotype "4", because
     * "browser" overrides the t mapping.
     */
    private void reportPushReach(FSPushEntity pushEntity) {
    	
        try {
        	String sf = pushEntity.getAttr().getSf();
        	String t = pushEntity.getAttr().getT();
        	String type = pushEntity.getAttr().getType();
        	String messageId = pushEntity.getAttr().getMsgid();
        	String ok = "";
        	if(PushUtils.isEmpty(sf) || PushUtils.isEmpty(t) || PushUtils.isEmpty(type)) {
        		ok = "2";
        	} else {
        		ok = "1";
        	}
        	
        	String messagetype = "0";
        	
        	if("0".equals(sf)) {
        		messagetype = "2";
        		if(!mIsHomeScreen) {
        			ok = "3";
        		}
        	} else if("1".equals(sf)){
        		messagetype = "1";
        	} else if("2".equals(sf)) {
        		messagetype = "3";
        	}
        	
        	String videotype = "5";
        	if("media".equals(t)) {
        		videotype = "2";
        	} else if("video".equals(t) || "ugc".equals(t) || "news".equals(t)) {
        		videotype = "1";
        	}
        	
        	// Checked last, so "browser" wins over any value of t.
        	if("browser".equals(type)) {
        		videotype = "4";
        	}
        	
        		
        	FSReporter.getInstance().report(FSReporter.Type.PUSHREACH,
        			FSHttpParams.newParams()
        			.put("messagetype", messagetype)
        			.put("messageid", messageId)
        			.put("videotype", videotype)
        			.put("ok", ok)
        			.put("cmd", mCmd));
        } catch (Exception e) {
           FSLogcat.e(TAG, " onFailed eresp = " + FSString.wrap(e.getMessage()));
        }
    }
    
    /**
     * Sends a heartbeat with no parameters; any failure is only logged, so the hourly loop keeps
     * going.
     */
    private void reportServiceHb() {
    	try {
			FSReporter.getInstance().report(FSReporter.Type.SERVICEHB,
					FSHttpParams.newParams());
		} catch (Exception e) {
			FSLogcat.e(TAG,
					" onFailed eresp = " + FSString.wrap(e.getMessage()));
		}
    }
    
}
