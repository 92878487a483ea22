/*
 * Implements SoundManager with every method throwing UnsupportedOperationException, so an instance
 * can be held as a SoundManager but any call fails at run time. It has no fields and no
 * constructor of its own. playSound(int) throws directly instead of delegating to playSound(int,
 * float).
 */
package com.zalnevex.relaxandsleep.sound;

import android.content.Context;

public class VitamioPlayerManager implements SoundManager{

	/**
	 * check fails as well, so it cannot be used to test this manager before playing.
	 */
	@Override
	public boolean check() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void loadCustomSound(Context context, String soundUri) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public float currentVolume(int sound) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void changeVolume(int sound, float volume) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void playSound(int sound, float volume) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isPlaying() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isPlaying(int sound) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void pauseSound(int sound) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void stopAllSounds() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void pauseAllSounds() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void playSound(int sound) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
