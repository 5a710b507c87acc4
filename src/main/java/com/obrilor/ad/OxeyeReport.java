/*
 * Singleton that writes one ad-quality line per success or failure to the business log, and only
 * while the PREF_AD_REPORT preference reads true. The preference is read again on every call, so
 * switching it on or off takes effect with the next report.
 */
package com.obrilor.ad;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogger;

/**
 * 广告加载与展示的质量统计：第三方广告、素材下载、展示的成败与耗时。
 * 只在广告配置打开统计（PREF_AD_REPORT）时记录，写入业务日志（随日志上传）。
 */
public class OxeyeReport {

    private static OxeyeReport instance = null;

    public enum Code {
        THIRDPARTY, // 第三方广告
        MATERIAL,   // 素材下载
        SHOW        // 展示
    }

    private OxeyeReport() {
    }

    /**
     * The instance is created lazily under the class lock, so concurrent first calls still share
     * one instance.
     */
    public static synchronized OxeyeReport getInstance() {
        if (instance == null) {
            instance = new OxeyeReport();
        }
        return instance;
    }

    /**
     * @param ap     广告位
     * @param ms     耗时（毫秒，未知时为 -1）
     * @param reason 失败原因或错误码
     */
    public void reportFailed(Code code, String ap, long ms, String reason) {
        if (isEnabled()) {
            // Failures go through logf and successes through logs. A failure line reads like
            // "oxeye: MATERIAL, ap: X, time used: 120ms, reason: E".
            FSLogger.getInstance().logf(FSLogger.LT.AD_REPORT, "oxeye: " + code + ", ap: " + ap + ", time used: " + ms + "ms, reason: " + reason);
        }
    }

    public void reportSuccess(Code code, String ap, long ms) {
        if (isEnabled()) {
            FSLogger.getInstance().logs(FSLogger.LT.AD_REPORT, "oxeye: " + code + ", ap: " + ap + ", time used: " + ms + "ms");
        }
    }

    private boolean isEnabled() {
        return FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_AD_REPORT);
    }
}
