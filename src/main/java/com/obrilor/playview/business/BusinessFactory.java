/*
 * Maps a type string to a play business: "crack" gives AggregateCrackBusiness, and "local_play" or
 * "player" give AggregatePlayerBusiness. An empty, null or unrecognised type returns null, so
 * callers must check the result.
 */
package com.obrilor.playview.business;

import android.app.Activity;
import android.text.TextUtils;

public class BusinessFactory {

    public static IPlayBusiness create(Activity activity, String type) {

        IPlayBusiness business = null;

        if(TextUtils.isEmpty(type)) {
            return business;
        }

        if(type.equals("crack")) {
            business = new AggregateCrackBusiness(activity);
        } else if (type.equals("local_play") || type.equals("player")) {
            business = new AggregatePlayerBusiness(activity);
        }

        return business;
    }

}
