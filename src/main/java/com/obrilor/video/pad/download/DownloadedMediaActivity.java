package com.obrilor.video.pad.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.obrilor.video.pad.R;

/**
 * The finished downloads of one media: hosts DownloadedMediaFragment, which lists its episodes and
 * edits, plays and deletes them.
 */
public class DownloadedMediaActivity extends FragmentActivity {

	public static void startActivity(Context context, String mediaId, String mediaName) {
		Intent intent = new Intent(context, DownloadedMediaActivity.class);
		intent.putExtra(DownloadedMediaFragment.KEY_MEDIA_ID, mediaId);
		intent.putExtra(DownloadedMediaFragment.KEY_MEDIA_NAME, mediaName);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloaded_media);
		// A re-created activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.downloaded_media_container, DownloadedMediaFragment.getDownloadedMediaFragment(
							intent.getStringExtra(DownloadedMediaFragment.KEY_MEDIA_ID),
							intent.getStringExtra(DownloadedMediaFragment.KEY_MEDIA_NAME)))
					.commit();
		}
	}
}
