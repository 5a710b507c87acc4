/*
 * Checks that FSNetHintWindow adds its hint view to the activity's window manager as exactly one
 * extra, untouchable view. Attached views are counted through Robolectric's window manager shadow
 * before and after show, hide and onDestroy.
 */
package com.obrilor.video.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrilor.video.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FSNetHintWindowTest {

    /**
     * The "no network" hint floats over the page in its own window, untouchable, once however
     * often it is shown, and goes away on hide and on the page's end.
     */
    @Test
    public void hintFloatsOverThePageUntilHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // The views the activity already attached are counted first, so the assertions only
        // measure what the hint adds.
        int before = windows.getViews().size();

        FSNetHintWindow hint = new FSNetHintWindow(activity);
        hint.show();
        // The second show must not add another view: the count below rises by one, not two.
        hint.show();
        assertTrue(hint.isShowing());
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        // The overlay is taken as the last view, which is reliable because the count grew by
        // exactly one.
        View overlay = views.get(views.size() - 1);
        TextView text = (TextView) overlay.findViewById(R.id.net_hint_tv);
        assertEquals(activity.getString(R.string.net_hint), text.getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        hint.hide();
        assertFalse(hint.isShowing());
        assertEquals(before, windows.getViews().size());

        hint.show();
        // onDestroy on a showing hint removes its view as hide does, bringing the count back to
        // the starting value.
        hint.onDestroy();
        assertEquals(before, windows.getViews().size());
    }
}
