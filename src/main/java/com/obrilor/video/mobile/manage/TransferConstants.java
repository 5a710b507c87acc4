package com.obrilor.video.mobile.manage;

import android.util.Log;

/**
 * Constants shared by the transfer layer and the P2P engine. The engine receives the ordinals of
 * ManageTaskCmdType and SetGlobalParamType, and the values of NetType.
 */
public class TransferConstants
{
    public static boolean DEBUG = true;

    public static void debug_log(String tag, String msg)
    {
        if (DEBUG)
        {
            Log.d(tag, msg);
        }
    }

    /**
     * State of one transfer task. PAUSE is a pause by the user, NO_USER_PAUSE and PAUSEONSPEED are
     * pauses by the program (network, errors); only the latter restart without the user.
     */
    public enum TaskState
    {
        INIT, WAITING, DOWNLOADING, PAUSE, NO_USER_PAUSE, PAUSEONSPEED, COMPLETE
    }

    public enum NetType
    {
        ERROR(0), WIFI(1), MOBILE(2);

        private int value;

        NetType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    public enum SetGlobalParamType
    {
        MAX_DOWNLOAD_RATE, MAX_UPLOAD_RATE, LOCAL_IP
    }

    /** Commands on one engine task; the value of SET_PLAY_STATE is 1 (play) or 0, of DELETE 1 to remove the file. */
    public enum ManageTaskCmdType
    {
        START, STOP, DELETE, SET_PLAY_STATE, SET_BITRATE
    }
}
