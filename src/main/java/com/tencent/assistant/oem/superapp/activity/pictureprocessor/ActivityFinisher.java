/*
 * Turns PictureAdapter's finish request into a call to ShowPictureActivity's overridden finish,
 * which fades out and lets the adapter decide how to close.
 */
package com.tencent.assistant.oem.superapp.activity.pictureprocessor;

import com.tencent.assistant.oem.superapp.adapter.PictureAdapter;

class ActivityFinisher implements PictureAdapter.OnRequestFinishListener {

    final ShowPictureActivity activity;

    ActivityFinisher(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFinish() {
        activity.finish();
    }
}
