/*
 * Asks for confirmation before the app exits and then shuts down. exit shows an FSYesOrNoDialog
 * only for a MainActivity that is not already finishing. Confirming calls exitObrilor, which runs
 * closeDb, sends an exit report and finishes the activity, in that order.
 */
package com.obrilor.video.pad.utils;

import android.app.Activity;
import android.content.res.Resources;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.activity.MainActivity;
import com.obrilor.video.pad.widget.FSYesOrNoDialog;
import com.obrilor.video.util.FSDevice;

public class ExitHandler {

	public static final String TAG = "ExitHandler";

	private FSYesOrNoDialog mFSExitDialog;
	private FSYesOrNoDialog m3GTipDialog;

	public void exit(final Activity ctx) {
		try {
			// Any other activity, or one already finishing, gets no dialog; exceptions while
			// building it are logged.
			if (ctx != null && ctx instanceof MainActivity && !ctx.isFinishing()) {
				Resources res = ctx.getResources();

				String tip = res.getString(R.string.tip);
				String confirmExit = res.getString(R.string.confirm_exit);
				String positiveStr = res.getString(R.string.confirm);
				String negativeStr = res.getString(R.string.cancel);

				mFSExitDialog = new FSYesOrNoDialog(ctx, tip, confirmExit, positiveStr, negativeStr,
						new FSYesOrNoDialog.IYesOrNoDialog() {
							@Override
							public void positive(FSYesOrNoDialog fsYesOrNoDialog) {
								fsYesOrNoDialog.dismiss();
								onOkClick(ctx);
							}

							@Override
							public void negative(FSYesOrNoDialog fsYesOrNoDialog) {
								fsYesOrNoDialog.dismiss();
							}

						});

				mFSExitDialog.show();
			}
		} catch (Exception e) {
			FSLogcat.e(TAG, "exit", e);
		}
	}

	private void onOkClick(Activity ctx) {
		if (ctx != null && !ctx.isFinishing() && FSDevice.Network.isAvailable(ctx)) {
			if (FSDevice.Network.getType(ctx) != FSDevice.Network.Type.WIFI) {
			}
		}
		exitObrilor(ctx);
	}

	public void exitObrilor(Activity ctx) {
		// The guard makes a repeated call after finish() do nothing, so the exit report is sent at
		// most once per activity.
		if (ctx != null && !ctx.isFinishing() ) {
			closeDb(ctx);
			reportAppExit(ctx);
			handleOnExit(ctx);
		}
	}

	private void closeDb(Activity ctx) {
	}

	/**
	 * 处理退出
	 */
	private void handleOnExit(Activity ctx) {
		try {
			if (!ctx.isFinishing()) {
				ctx.finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 向服务端上报应用退出
	 */
	private void reportAppExit(Activity ctx) {
		try {
			// Failures are swallowed so that a failed report never blocks handleOnExit from
			// finishing the activity.
			FSReportUtils.exitReport(ctx);
		} catch (Exception e) {
		}
	}

}
