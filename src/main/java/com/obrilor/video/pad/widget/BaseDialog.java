package com.obrilor.video.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog built in four steps when it is created: its content view, its views, their listeners
 * and its data.
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		initView();
		setListener();
		initData();
	}

	protected abstract void setView();

	protected abstract void initView();

	protected abstract void setListener();

	protected abstract void initData();
}
