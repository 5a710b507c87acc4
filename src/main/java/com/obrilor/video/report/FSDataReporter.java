/*
 * Reports play and download statistics to the data service as GET requests. It is a lazily created
 * singleton, and init must run once first. init builds the parameters every report shares (device,
 * MAC, version, fudid, sid and app type) and keeps the context used for the network type. Each
 * report method merges those common parameters with its own ids, a protocol number and a network
 * code. It then builds a route path plus encoded query and passes it to FSDas with a handler that
 * only logs success or failure. Errors from building or sending a report are logged and not
 * rethrown.
 */
package com.obrilor.video.report;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.util.HashMap;
import java.util.Map;

public class FSDataReporter {

    private static final String TAG = "FSDataReporter";

    /**
     * volatile makes the double-checked locking below work, so another thread cannot see a partly
     * built instance.
     */
    private static volatile FSDataReporter instance = null;
    private Context mContext;
    /**
     * Static and replaced on each init call. Every report reads it, so init must run before any
     * report.
     */
    private static Map<String, String> mCommonParams;

    public static FSDataReporter getInstance() {
        // Double check locking pattern
        if (instance == null) {
            synchronized (FSDataReporter.class) {
                if (instance == null) {
                    instance = new FSDataReporter();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        mContext = context;

        mCommonParams = new HashMap<String, String>();
        // Example: app type "apad", OS version "4.4" and model "M1" give "apad_4.4_M1".
        mCommonParams.put("dev", FSApp.getInstance().getType() + "_" + FSDevice.OS.getVersion() + "_" + FSDevice.OS.getModel());
        mCommonParams.put("mac", FSApp.getInstance().getMac());
        mCommonParams.put("ver", FSApp.getInstance().getVersion());
        mCommonParams.put("fudid", FSApp.getInstance().getFudid());
        mCommonParams.put("sid", FSApp.getInstance().getSid());
        mCommonParams.put("apptype", FSApp.getInstance().getCanonialType());

    }

    /**
     * Shared by the aggregate play and download reports. Its callbacks are synchronized on the
     * handler, unlike those of the relate and VIP handlers.
     */
    private FSHandler mReportHandler = new FSHandler() {

        @Override
        public synchronized void onSuccess(SResp resp) {
            FSLogcat.i(TAG, String.format("report->url:%s->success", resp.getUrl()));
        }

        @Override
        public synchronized void onFailed(EResp resp) {

            FSLogcat.e(TAG,
                    String.format("report->url:%s->failed->error:%s", resp.getUrl(), resp.getErrMsg()));

        }
    };

    public void reportAggregatePlay(String mid, String eid, String vid, String siteId) {
        FSHttpParams params = FSHttpParams.newParams();

        // The common parameters go in first, then the report's own keys and the nt code.
        params.put(mCommonParams);

        params.put("rprotocol", getAggregatePlayProtocol());
        params.put("mid", mid);
        params.put("eid", eid);
        params.put("vid", vid);
        params.put("siteid", siteId);

        params.put("nt", getNetworkType());

        try {
            String url = buildUrl(FSDasReq.STAT_AGGREGATE_PLAY, params);
            // A null URL from buildUrl skips the request without any log.
            if (!TextUtils.isEmpty(url)) {
                // The string FSDas returns replaces url and is the value that gets logged.
                url = FSDas.getInstance().get(url, FSBaseEntity.class, 1, mReportHandler, false);
                FSLogcat.i(TAG, "report aggregate play, url: " + url);
            }
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "report aggregate play failed: " + e.getMessage());
        }
    }

    /**
     * Synchronized on the reporter, unlike the other reports. Otherwise it runs the same steps
     * with the download route and protocol.
     */
    public synchronized void reportAggregateDownload(String mid, String eid, String vid, String siteId) {
        FSHttpParams params = FSHttpParams.newParams();

        params.put(mCommonParams);

        params.put("rprotocol", getAggregateDownloadProtocol());
        params.put("mid", mid);
        params.put("eid", eid);
        params.put("vid", vid);
        params.put("siteid", siteId);

        params.put("nt", getNetworkType());

        try {
            String url = buildUrl(FSDasReq.STAT_AGGREGATE_DOWNLOAD, params);
            if (!TextUtils.isEmpty(url)) {
                url = FSDas.getInstance().get(url, FSBaseEntity.class, 1, mReportHandler, false);
                FSLogcat.i(TAG, "report aggregate download, url: " + url);
            }
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "report aggregate download failed: " + e.getMessage());
        }
    }

    /**
     * Returns the route path, "?" and the encoded parameters. If encoding throws, the exception is
     * only logged and null is returned, which callers treat as nothing to send.
     */
    private String buildUrl(FSDasReq route, FSHttpParams params) {
        String url = null;
        try {
            url = route.getPath() + "?" + params.encode();
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
        return url;
    }

    private String getNetworkType() {
        FSDevice.Network.Type type = FSDevice.Network.getType(mContext);
        // Maps the connection to the nt code: WIFI gives "1", MOBILE gives "2" and any other type
        // gives "3".
        return type == FSDevice.Network.Type.WIFI ? "1" : (type == FSDevice.Network.Type.MOBILE ? "2" : "3");
    }

    /**
     * Each report type has its own protocol getter, and all three return "1".
     */
    private String getAggregatePlayProtocol() {
        return "1";
    }

    private String getRelatePlayProtocol() {
        return "1";
    }

    private String getAggregateDownloadProtocol() {
        return "1";
    }

    /**
     * Used only by the relate play report, and it logs the same way as mReportHandler.
     */
    private FSHandler mRelatePlayHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp resp) {
            FSLogcat.i(TAG, String.format("report->url:%s->success", resp.getUrl()));
        }

        @Override
        public void onFailed(EResp resp) {

            FSLogcat.e(TAG,
                    String.format("report->url:%s->failed->error:%s", resp.getUrl(), resp.getErrMsg()));

        }
    };

