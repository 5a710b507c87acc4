/*
 * Sends statistics events as fire-and-forget GETs. Each Type names a path under the report host.
 * report builds the query from the caller's parameters, then the common parameters that init
 * stored on the shared instance, then the network type. It hands the query to the default HTTP
 * client with up to two retries. Results are only logged, and any exception while building or
 * sending is caught, so a report never throws to the caller.
 */
package com.obrilor.video.report;

import android.text.TextUtils;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

/**
 * 统计上报：播放、下载、缓冲、卡顿、启动、退出、推送等事件，每种事件以 GET 发往统计服务器上
 * 各自的地址，带上公共参数（init 时取得）与调用方的参数
 */
public class FSReporter {

    private static final String TAG = "FSReporter";
    private static final String REPORT_HOST = "http://stat.videostat.example/ecom_mobile/";
    /**
     * Passed to the HTTP client as the retry count for each report.
     */
    private static final int MAX_RETRY_COUNT = 2;

    private static FSReporter instance = null;

    /**
     * init 之前的上报只带调用方的参数
     */
    private FSHttpParams mCommonParams = null;

    public enum Type {
        PLAY("play"),
        DOWNLOAD("download"),
        FBUFFER("fbuffer"),
        DBUFFER("dbuffer"),
        STUCK("stuck"),
        PLAYTM("playtm"),
        PLAYFAILED("playfailed"),
        BOOTSTRAP("bootstrap"),
        EXIT("exit"),
        PUSHCLICK("pushclick"),
        FSPLAY("fsplay"),
        PUSHREACH("pushreach"),
        SERVICEHB("servicehb");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getUrl() {
            // The event name becomes the last path segment, so PLAY goes to the host followed by
            // "play".
            return REPORT_HOST + name;
        }
    }

    private FSReporter() {
    }

    public static synchronized FSReporter getInstance() {
        if (instance == null) {
            instance = new FSReporter();
        }
        return instance;
    }

    /**
     * 取应用的公共参数；应用信息（FSApp）须已初始化
     */
    public void init() {
        FSApp app = FSApp.getInstance();
        // dev joins the app type, OS version and model with underscores.
        mCommonParams = FSHttpParams.newParams()
                .put("dev", app.getType() + "_" + FSDevice.OS.getVersion() + "_" + FSDevice.OS.getModel())
                .put("mac", app.getMac())
                .put("ver", app.getVersion())
                .put("fudid", app.getFudid())
                .put("sid", app.getSid())
                .put("apptype", app.getCanonialType());
    }

    /**
     * 调用方的参数在前，同名的公共参数不覆盖它；网络类型作为 nt 附上
     */
    public void report(Type type, FSHttpParams params) {
        try {
            FSHttpParams all = FSHttpParams.newParams().mergeToEnd(params);
            // The field is read once into a local, so the null check and the merge use the same
            // value even if init runs at the same moment.
            FSHttpParams common = mCommonParams;
            if (common != null) {
                all.mergeToEnd(common);
            }
            // A caller can set its own nt. Only when none is present is the current network type
            // added.
            if (all.get("nt") == null) {
                all.put("nt", getNetworkType());
            }
            String url = type.getUrl() + "?" + all.encode();
            // The handler only logs. onRetry is empty, so retries leave no trace.
            FSHttp.defaultHttpClient().get(url, MAX_RETRY_COUNT, new FSHttpHandler() {
                @Override
                public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                    FSLogcat.d(TAG, "report success: " + req.getUrlString());
                }

                @Override
                public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                    FSLogcat.e(TAG, "report failed: " + req.getUrlString() + ", " + resp.getMsg());
                }

                @Override
                public void onError(FSHttpRequest req, String errMsg) {
                    FSLogcat.e(TAG, "report error: " + req.getUrlString() + ", " + errMsg);
                }

                @Override
                public void onRetry(FSHttpRequest req, String reason) {
                }
            });
        } catch (Exception e) {
            FSLogcat.e(TAG, "report " + type + " failed: " + e.getMessage());
        }
    }

    /**
     * 清晰度代码转为上报用的数字：流畅 1，标清 2，高清 3，超清 4，其他 0
     */
    public static int convertClarityToReportDef(String definitionCode) {
        // Null or empty codes give 0, as unknown codes do. Matching is exact and case-sensitive,
        // so "sd" gives 2 but "SD" gives 0.
        if (TextUtils.isEmpty(definitionCode)) {
            return 0;
        }
        if ("tv".equals(definitionCode) || "fluent".equals(definitionCode)) {
            return 1;
        }
        if ("dvd".equals(definitionCode) || "sd".equals(definitionCode) || "normal".equals(definitionCode)) {
            return 2;
        }
        if ("hd".equals(definitionCode) || "high".equals(definitionCode)) {
            return 3;
        }
        if ("super".equals(definitionCode)) {
            return 4;
        }
        return 0;
    }

    /**
     * "1" Wi-Fi，"2" 移动网络，"3" 其他或无网络
     */
    private String getNetworkType() {
        FSApp.NetType type = FSApp.getInstance().getCurrentNetType();
        // Any net type other than WIFI or MOBILE, including a null value, is reported as "3".
        return type == FSApp.NetType.WIFI ? "1" : (type == FSApp.NetType.MOBILE ? "2" : "3");
    }
}
