/*
 * init collects the app's fudid, version and canonical type into one parameter set that later
 * operation reports share; until init runs, the field stays null.
 */
package com.obrilor.video.report;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSApp;

/**
 * 运营位统计（FSDasReq.RT_OPERATION_*）：init 取得各次上报共用的参数
 */
public class FSOperationReport {

    private static FSHttpParams sCommonParams = null;

    public static void init() {
        FSApp app = FSApp.getInstance();
        sCommonParams = FSHttpParams.newParams()
                .put("fudid", app.getFudid())
                .put("ver", app.getVersion())
                .put("apptype", app.getCanonialType());
    }
}
