package com.obrilor.video.mobile.manage;

public class TransferCallBack
{
    public interface PlayCallback
    {
        /**
         * @param hashid the task's infohash
         * @param url the URL the player opens; empty when the task could not be added
         */
        void onRecievePlayURL(String hashid, String url);
    }
}
