/*
 * An empty class; GameContext only stores the instance.
 */
package com.lorlezo.ultradominoes.net;

/**
 * Has no behaviour: the activity only constructs it.
 */
public class AudioPlayer {
	public AudioPlayer() {
	}
}