    /**
     * The six ids are sent as given under their own keys, with the relate protocol, to
     * STAT_RELATE_PLAY.
     */
    public void reportRelatePlay(String smid, String seid, String svid, String dmid, String deid, String dvid) {
        FSHttpParams params = FSHttpParams.newParams();

        params.put(mCommonParams);

        params.put("rprotocol", getRelatePlayProtocol());
        params.put("smid", smid);
        params.put("seid", seid);
        params.put("svid", svid);
        params.put("dmid", dmid);
        params.put("deid", deid);
        params.put("dvid", dvid);

        params.put("nt", getNetworkType());

        try {
            String url = buildUrl(FSDasReq.STAT_RELATE_PLAY, params);
            if (!TextUtils.isEmpty(url)) {
                url = FSDas.getInstance().get(url, FSBaseEntity.class, 1, mRelatePlayHandler, false);
                FSLogcat.i(TAG, "report relate play, url: " + url);
            }
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "report relate play failed: " + e.getMessage());
        }

    }

    private FSHandler mVipPlayHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp resp) {
            FSLogcat.i(TAG, String.format("report->url:%s->success", resp.getUrl()));
        }

        @Override
        public void onFailed(EResp resp) {

            FSLogcat.e(TAG,
                    String.format("report->url:%s->failed->error:%s", resp.getUrl(), resp.getErrMsg()));

        }
    };

    /**
     * The VIP play report reuses getRelatePlayProtocol and sends no siteid.
     */
    public void reportVipPlay(String mid, String eid, String vid) {
        FSHttpParams params = FSHttpParams.newParams();

        params.put(mCommonParams);

        params.put("rprotocol", getRelatePlayProtocol());
        params.put("mid", mid);
        params.put("eid", eid);
        params.put("vid", vid);
        params.put("nt", getNetworkType());

        try {
            String url = buildUrl(FSDasReq.STAT_VIP_PLAY, params);
            if (!TextUtils.isEmpty(url)) {
                url = FSDas.getInstance().get(url, FSBaseEntity.class, 1, mVipPlayHandler, false);
                FSLogcat.i(TAG, "report relate play, url: " + url);
            }
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "report relate play failed: " + e.getMessage());
        }

    }
}
