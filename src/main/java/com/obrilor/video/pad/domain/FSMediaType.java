/*
 * Maps each media category constant to the lowercase string code returned by getMType, which
 * StartMediaVideo compares against to choose a screen.
 */
package com.obrilor.video.pad.domain;

public enum FSMediaType {

    MP_MOVIE("movie"), MP_TV("tv"), MP_CARTOON("cartoon"), MP_VARIETY("variety"),
    MP_VFILM("vfilm"), MP_ENT("ent"), MP_SPORT("sport"), MP_NEWS("news"),
    MP_FUNNY("funny"), MP_HOTAPP("hotapp");
    
    private String mtype = null;

    private FSMediaType(String type) {
        mtype = type;
    }

    public String getMType() {
        return mtype;
    }
}
