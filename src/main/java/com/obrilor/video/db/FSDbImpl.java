/*
 * Supplies database access objects that share one helper created from a Context in init. open maps
 * each Dao constant to a new DAO of the matching type, built on the helper's writable database,
 * and destroy closes that helper. Every open call creates a new DAO object.
 */
package com.obrilor.video.db;

import android.content.Context;

public class FSDbImpl extends FSDb {
    /**
     * Null until init runs; destroy checks for this, open does not.
     */
    private FSDbObrilor dbObrilor;

    public FSDbImpl() {
    }

    /**
     * Must run before open; until then dbObrilor is null and open throws.
     */
    @Override
    public void init(Context context) {
        this.dbObrilor = new FSDbObrilor(context);
    }

    @Override
    public FSDao open(FSDao.Dao dao) {
        // Stays null when dao matches no case below, and a null dao throws NullPointerException at
        // the switch.
        FSDao ret = null;
        switch (dao) {
            case COOKIE:
                // getWritableDatabase is called afresh in each case, so each DAO gets whatever the
                // helper returns at the moment of this call.
                ret = new FSCookieDao(dbObrilor.getWritableDatabase());
                break;
            case PUSH:
                ret = new FSPushDao(dbObrilor.getWritableDatabase());
                break;
            case DOWNLOAD:
                ret = new FSDownloadDao(dbObrilor.getWritableDatabase());
                break;
            case FAVORITE:
                ret = new FSFavoriteDao(dbObrilor.getWritableDatabase());
                break;
            case PRAISE:
                ret = new FSPraiseDao(dbObrilor.getWritableDatabase());
                break;
            case HISTORY:
                ret = new FSHistoryDao(dbObrilor.getWritableDatabase());
                break;
            case APP_DOWNLOAD:
                ret = new FSAppDownloadDao(dbObrilor.getWritableDatabase());
                break;
            case LOCAL_VIDEO:
                ret = new FSLocalVideoDao(dbObrilor.getWritableDatabase());
                break;
            case LIVE_ORDER:
                ret = new FSLiveOrderDao(dbObrilor.getWritableDatabase());
                break;
            case CHANNEL:
                ret = new FSChannelDao(dbObrilor.getWritableDatabase());
                break;
            case SUBSCRIPTION:
                ret = new FSSubscriptionDAO(dbObrilor.getWritableDatabase());
                break;
            case DOWNLOAD_VIDEO:
                ret = new FSDownloadVideoDao(dbObrilor.getWritableDatabase());
                break;
            case DOWNLOAD_AGGREGATE:
                ret = new FSDownloadAggregateDao(
                        dbObrilor.getWritableDatabase());
                break;
            case DOWNLOAD_AGGREGATE_FILE:
                ret = new FSDownloadAggregateFileDao(
                        dbObrilor.getWritableDatabase());
                break;
        }
        return ret;
    }

    @Override
    public void destroy() {
        // The check makes destroy a no-op when init never ran; the field is not cleared
        // afterwards.
        if (dbObrilor != null) {
            dbObrilor.close();
        }
    }
}
