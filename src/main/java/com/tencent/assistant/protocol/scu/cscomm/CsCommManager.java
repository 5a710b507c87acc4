/*
 * Binds the native superapp_base library. A static initializer loads it when the class is first
 * used and starts the authenticated communication channel with the SDK context and the stored app
 * key and secret. Afterwards the native methods encrypt outgoing Request objects into PkgReq
 * packets and decrypt PkgRsp packets into Response objects. getInstance lazily creates one shared
 * instance for the instance-level encrypt and decrypt calls.
 */
package com.tencent.assistant.protocol.scu.cscomm;

import android.content.Context;
import android.util.Log;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;

public class CsCommManager {
    private static final String TAG = "superapp_cscomm";
    private static CsCommManager instance = null;

    private boolean isIniting = false;

    /**
     * 获取单例
     * 
     * @return
     */
    public static synchronized CsCommManager getInstance() {
        if ( instance == null ) {
            instance = new CsCommManager();
        }
        return instance;
    }
    
    static {
        Log.i(TAG,"load superapp_base lib");
        try{
            System.loadLibrary("superapp_base");
            Log.i(TAG, "startAuthComm ret = " + startAuthComm(SdkContext.getInstance().getContext2(), SuperAppInfo.getAppKey(), SuperAppInfo.getAppSecret()));
            
        }catch (Throwable e) {
            try{
            	Log.i(TAG, "load superapp_base.so failed, load form appself's path");
            	// Reached when loading from the system library path fails or startAuthComm throws;
            	// this path loads the library from the app's data directory under lib and starts
            	// the channel again, and a second failure is only logged.
            	System.load( SdkContext.getInstance().getContext2().getApplicationInfo().dataDir + "/lib/libsuperapp_base.so" );
                startAuthComm(SdkContext.getInstance().getContext2(), SuperAppInfo.getAppKey(), SuperAppInfo.getAppSecret());
            }catch (Throwable e1) {
            	Log.e(TAG, "load superapp_base.so failed : ", e1 );
            }
        }
    }
    
    /**
     * 启动通信建链
     * 
     * @param ctx
     * @param appkey
     * @param appsecret
     * @return
     */
    public static native int startAuthComm(Context ctx, String appkey, String appsecret);
    
    public static native void stopAuthComm();

    public native int encryptRequest( Request request, PkgReq pkgReq );

    public native int decryptResponse( PkgRsp pkgRsp, Response response );

    public static native void clearAuthTicket();
}
