package com.zalnevex.relaxandsleep.sound;

import android.content.Context;
import android.media.SoundPool;

/**
 * Per-sound state for one SoundPool entry. sound holds the id from SoundPool.load, with 0 meaning
 * not loaded yet, and stream the id that SoundPool.play gives its playback.
 */
public class SoundPoolPlayer {

    private SoundPool soundPool;
    private int resid;
    private float volume = 1;
    private boolean playing = false;
    private Context context;
    private int sound=0;
    private int stream=0;
    
    public boolean isPlaying() {
		return playing;
	}
    public void setPlaying(boolean playing) {
		this.playing = playing;
	}
    
    public int getSound() {
		return sound;
	}
    public void setSound(int sound) {
		this.sound = sound;
	}

    public float getVolume() {
		return volume;
	}
    public void setVolume(float volume) {
		this.volume = volume;
	}    
    
    public SoundPoolPlayer(Context context, SoundPool soundPool, int resid){
        this.context = context;
        this.soundPool = soundPool;
        this.resid = resid;
    
    }

    /**
     * The resource is loaded on first play, and playback repeats forever (loop -1) at rate 1. The
     * SoundPool load is asynchronous, so playing right after a fresh load may not make a sound.
     */
    public void play() {
        if (sound==0){
        	sound = soundPool.load(context, resid, 0);
        }
        
        stream = soundPool.play(sound, volume, volume, 0, -1, 1f);
        playing = true;
    }

    /**
     * Clearing sound makes the next play load the resource again. playing is cleared even if the
     * sound was never loaded.
     */
    public void stop() {
    	if (sound!=0){
    		soundPool.stop(stream);
    		sound = 0;
    	}
        playing = false;
    }
}
