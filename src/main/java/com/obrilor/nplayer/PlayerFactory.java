/*
 * Builds an IMediaPlayer from a player type. PLAYER_SYSTEM yields a SystemPlayer, and every other
 * value yields a SoftPlayer whose two timeouts are both set to 40.
 */
package com.obrilor.nplayer;

import com.obrilor.nplayer.iplay.IMediaPlayer;
import com.obrilor.nplayer.iplay.IMediaPlayerCallback;

/**
 * 播放器工厂类
 */
public class PlayerFactory {
    public static final int PLAYER_SYSTEM = 1;
    public static final int PLAYER_SOFT = 2;
    public static final int PREPARE_TIMEOUT = 40;
    public static final int NETWOK_DISCONNECTED_TIMEOUT = 40;
    
    public static IMediaPlayer getMediaPlayer(int playerType, IMediaPlayerCallback callback) {
    	IMediaPlayer player = null;
        // PLAYER_SOFT has no case of its own, so it reaches the default branch, as unknown types
        // such as 0 do.
        switch (playerType) {
        case PLAYER_SYSTEM:
             player = new SystemPlayer(callback);
             break;
        default:
            // 超时类型 0: 准备超时, 1: 断网超时
            player = new SoftPlayer(callback);
            ((SoftPlayer)player).setTimeout(0, PREPARE_TIMEOUT);
            ((SoftPlayer)player).setTimeout(1, NETWOK_DISCONNECTED_TIMEOUT);
            break;
        }
        return player;
    }
}
