/*
 * Checks the disclaimer flow across three launches that share one preference store. showDisclaimer
 * makes background tasks run inline, shows the disclaimer on an activity, and idles the main
 * looper so the asset text is in place before it returns the latest dialog. Back finishes the
 * activity and leaves the stored mark at 0. Pressing the button stores the app's version code. A
 * later show with that mark returns the same dialog without showing it again.
 */
package com.obrilor.video.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

    private static Dialog showDisclaimer(Activity activity) {
        // the app's background work runs here at once
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Disclaimer.newInstance().show(activity);
        // the text is read from the assets in the background, then shown
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The disclaimer shows its text until it is accepted for this version; Back instead leaves
     * the app and asks again next time.
     */
    @Test
    public void acceptedOncePerVersionAndBackLeaves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FSPreference.getInstance().init(activity);
        // A fresh preference store reads 0 for the mark, which is the state in which the
        // disclaimer must show.
        assertEquals(0, FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_DISCLAIMER_MARK));

        Dialog dialog = showDisclaimer(activity);
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.disclaimer_text)).getText().toString();
        assertTrue(text, text.startsWith("免责声明"));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(0, FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_DISCLAIMER_MARK));

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog again = showDisclaimer(next);
        // A new activity gets a new dialog rather than the one dismissed by Back.
        assertNotSame(dialog, again);
        again.findViewById(R.id.disclaimer_btn).performClick();
        assertFalse(again.isShowing());
        assertEquals(FSAppInformation.getVersionCode(next),
                FSPreference.getInstance().getInt(FSPreference.PrefID.PREF_DISCLAIMER_MARK));

        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        // Once the mark equals the version code, show hands back the earlier dialog without
        // showing it. That is why the same instance is expected here and it stays hidden.
        assertSame(again, showDisclaimer(later));
        assertFalse(again.isShowing());
    }
}
