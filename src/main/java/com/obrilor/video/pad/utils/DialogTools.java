package com.obrilor.video.pad.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.pad.R;

/**
 * The app's plain dialogs: the reminder of a booked live programme and a two-button message.
 */
public class DialogTools {

	/** source of a click on the positive button */
	public static final int SOURCE_POSITIVE = -5;

	/** source of a click on the negative button */
	public static final int SOURCE_NEGATIVE = -6;

	/** the address the live reminders open, as the reminder notification does */
	private static final String LIVE_URL = "fsp://m.video.example/live/m-";

	/**
	 * Tells that a booked live programme is about to start; "Watch" opens it through the start
	 * screen with the live address, as the reminder notification does.
	 */
	public static void notifyDialog(final Activity activity, final FSDbLiveOrderEntity entity) {
		if (activity.isFinishing()) {
			return;
		}
		String message = activity.getString(R.string.live_order_notify, entity.getName(), entity.getTv());
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.tip)
				.setMessage(message)
				.setPositiveButton(R.string.live_order_watch, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClassName(activity, "com.obrilor.video.pad.activity.StartActivity");
						intent.setData(Uri.parse(LIVE_URL + entity.getId() + ".N-" + entity.getTv() + "."));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		dialog.show();
	}

	/**
	 * A dialog with a title, a message and two buttons; a click reaches the listener with the
	 * button (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) and its source
	 * ({@link #SOURCE_POSITIVE} or {@link #SOURCE_NEGATIVE}). The caller shows it.
	 */
	public static Dialog getMessageDialog(Context context, int title, String msg, int positive, int negative,
			final DialogOnClickListener listener) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDialogClick(dialog, which,
							which == DialogInterface.BUTTON_POSITIVE ? SOURCE_POSITIVE : SOURCE_NEGATIVE);
				}
			}
		};
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(positive, click)
				.setNegativeButton(negative, click)
				.create();
	}

	public interface DialogOnClickListener {
		void onDialogClick(DialogInterface dialog, int whichButton, int source);
	}
}
