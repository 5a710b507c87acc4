/*
 * Opens a detail screen for a media item. startMPActivity builds an Intent with a "mid" extra and
 * asks flagMediaType whether the category is long or short. It then starts MediaInfoActivity or
 * VideoInfoActivity, or starts nothing for other categories.
 */
package com.obrilor.video.pad.domain;

import android.content.Context;
import android.content.Intent;

import com.obrilor.video.pad.activity.MediaInfoActivity;
import com.obrilor.video.pad.activity.VideoInfoActivity;

/**
 * 跳转到各个回放界面的统一入口 目前支持短视频回放页面和长视频回放页面
 */
public class StartMediaVideo {
    
    // 几种常量定义
    public static final int LONGMEDIA = 1;
    public static final int SHORTMEDIA = 2;
    public static final int OTHERMEDIA = 0;

    /**
     * 这个是启动入口函数
     * 
     * @param context
     * @param id
     * @param type
     * @param jumpType
     */
    public static void startMPActivity(Context context, String id, String type, String jumpType) {
        String movie = FSMediaType.MP_MOVIE.getMType();
        // 目前固定按综艺类型和固定的 mid 跳转
        String variety = FSMediaType.MP_VARIETY.getMType();
        Intent intent = new Intent();
        intent.putExtra("mid", "112230");
        // The fixed "variety" code is in the long list of flagMediaType, so this branch sets
        // MediaInfoActivity as the target.
        if (flagMediaType(variety) == LONGMEDIA) {
            intent.setClass(context, MediaInfoActivity.class);
        } else if (flagMediaType(variety) == SHORTMEDIA) {
            intent.setClass(context, VideoInfoActivity.class);
        } else {

            // 未知视频类型不跳转
            return;
        }
        context.startActivity(intent);
    }

    /**
     * 短视频和长视频的判断方法
     * 
     * @param type
     * @return
     */
    public static int flagMediaType(String type) {

        // Comparison is exact and case-sensitive, and type must not be null because equals is
        // called on it; "hotapp", "Movie" or any unknown code falls through to OTHERMEDIA.
        if (type.equals(FSMediaType.MP_MOVIE.getMType()) || type.equals(FSMediaType.MP_TV.getMType())
                || type.equals(FSMediaType.MP_CARTOON.getMType()) || type.equals(FSMediaType.MP_VARIETY.getMType())
                || type.equals(FSMediaType.MP_VFILM.getMType())) {
            return LONGMEDIA;
        } else if (type.equals(FSMediaType.MP_ENT.getMType()) || type.equals(FSMediaType.MP_FUNNY.getMType())
                || type.equals(FSMediaType.MP_NEWS.getMType()) || type.equals(FSMediaType.MP_SPORT.getMType())) {
            return SHORTMEDIA;
        }

        return OTHERMEDIA;
    }
}
