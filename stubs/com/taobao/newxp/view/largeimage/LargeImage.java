/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): one large-image ad; the
 * stand-in never fills, so nothing creates one.
 */
package com.taobao.newxp.view.largeimage;

import android.content.Context;

import com.taobao.newxp.Promoter;

import java.util.ArrayList;
import java.util.List;

public class LargeImage {

    public interface DataService {
        void clickOnPromoter(Context context, Promoter promoter);

        void reportImpression(Promoter promoter);
    }

    public List<Promoter> getPromoters() {
        return new ArrayList<Promoter>();
    }

    public DataService getDataService(Context context) {
        return new DataService() {
            @Override
            public void clickOnPromoter(Context context, Promoter promoter) {
            }

            @Override
            public void reportImpression(Promoter promoter) {
            }
        };
    }
}
