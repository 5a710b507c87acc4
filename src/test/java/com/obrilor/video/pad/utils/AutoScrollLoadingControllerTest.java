/*
 * Drives AutoScrollLoadingController on a ListView with no adapter, calling onScroll directly with
 * first visible item, visible count and total count. Pages records each FSHandler the controller
 * passes to getLoadingData, and its accept flag is what loadingSuccess returns. The test answers a
 * page by calling onSuccess on a recorded handler, then checks the request count and getPageNum.
 * It covers a scroll with no touch, one request at a time near the end, the page number moving
 * only on accepted pages, no requests while the network is reported off, and reset to page 1.
 */
package com.obrilor.video.pad.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.net.FSNetObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollLoadingControllerTest {

    /**
     * requests grows by one each time the controller asks for a page; accept is returned from
     * loadingSuccess, telling the controller whether the list took the page.
     */
    private static class Pages implements AutoScrollLoadingController.ScrollLoadingListener {
        final List<FSHandler> requests = new ArrayList<FSHandler>();
        boolean accept = true;

        @Override
        public void getLoadingData(FSHandler requestHandler) {
            requests.add(requestHandler);
        }

        @Override
        public boolean loadingSuccess(FSHandler.SResp sResp) {
            return accept;
        }

        @Override
        public void loadingFailed(FSHandler.EResp eResp) {
        }
    }

    /**
     * A successful network answer whose payload is a bare Object; Pages never reads it.
     */
    private static FSHandler.SResp answer() {
        return new FSHandler.SResp("http://po.videoapp.example/page", new Object(), FSHandler.SResp.Type.NETWORK, false, 1);
    }

    /**
     * A channel list asks for its next page when the user scrolls near its end, once at a time,
     * and moves to the next page number only when the page was taken.
     */
    @Test
    public void scrollingNearTheEndLoadsTheNextPageOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app starts the image loader at start-up; scrolling pauses and resumes it
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        ListView list = new ListView(activity);
        Pages pages = new Pages();
        AutoScrollLoadingController controller = new AutoScrollLoadingController(list, pages);

        // 10 + 8 = 18 of 20 items is near the end, yet no touch scroll has begun.
        controller.onScroll(list, 10, 8, 20);
        assertEquals("a layout pass is no user scroll", 0, pages.requests.size());

        controller.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // 5 + 8 = 13 of 20 is not near the end.
        controller.onScroll(list, 5, 8, 20);
        assertEquals("far from the end", 0, pages.requests.size());
        // 18 of 20 asks for page 1; 19 of 20 asks nothing more while that request is unanswered.
        controller.onScroll(list, 10, 8, 20);
        controller.onScroll(list, 11, 8, 20);
        assertEquals(1, pages.requests.size());
        assertEquals("1", controller.getPageNum());

        // Accepting the page moves to "2" and ends the outstanding request, so the scroll to 20 of
        // 20 asks again.
        pages.requests.get(0).onSuccess(answer());
        assertEquals("2", controller.getPageNum());
        controller.onScroll(list, 12, 8, 20);
        assertEquals(2, pages.requests.size());

        pages.accept = false;
        // loadingSuccess returns false here, so the page number stays at "2".
        pages.requests.get(1).onSuccess(answer());
        assertEquals("a page the list did not take is asked again", "2", controller.getPageNum());

        // After a network change with both flags false, a scroll at the end asks for nothing; with
        // both true, it asks again.
        controller.notify(new FSNetObserver.NetAction(false, false));
        controller.onScroll(list, 12, 8, 20);
        assertEquals("no network, no request", 2, pages.requests.size());
        controller.notify(new FSNetObserver.NetAction(true, true));
        controller.onScroll(list, 12, 8, 20);
        assertEquals(3, pages.requests.size());

        // Puts the page number back to "1".
        controller.resetLoadingData();
        assertEquals("1", controller.getPageNum());
        controller.destroy();
    }
}
