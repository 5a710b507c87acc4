package com.obrilor.player;

import com.obrilor.player.base.FSPlayer;

/**
 * Creates the player every screen plays through.
 */
public class FSPlayerFactory {

	public static IFSPlayer create(FSPlayerCallback callback) {
		return new FSPlayer(callback);
	}
}
