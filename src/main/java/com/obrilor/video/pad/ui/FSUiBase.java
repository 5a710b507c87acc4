package com.obrilor.video.pad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base screens that remember whether they are destroyed, so that answers arriving later can be
 * dropped.
 */
public class FSUiBase {

	public static class UIActivity extends Activity {
		protected boolean isDestroy = false;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			isDestroy = false;
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void onDestroy() {
			isDestroy = true;
			super.onDestroy();
		}
	}

	public static class UIFragmentActivity extends FragmentActivity {
		protected boolean isDestroy = false;

		/**
		 * False once the screen is destroyed: answers arriving later are dropped.
		 */
		public boolean isShowing() {
			return !isDestroy;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			isDestroy = false;
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void onDestroy() {
			isDestroy = true;
			super.onDestroy();
		}
	}

	public static class UIFragment extends Fragment {
		protected boolean isDestroy = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			isDestroy = false;
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onDestroy() {
			isDestroy = true;
			super.onDestroy();
		}
	}
}
