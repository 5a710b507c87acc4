/*
 * Sends ad exposure and click reports through the tracking channel each ad names. FSAdReport is a
 * singleton facade, and init must run first: it gives AdReport the application context and sets up
 * the Countly MMA SDK with a URL from preferences. Each exposure view carries a point on the same
 * scale as the time argument. reportExpose sends a view when time equals its point, and
 * reportExposeEnd sends the views whose point is negative. Provider strings resolve through
 * Receiver.find, and AdReport then sends each URL by plain HTTP GET, through the MMA SDK or
 * through MobileTracking.
 */
package com.obrilor.video.report;

import android.content.Context;
import android.text.TextUtils;

import cn.com.mma.mobile.tracking.api.Countly;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.welvimex.mobile.tracking.MobileTracking;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FSAdReport {

    /**
     * Created eagerly when the class loads, and getInstance returns it.
     */
    private static FSAdReport mInstance = new FSAdReport();
    private Context mContext = null;
    /**
     * Does the per-channel sending and holds the context that MobileTracking needs.
     */
    private AdReport mReport = new AdReport();
    
    /**
     * Tracking channels, keyed by the lowercase provider name found in ad data.
     */
    public enum Receiver {
        OBRILOR("obrilor"),
        ADMASTER("admaster"),
        MIAOZHEN("miaozhen"),
        GENERAL("general"),
        WELVIMEX("welvimex"),
        UNKNOWN("unknown");

        public String name = null;

        /**
         * Each constant registers itself in mReceivers under its name, which is the map find
         * reads.
         */
        Receiver(String name) {
            this.name = name;
            mReceivers.put(this.name, this);
        }

        /**
         * Lookup is case-insensitive through lowercasing. A null, empty or unregistered name
         * yields UNKNOWN, which is reported as a plain GET like OBRILOR.
         */
        public static Receiver find(String name) {
            Receiver recv = Receiver.UNKNOWN;

            if (!TextUtils.isEmpty(name)) {
                name = name.toLowerCase(Locale.ROOT);
                if (mReceivers.containsKey(name)) {
                    recv = mReceivers.get(name);
                }
            }

            return recv;
        }    
    }
    /**
     * Lowercase provider name to Receiver, filled by the enum constructors.
     */
    private static HashMap<String, Receiver> mReceivers = new HashMap<String, FSAdReport.Receiver>();

    private FSAdReport() {

    }

    public static FSAdReport getInstance() {
        if (mInstance == null) {
            mInstance = new FSAdReport();
        }
        return mInstance;
    }

    /**
     * Must run before MMA or Welvimex reporting. Countly is set up with the MMA URL preference of
     * the app type (the pad's is stored under PREF_AD_APD_MMA_URL), and AdReport needs the
     * context for MobileTracking. Only the application context is kept.
     */
    public void init(Context ctx) {
        mContext = ctx.getApplicationContext();
        mReport.setContext(ctx.getApplicationContext());
        // The APAD app type reads its own MMA URL preference, and every other app type uses
        // PREF_AD_MMA_URL.
        FSPreference.PrefID mmaUrl = FSAppType.APAD.getName().equals(FSApp.getInstance().getType())
                ? FSPreference.PrefID.PREF_AD_APD_MMA_URL : FSPreference.PrefID.PREF_AD_MMA_URL;
        Countly.sharedInstance().init(ctx.getApplicationContext(),
                FSPreference.getInstance().getString(mmaUrl));
    }
    
    /**
     * The String overloads are resolved by Receiver.find inside AdReport, so an unknown provider
     * name is sent as a plain GET.
     */
    public void reportView(String provider, String url) {
        mReport.reportExpose(provider, url);
    }
    
    public void reportView(Receiver provider, String url) {
        mReport.reportExpose(provider, url);
    }
    
    public void reportClick(String provider, String url) {
        mReport.reportClick(provider, url);
    }
    
    public void reportClick(Receiver provider, String url) {
        mReport.reportClick(provider, url);
    }

    /**
     * Each view in the list is checked against the same time.
     */
    public void reportExposesEnd(List<FSAdEntity.View> views, int time) {
        for (FSAdEntity.View v : views) {
            reportExposeEnd(v, time);
        }
    }
    
    public void reportExposeEnd(FSAdEntity.View view, int time) {
        // Only views with a negative point are sent here, and the others are left to reportExpose.
        // The time passed in is still used for the Obrilor duration.
        if (view.getPoint() < 0) {
            reportExposeDirect(view, time);
        }
    }
    
    /**
     * Each view is sent only if its point equals time. For example, at time 15 a view with point
     * 15 is sent and one with point 30 is not.
     */
    public void reportExposes(List<FSAdEntity.View> views, int time) {
        for (FSAdEntity.View v : views) {
            reportExpose(v, time);
        }
    }
    
    public void reportExpose(FSAdEntity.View view, int time) {
        // The match is exact, so a sequence of times that steps over a point (14, then 16 for
        // point 15) never sends that view here.
        if (time == view.getPoint()) {
            reportExposeDirect(view, time);
        }
    }

    private void reportExposeDirect(FSAdEntity.View view, int time) {
        // A null, empty or unregistered provider string gives UNKNOWN, which is sent by plain GET.
        Receiver p = Receiver.find(view.getProvider());
        String url = view.getUrl();
        // Obrilor URLs get the exposure time in milliseconds. For example, time 5 appends
        // "&t=5000". The "&" assumes the URL already has a query string.
        if (p == Receiver.OBRILOR) {
            url = url + "&t=" + (time * 1000);
        }
        mReport.reportExpose(p, url);
    }

    public void reportClicks(List<FSAdEntity.Click> clicks) {
        for (FSAdEntity.Click c : clicks) {
            reportClick(c);
        }
    }

    /**
     * The provider stays a string here and is resolved inside AdReport.
     */
    public void reportClick(FSAdEntity.Click click) {
        mReport.reportClick(click.getProvider(), click.getUrl());
    }

    /**
     * Sends one report URL per call through its channel. setContext must run before WELVIMEX
     * reports, because MobileTracking.getInstance receives mContext.
     */
    public static class AdReport {

        private final String TAG = "AdReport";
        private Context mContext;
        
        public AdReport() {
            
        }
        
        public void setContext(Context ctx) {
            mContext = ctx;
        }
        
        public void reportExpose(String provider, String url) {
            reportExpose(Receiver.find(provider), url);
        }
        
        /**
         * ADMASTER and MIAOZHEN both go through the MMA SDK (Countly). WELVIMEX goes through
         * MobileTracking. Everything else is a direct GET of the URL.
         */
        public void reportExpose(Receiver provider, String url) {
            // Each Receiver constant has a case, so this switch covers every value without a
            // default.
            switch(provider) {
            case OBRILOR:
            case UNKNOWN:
            case GENERAL:
                reportByUrl(url);
                break;
            case ADMASTER:
            case MIAOZHEN:
                reportViewByMMA(url);
                break;
            case WELVIMEX:
                reportViewByWelvimex(url);
                break;
            }
        }
        
        public void reportClick(String provider, String url) {
            reportClick(Receiver.find(provider), url);
        }
        
        /**
         * Same routing as reportExpose, but the SDK channels get a click call instead of an
         * exposure call.
         */
        public void reportClick(Receiver provider, String url) {
            switch(provider) {
            case OBRILOR:
            case UNKNOWN:
            case GENERAL:
                reportByUrl(url);
                break;
            case ADMASTER:
            case MIAOZHEN:
                reportClickByMMA(url);
                break;
            case WELVIMEX:
                reportClickByWelvimex(url);
                break;
            }
        }

        private void reportByUrl(String url) {
            try {
                // The request goes through the default HTTP client with the retry count from
                // config. The handler only logs the outcome: error, failure, each retry and
                // success. If building a log message throws, a shorter message with the exception
                // text is logged instead, and a retry message that throws is dropped.
                FSHttp.defaultHttpClient().get(url,
                        FSConfig.getInstance().getInt(FSConfig.ConfigID.AD_REPORT_MAX_RETRY_COUNT),
                        new FSHttpHandler() {
                            @Override
                            public void onError(FSHttpRequest req, String errMsg) {
                                try {
                                    FSLogger.getInstance().loge(FSLogger.LT.AD_REPORT,
                                            "report: " + req.getUrlString() + " failed, error: " + errMsg);
                                } catch (Exception e) {
                                    FSLogger.getInstance().loge(FSLogger.LT.AD_REPORT,
                                            "report: " + req.getUrlString() + " failed, msg: " + e.getMessage());
                                }
                            }

                            @Override
                            public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                                try {
                                    FSLogger.getInstance().logf(FSLogger.LT.AD_REPORT,
                                            "report: " + req.getUrlString() + " failed, time used: " + resp.getTimeUsed()
                                                    + "ms");
                                } catch (Exception e) {
                                    FSLogger.getInstance().logf(FSLogger.LT.AD_REPORT,
                                            "report: " + req.getUrlString() + " failed, msg: " + e.getMessage());
                                }
                            }

                            @Override
                            public void onRetry(FSHttpRequest req, String reason) {
                                try {
                                    FSLogger.getInstance().logf(FSLogger.LT.AD_REPORT,
                                            "report: " + req.getUrlString() + " failed, reason: " + reason
                                                    + ", will retry later.");
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                                try {
                                    FSLogger.getInstance().logs(FSLogger.LT.AD_REPORT,
                                            "report: " + req.getUrlString() + " success, time used: "
                                                    + resp.getTimeUsed() + "ms");
                                } catch (Exception e) {
                                    FSLogger.getInstance().logs(FSLogger.LT.AD_REPORT,
                                            "report: " + req.getUrlString() + " success, msg: " + e.getMessage());
                                }
                            }
                        });
            } catch (Throwable t) {
                // Any Throwable raised while issuing the request is logged at debug level and
                // swallowed.
                FSLogcat.d(TAG, "reportByUrl", t);
            }
        }

        /**
         * ADMASTER and MIAOZHEN both use the shared Countly instance that init set up with the
         * configured MMA URL. Any Throwable is logged at debug level and swallowed.
         */
        private void reportViewByMMA(String url) {
            try {
                Countly.sharedInstance().onExpose(url);
            } catch (Throwable t) {
               FSLogcat.d(TAG, "reportViewBySdk", t);
            }
        }
        
        private void reportClickByMMA(String url) {
            try {
                Countly.sharedInstance().onClick(url);
            } catch (Throwable t) {
                FSLogcat.d(TAG, "reportClickBySdk", t);
            }
        }
        
        private void reportViewByWelvimex(String url) {
            try {
                // MobileTracking is fetched for mContext on every call, and any Throwable is
                // logged and swallowed.
                MobileTracking.getInstance(mContext).onExpose(url);
            } catch (Throwable t) {
               FSLogcat.d(TAG, "reportViewBySdk", t);
            }
        }
        
        private void reportClickByWelvimex(String url) {
            try {
                MobileTracking.getInstance(mContext).onClick(url);
            } catch (Throwable t) {
                FSLogcat.d(TAG, "reportClickBySdk", t);
            }
        }
        
    }
}
