/*
 * Implements SoundManager with one RelaxMediaPlayer per sound, held in an array whose index is the
 * sound's SoundManager constant and built once in the constructor. Calls that take a sound id
 * index that array directly. Calls that cover all sounds loop over every slot. Slot 0 starts with
 * a bundled resource and can be swapped for a player built from a URI with loadCustomSound.
 */
package com.zalnevex.relaxandsleep.sound;

import android.content.Context;
import android.net.Uri;

import com.zalnevex.relaxandsleep.R;

public class RelaxMediaPlayerManager implements SoundManager{

    /**
     * Default volume kept for playSound(int); the constructor always overwrites the 0.5f initial
     * value.
     */
    private float volume  = 0.5f;
    /**
     * Null only until initSounds runs in the constructor; entry i plays the resource for constant
     * i, so the literal's order must follow the constant values (RAIN is 8 and the ninth entry is
     * R.raw.rain).
     */
    private RelaxMediaPlayer[] mediaPlayers = null;

    
    public RelaxMediaPlayerManager(Context context, float volume){
    	this.volume = volume;
        initSounds(context);
    }

    private void initSounds(Context context) {

    	// 57 players, from CUSTOM (0) to FOUNTAIN (56); a new sound must be appended here with the
    	// next constant, or later ids would reach the wrong file.
    	mediaPlayers = new RelaxMediaPlayer[]{
            new RelaxMediaPlayer(context, R.raw.custom),
            new RelaxMediaPlayer(context, R.raw.ocean),
            new RelaxMediaPlayer(context, R.raw.birds),
            new RelaxMediaPlayer(context, R.raw.train),
            new RelaxMediaPlayer(context, R.raw.basstone),
            new RelaxMediaPlayer(context, R.raw.beach),
            new RelaxMediaPlayer(context, R.raw.relax),
            new RelaxMediaPlayer(context, R.raw.noise),
            new RelaxMediaPlayer(context, R.raw.rain),
        	new RelaxMediaPlayer(context, R.raw.creek),
        	new RelaxMediaPlayer(context, R.raw.athmospheric),
        	new RelaxMediaPlayer(context, R.raw.campfire),
        	new RelaxMediaPlayer(context, R.raw.drum),
        	new RelaxMediaPlayer(context, R.raw.erhu),
        	new RelaxMediaPlayer(context, R.raw.thunder),
        	new RelaxMediaPlayer(context, R.raw.heavyrain),
        	new RelaxMediaPlayer(context, R.raw.windchimes),
        	new RelaxMediaPlayer(context, R.raw.guitarsolo),
        	new RelaxMediaPlayer(context, R.raw.dream),
        	new RelaxMediaPlayer(context, R.raw.shishiodoshi),
        	new RelaxMediaPlayer(context, R.raw.whalesong),
        	new RelaxMediaPlayer(context, R.raw.cricket),
        	new RelaxMediaPlayer(context, R.raw.frogs),
        	new RelaxMediaPlayer(context, R.raw.piano),
        	new RelaxMediaPlayer(context, R.raw.heartbeat),
        	new RelaxMediaPlayer(context, R.raw.white),
        	new RelaxMediaPlayer(context, R.raw.storm),
        	new RelaxMediaPlayer(context, R.raw.vacuum),
        	new RelaxMediaPlayer(context, R.raw.airconditioner),
        	new RelaxMediaPlayer(context, R.raw.watercrickets),
        	new RelaxMediaPlayer(context, R.raw.seagull),
        	new RelaxMediaPlayer(context, R.raw.catpurr),
            new RelaxMediaPlayer(context, R.raw.aquarium),
        	new RelaxMediaPlayer(context, R.raw.coldwind),
            new RelaxMediaPlayer(context, R.raw.city),
        	new RelaxMediaPlayer(context, R.raw.musicbox),
        	new RelaxMediaPlayer(context, R.raw.monkchant),
            new RelaxMediaPlayer(context, R.raw.jinglebells),
            new RelaxMediaPlayer(context, R.raw.watermusic),
            new RelaxMediaPlayer(context, R.raw.cicada),
            new RelaxMediaPlayer(context, R.raw.waterdripping),
            new RelaxMediaPlayer(context, R.raw.dishwasher),
            new RelaxMediaPlayer(context, R.raw.refrigerator),
            new RelaxMediaPlayer(context, R.raw.largefan),
            new RelaxMediaPlayer(context, R.raw.smallclock),
            new RelaxMediaPlayer(context, R.raw.bigclock),
            new RelaxMediaPlayer(context, R.raw.chair),
            new RelaxMediaPlayer(context, R.raw.coqui),
            new RelaxMediaPlayer(context, R.raw.gregorianchant),
            new RelaxMediaPlayer(context, R.raw.loons),
            new RelaxMediaPlayer(context, R.raw.wolves),
            new RelaxMediaPlayer(context, R.raw.horse),
            new RelaxMediaPlayer(context, R.raw.foghorn),
            new RelaxMediaPlayer(context, R.raw.nature),
            new RelaxMediaPlayer(context, R.raw.stopwatch),
            new RelaxMediaPlayer(context, R.raw.owl),
            new RelaxMediaPlayer(context, R.raw.fountain)
        };

        
    }

