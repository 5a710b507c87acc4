/*
 * Each helper opens a transaction on the activity's support FragmentManager and does one add,
 * remove or replace. It optionally records the transaction on the back stack under the fragment's
 * class name, then commits with state loss allowed.
 */
package com.obrilor.video.pad.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentManagerUtils {

	public static void addFragment(FragmentActivity mContext, int fragmentContainer, Fragment fragment, boolean addBackStace) {	
		FragmentManager mFragmentManager = mContext.getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// The tag is the class name, so findFragmentByTag with that name finds it. Adding two
		// fragments of the same class gives them the same tag.
		transaction.add(fragmentContainer, fragment, fragment.getClass().getName());
		if(addBackStace){
			transaction.addToBackStack(fragment.getClass().getName());
		}
		// Permits committing after onSaveInstanceState without an IllegalStateException, but the
		// change can be lost if the activity is restored. The commit also runs asynchronously, not
		// at once.
		transaction.commitAllowingStateLoss();
	}
	
	public static void removeFragment(FragmentActivity mContext, Fragment fragment, boolean addBackStace) {	
		FragmentManager mFragmentManager = mContext.getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.remove(fragment);
		// With the back stack on, pressing Back undoes the removal and the fragment comes back.
		if(addBackStace){
			transaction.addToBackStack(fragment.getClass().getName());
		}
		transaction.commitAllowingStateLoss();
	}
	
	public static void replaceFragment(FragmentActivity mContext, int fragmentContainer, Fragment fragment, boolean addBackStace) {	
		FragmentManager mFragmentManager = mContext.getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(fragmentContainer, fragment, fragment.getClass().getName());
		if(addBackStace){
			transaction.addToBackStack(fragment.getClass().getName());
		}
		transaction.commitAllowingStateLoss();
	}
}
