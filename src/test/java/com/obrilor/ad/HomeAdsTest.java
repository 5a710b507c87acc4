package com.obrilor.ad;


import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdCommon;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeAdsTest {
    private final List<FSAdEntity.AD> delivered = new ArrayList<FSAdEntity.AD>();
    private final List<String> failures = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        AdTestEnv.init();
    }

    private FSAdBllBase.RequestDeliverCallBack collect() {
        return new FSAdBllBase.RequestDeliverCallBack() {
            @Override
            public void onSuccess(FSAdEntity.AD firstAd, List<FSAdEntity.AD> ads) {
                FSAdCommon.sortAdList(ads);
                delivered.addAll(ads);
            }

            @Override
            public void onFailed(String errMsg) {
                failures.add(errMsg);
            }
        };
    }

    @Test
    public void focusAdsComeInTheOrderOfTheirPlaces() throws Exception {
        new FSAdBllBase().requestDeliver(FSAd.Ad.AD_APD_FOCUS_IMG, collect());

        assertTrue(AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !delivered.isEmpty();
            }
        }));
        assertEquals(2, delivered.size());
        assertEquals(2, delivered.get(0).getLocation());
        assertEquals(4, delivered.get(1).getLocation());
        assertEquals(FSAdEntity.OpenType.PLAYER, delivered.get(0).getOpenType());
        assertTrue(delivered.get(0).getMaterial().startsWith("http://pub.videoapp.example/material/"));
    }

    @Test
    public void aDestroyedRequestDeliversNothing() throws Exception {
        FSAdBllBase bll = new FSAdBllBase();
        FSAdBllBase.RequestDeliverCallBack callBack = collect();
        bll.requestDeliver(FSAd.Ad.AD_APD_FOCUS_IMG, callBack);
        bll.destroy();

        AdTestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
        assertTrue(callBack.isCancel());
        assertTrue(delivered.isEmpty());
        assertTrue(failures.isEmpty());
    }
}
