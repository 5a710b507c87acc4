/*
 * Central access point for the protocol layer's environment: a lazily created singleton loads
 * three implementations by class name at construction and forwards each query to the base,
 * provider or tracking object. When a load failed, that field stays null and each accessor returns
 * a fixed default or null instead of dereferencing it. It also keeps the server clock offset
 * computed from each response header.
 */
package com.tencent.assistant.protocol.environment;

import android.content.Context;

import com.tencent.assistant.protocol.Log2;
import com.tencent.assistant.protocol.environment.info.ClientInfo;
import com.tencent.assistant.protocol.environment.info.NetEnvInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;

import org.apache.http.impl.client.DefaultHttpClient;

public class Environment2 {

    private static Environment2 instance;

    /**
     * Never changed in this class, so each init method always attempts its load.
     */
    private int initState = 0;

    private EnvironmentBase base = null;

    private EnvironmentProvider provider = null;

    private TrackingProvider tracking = null;

    /**
     * Server clock minus local clock in milliseconds; stays 0 until updateRspHead runs with a
     * loaded base.
     */
    private long svrTimeDiff = 0;

    private Environment2() {

        initBase();
        initTracking();
        initProvider();

    }

    // implementations are loaded by class name
    private void initBase() {
        if (initState == 0) {
            try {
                // A failed load only prints the stack trace and leaves base null; the other two
                // loads still run.
                base = (EnvironmentBase) Class.forName("com.tencent.assistant.protocol.a.b.b").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    private void initProvider() {
        if (initState == 0) {
            try {
                provider = (EnvironmentProvider) Class.forName("com.tencent.assistant.protocol.a.b.a").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTracking() {
        if (initState == 0) {
            try {
                tracking = (TrackingProvider) Class.forName("com.tencent.assistant.protocol.a.b.c").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * synchronized so threads racing on first use share one instance and the reflective loading
     * happens once.
     */
    public static synchronized Environment2 getInstance() {
        if (instance == null) {
            instance = new Environment2();
        }
        return instance;
    }

    public void updateRspHead(RspHead head, long netTimeStamp) {
        if (base != null) {
            // Worked example for the offset below: request stamp 1000, now 1200, server timestamp
            // 5000 gives 200/2 + 5000 - 1200 = 3900 ms.
            base.updateRspHead(head);

            // server clock offset, taking half the round trip as latency
            svrTimeDiff = (System.currentTimeMillis() - netTimeStamp) / 2
                    + head.svrTimestamp
                    - System.currentTimeMillis();
            Log2.log("Environment", "onUpdateRspHeadData svrTimestampDiff...."
                    + svrTimeDiff);
        }
    }

    public DefaultHttpClient getHttpClient() {
        DefaultHttpClient rtnC = null;
        if (base != null) {
            rtnC = base.getHttpClient();
        }
        // Without a base or its client, a fresh DefaultHttpClient is created on every call rather
        // than cached.
        return rtnC != null ? rtnC : new DefaultHttpClient();
    }

    public NetEnvInfo getNetInfo() {
        return base != null ? base.getNetInfo() : null;
    }

    public ClientInfo getClientInfo() {
        return base != null ? base.getClientInfo() : null;
    }

    public String getDeviceId() {
        if (base != null) {
            return base.getDeviceId();
        }
        return "";
    }

    public Context getContext() {
        return provider != null ? provider.getContext() : null;
    }

    public int getNetworkState() {
        // Returns the provider's app id, or 0 when no provider loaded.
        return provider != null ? provider.getAppId() : 0;
    }

    public boolean isNetworkReady() {
        // Reports ready when no provider loaded.
        return provider != null ? provider.isNetworkReady() : true;
    }

    public void refreshNetwork() {
        if (provider != null) {
            provider.clearCache();
        }
    }

    public ResponseIdChecker getTrackingInfo() {
        return tracking != null ? tracking.getResponseIdChecker() : null;
    }

    public long getSvrTimeDiff() {
        return svrTimeDiff;
    }

    public long getTimeoutMs() {
        // Provider values are seconds; provider a returns 3600, giving 3,600,000 ms, the same as
        // the fallback.
        return provider != null ? provider.getCacheExpireSeconds() * 1000
                : 60 * 60 * 1000;
    }

    public long getRetryIntervalMs() {
        // Provider a's 60 becomes 60,000 ms, matching the fallback.
        return provider != null ? provider.getRetryCount() * 1000 : 60 * 1000;
    }

    public int getNetworkType() {
        return base != null ? base.getNetworkType() : -1;
    }

    public int getSocketTimeoutMs() {
        int rsp = 45000;
        // Type 1 maps to 15000 ms and 2 to 30000 ms; 3, -1 and any other code keep 45000 ms.
        switch (getNetworkType()) {
            case 1:
                rsp = 15000;
                break;
            case 2:
                rsp = 30000;
                break;
        }

        return rsp;
    }
}