	/**
	 * Replaces slot 0 (CUSTOM) with a player for the parsed URI. The previous player there is
	 * released first.
	 */
	@Override
	public void loadCustomSound(Context context, String soundUri) {
		// The old player is released before the slot is overwritten, since nothing else refers to
		// it afterwards.
		mediaPlayers[CUSTOM].release();
		mediaPlayers[CUSTOM] = new RelaxMediaPlayer(context, Uri.parse(soundUri));
	}

    @Override
    public float currentVolume(int sound) {
        // There is no bounds check: an id outside 0..56 throws ArrayIndexOutOfBoundsException,
        // here and in every per-sound method.
        return mediaPlayers[sound].getVolume();
    }

    @Override
    public void changeVolume(int sound, float volume) {
        mediaPlayers[sound].setVolume(volume);
    }

    //Plays the sound looped; the given volume is not used
    @Override
    public void playSound(int sound, float volume){
        // Looping is set before start so the sound repeats from its first pass; resuming a paused
        // sound goes through this same path.
        mediaPlayers[sound].setLooping(true);
        mediaPlayers[sound].start();
    }

    //Playing sound at default volume
    @Override
    public void playSound(int sound){
        // Because the two-argument overload ignores its volume, this call behaves the same as
        // playSound(sound, v) for any v.
        playSound(sound, this.volume);
	}

    @Override
    public boolean isPlaying(){
    	boolean isPlaying = false;
    	// The loop returns true at the first playing player, and false only when none of the 57 is
    	// playing.
    	for (RelaxMediaPlayer mp:mediaPlayers)
    		if (mp.isPlaying()){
    			isPlaying = true;
    			break;
    		}
    	return isPlaying;
    }

    @Override
    public boolean isPlaying(int sound) {
        return mediaPlayers[sound].isPlaying();
    }
    
    @Override
    public void pauseSound(int sound){
        // Only a playing player is paused, so pausing an idle or already paused sound does
        // nothing.
        if (mediaPlayers[sound].isPlaying()){
            mediaPlayers[sound].pause();
        }

    }

    @Override
    public void stopAllSounds(){
    	// stop is called on every player, whether or not it is playing.
    	for (RelaxMediaPlayer mp:mediaPlayers)
    		mp.stop();
    	
    }

    @Override
    public void pauseAllSounds(){
    	// As in pauseSound, only players that report playing are paused.
    	for (RelaxMediaPlayer mp:mediaPlayers)
    		if (mp.isPlaying())
    			mp.pause();
    }

	@Override
	public boolean check() {
		 boolean isOkay = true;
	     // The loop does not stop early, so the result is true only if every player reports
	     // isInitialized; a single failure makes it false.
	     for (RelaxMediaPlayer mediaPlayer:mediaPlayers) {
	    	 if(!mediaPlayer.isInitialized())
	    		 isOkay = false;
	     }
	     
	     return isOkay;
	}
}
