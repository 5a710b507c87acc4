/*
 * Drives the dialog helpers under Robolectric. One test feeds a live-order entity through the live
 * observable into a registered observer that calls notifyDialog, then reads the shown alert and
 * taps its positive button. The other test builds a message dialog and records the source value
 * each button passes to the listener. Button clicks post their work to the main looper, so each
 * click is followed by idling that looper before its result is read.
 */
package com.obrilor.video.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.pad.manager.FSLiveObservable;
import com.obrilor.video.pad.manager.FSLiveObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogToolsTest {

    /**
     * A booked live programme's alarm reaches the page on screen through the live observable (as
     * the alarm receiver sends it); the page's reminder names the programme and its channel, and
     * "Watch" opens the live address through the start screen.
     */
    @Test
    public void liveReminderOpensTheProgramme() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The null check keeps a null notification from reaching notifyDialog. The activity is
        // handed over so that the alert is built on it.
        FSLiveObservable.getInstance().addObserver(new FSLiveObserver() {
            @Override
            public void notify(FSDbLiveOrderEntity entity) {
                if (entity != null) {
                    DialogTools.notifyDialog(activity, entity);
                }
            }
        });
        FSDbLiveOrderEntity order = new FSDbLiveOrderEntity();
        order.setId("1201");
        order.setEpgId("88");
        order.setName("Evening news");
        order.setTv("Channel 1");

        // The dialog is expected to be showing on the next line without idling the looper, so the
        // notification must reach the observer and open the reminder within this call.
        FSLiveObservable.getInstance().notifyObservers(order);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("Evening news") && message.contains("Channel 1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler runs on the main looper. Idling it performs the activity
        // start, so getNextStartedActivity can see the intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obrilor.video.pad.activity.StartActivity", started.getComponent().getClassName());
        // The expected data is built from the order's id (1201) and its tv name ("Channel 1").
        // Neither the epg id (88) nor the programme name appears in it.
        assertEquals("fsp://m.video.example/live/m-1201.N-Channel 1.", started.getData().toString());
    }

    /** The download page's question hands on which button was tapped (-5 for the positive one). */
    @Test
    public void messageDialogTellsWhichButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> sources = new ArrayList<Integer>();
        // The same dialog object is shown twice below, once per button. sources gets one entry per
        // click, in click order, so index 0 is the positive click and index 1 the negative.
        Dialog dialog = DialogTools.getMessageDialog(activity, com.obrilor.video.pad.R.string.tip, "Download on mobile data?",
                com.obrilor.video.pad.R.string.confirm, com.obrilor.video.pad.R.string.cancel,
                new DialogTools.DialogOnClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface d, int whichButton, int source) {
                        sources.add(source);
                    }
                });
        dialog.show();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.show();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive click must pass -5 as its source. The negative click only has to pass
        // something other than -5.
        assertEquals(-5, (int) sources.get(0));
        assertTrue(sources.get(1) != -5);
    }
}
