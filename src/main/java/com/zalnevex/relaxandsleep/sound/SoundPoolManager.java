/*
 * Implements SoundManager on one shared SoundPool, keeping a SoundPoolPlayer per sound in a
 * HashMap keyed by the SoundManager constants. The constructor builds the pool and registers all
 * 57 players without loading any audio. Each SoundPoolPlayer loads its resource on its first play
 * and clears that load when it stops. Per-sound calls look the id up in the map, and calls that
 * cover all sounds walk the map's values. Pausing is done by stopping, so a paused sound starts
 * again from the beginning and is reloaded when played. loadCustomSound and check throw
 * UnsupportedOperationException.
 */
package com.zalnevex.relaxandsleep.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalnevex.relaxandsleep.R;

import java.util.HashMap;

public class SoundPoolManager implements SoundManager {

    /**
     * Passed to SoundPool as the maximum number of streams playing at once; it is separate from
     * the number of registered sounds.
     */
    public static final int TOTAL = 54;
    
	/**
	 * Shared by every SoundPoolPlayer in the map; each player loads into this one pool and plays
	 * from it.
	 */
	private SoundPool soundPool;
    /**
     * An id with no entry makes get return null, so the per-sound methods throw
     * NullPointerException for ids outside 0..56.
     */
    private HashMap<Integer,SoundPoolPlayer> soundPoolMap;
    /**
     * Default volume that playSound(int) forwards to the two-argument overload.
     */
    private float volume  = 0.5f;
    
    public SoundPoolManager(Context context, float volume){
    	this.volume = volume;
        initSounds(context);
    }

    private void initSounds(Context context) {

        // Arguments: at most TOTAL simultaneous streams, the music stream type, and a sample-rate
        // conversion quality of 100.
        soundPool = new SoundPool(TOTAL, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, SoundPoolPlayer>();
        // Keys are the SoundManager constants.
        soundPoolMap.put(CUSTOM, new SoundPoolPlayer(context, soundPool, R.raw.custom));
        // Each registration only stores the context, pool and resource id; nothing is loaded into
        // the pool until that player's first play.
        soundPoolMap.put(OCEAN, new SoundPoolPlayer(context, soundPool, R.raw.ocean));
        soundPoolMap.put(BIRDS, new SoundPoolPlayer(context, soundPool, R.raw.birds));
        soundPoolMap.put(TRAIN, new SoundPoolPlayer(context, soundPool, R.raw.train));
        soundPoolMap.put(BASSTONE, new SoundPoolPlayer(context, soundPool, R.raw.basstone));
        soundPoolMap.put(BEACH, new SoundPoolPlayer(context, soundPool, R.raw.beach));
        soundPoolMap.put(RELAX, new SoundPoolPlayer(context, soundPool, R.raw.relax));
        soundPoolMap.put(NOISE, new SoundPoolPlayer(context, soundPool, R.raw.noise));
        soundPoolMap.put(RAIN, new SoundPoolPlayer(context, soundPool, R.raw.rain));
        soundPoolMap.put(CREEK, new SoundPoolPlayer(context, soundPool, R.raw.creek));
        soundPoolMap.put(ATHMOSPHERE, new SoundPoolPlayer(context, soundPool, R.raw.athmospheric));
        soundPoolMap.put(CAMPFIRE, new SoundPoolPlayer(context, soundPool, R.raw.campfire));
        soundPoolMap.put(DRUM, new SoundPoolPlayer(context, soundPool, R.raw.drum));
        soundPoolMap.put(ERHU, new SoundPoolPlayer(context, soundPool, R.raw.erhu));
        soundPoolMap.put(THUNDER, new SoundPoolPlayer(context, soundPool, R.raw.thunder));
        soundPoolMap.put(HEAVYRAIN, new SoundPoolPlayer(context, soundPool, R.raw.heavyrain));
        soundPoolMap.put(CHIMES, new SoundPoolPlayer(context, soundPool, R.raw.windchimes));
        soundPoolMap.put(GUITAR, new SoundPoolPlayer(context, soundPool, R.raw.guitarsolo));
        soundPoolMap.put(DREAM, new SoundPoolPlayer(context, soundPool, R.raw.dream));
        soundPoolMap.put(DOSHI, new SoundPoolPlayer(context, soundPool, R.raw.shishiodoshi));
        soundPoolMap.put(WHALESONG, new SoundPoolPlayer(context, soundPool, R.raw.whalesong));
        soundPoolMap.put(CRICKET, new SoundPoolPlayer(context, soundPool, R.raw.cricket));
        soundPoolMap.put(FROGS, new SoundPoolPlayer(context, soundPool, R.raw.frogs));
        soundPoolMap.put(PIANO, new SoundPoolPlayer(context, soundPool, R.raw.piano));
        soundPoolMap.put(HEARTBEAT, new SoundPoolPlayer(context, soundPool, R.raw.heartbeat));
        soundPoolMap.put(WHITENOISE, new SoundPoolPlayer(context, soundPool, R.raw.white));
        soundPoolMap.put(STORM, new SoundPoolPlayer(context, soundPool, R.raw.storm));
        soundPoolMap.put(VACUUMCLEANER, new SoundPoolPlayer(context, soundPool, R.raw.vacuum));
        soundPoolMap.put(AIRCONDITIONER, new SoundPoolPlayer(context, soundPool, R.raw.airconditioner));
        soundPoolMap.put(WATERCRICKETS, new SoundPoolPlayer(context, soundPool, R.raw.watercrickets));
        soundPoolMap.put(SEAGULL, new SoundPoolPlayer(context, soundPool, R.raw.seagull));
        soundPoolMap.put(CATPURR, new SoundPoolPlayer(context, soundPool, R.raw.catpurr));
        soundPoolMap.put(AQUARIUM, new SoundPoolPlayer(context, soundPool, R.raw.aquarium));
        soundPoolMap.put(COLDWIND, new SoundPoolPlayer(context, soundPool, R.raw.coldwind));
        soundPoolMap.put(CITY, new SoundPoolPlayer(context, soundPool, R.raw.city));
        soundPoolMap.put(MUSICBOX, new SoundPoolPlayer(context, soundPool, R.raw.musicbox));
        soundPoolMap.put(MONKCHANT, new SoundPoolPlayer(context, soundPool, R.raw.monkchant));
        soundPoolMap.put(JINGLEBELLS, new SoundPoolPlayer(context, soundPool, R.raw.jinglebells));
        soundPoolMap.put(WATERMUSIC, new SoundPoolPlayer(context, soundPool, R.raw.watermusic));
        soundPoolMap.put(CICADA, new SoundPoolPlayer(context, soundPool, R.raw.cicada));
        soundPoolMap.put(WATERDRIPPING, new SoundPoolPlayer(context, soundPool, R.raw.waterdripping));
        soundPoolMap.put(DISHWASHER, new SoundPoolPlayer(context, soundPool, R.raw.dishwasher));
        soundPoolMap.put(REFRIGERATOR, new SoundPoolPlayer(context, soundPool, R.raw.refrigerator));
        soundPoolMap.put(LARGEFAN, new SoundPoolPlayer(context, soundPool, R.raw.largefan));
        soundPoolMap.put(SMALLCLOCK, new SoundPoolPlayer(context, soundPool, R.raw.smallclock));
        // Constant names and resource names differ for some entries (LARGECLOCK uses bigclock,
        // MONK uses gregorianchant), so match entries by key, not by name.
        soundPoolMap.put(LARGECLOCK, new SoundPoolPlayer(context, soundPool, R.raw.bigclock));
        soundPoolMap.put(CHAIR, new SoundPoolPlayer(context, soundPool, R.raw.chair));
        soundPoolMap.put(COQUI, new SoundPoolPlayer(context, soundPool, R.raw.coqui));
        soundPoolMap.put(MONK, new SoundPoolPlayer(context, soundPool, R.raw.gregorianchant));
        soundPoolMap.put(LOONS, new SoundPoolPlayer(context, soundPool, R.raw.loons));
        soundPoolMap.put(WOLVES, new SoundPoolPlayer(context, soundPool, R.raw.wolves));
        soundPoolMap.put(HORSE, new SoundPoolPlayer(context, soundPool, R.raw.horse));
        soundPoolMap.put(FOGHORN, new SoundPoolPlayer(context, soundPool, R.raw.foghorn));
        soundPoolMap.put(NATURE, new SoundPoolPlayer(context, soundPool, R.raw.nature));
        soundPoolMap.put(STOPWATCH, new SoundPoolPlayer(context, soundPool, R.raw.stopwatch));
        soundPoolMap.put(OWL, new SoundPoolPlayer(context, soundPool, R.raw.owl));
        soundPoolMap.put(FOUNTAIN, new SoundPoolPlayer(context, soundPool, R.raw.fountain));


    }

	@Override
	public void loadCustomSound(Context context, String soundUri) {
		// Always throws, so the CUSTOM entry cannot be replaced through this manager.
		throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override
    public float currentVolume(int sound) {
        // Returns the volume stored on the player, which is 1 until changeVolume sets it.
        return soundPoolMap.get(sound).getVolume();
    }

    @Override
    public void changeVolume(int sound, float volume) {
        // Only the stored field changes; a stream that is already playing keeps its old level,
        // because SoundPoolPlayer passes volume to SoundPool.play only when it starts a stream.
        soundPoolMap.get(sound).setVolume(volume);
    }

    //Plays the sound at the player's own volume; the given volume is not used
    @Override
    public void playSound(int sound, float volume){
        // play loads the resource if the player has no sound id, then starts a stream that loops
        // without end (loop -1) at the player's volume on both channels and sets the playing flag.
        soundPoolMap.get(sound).play();
    }

    //Playing sound at default volume - set up in the constructor
    @Override
    public void playSound(int sound){
        playSound(sound, this.volume);
	}

    @Override
    public boolean isPlaying(){
    	boolean isPlaying = false;
    	// Reads each player's own playing flag, which play sets and stop clears, and returns at
    	// the first one that is set.
    	for (SoundPoolPlayer sp:soundPoolMap.values())
    		if (sp.isPlaying()){
    			isPlaying = true;
    			break;
    		}
    	return isPlaying;
     
    }

    @Override
    public boolean isPlaying(int sound) {
    	// Returns the same flag for a single id.
    	return soundPoolMap.get(sound).isPlaying();
    }

    @Override
    public void pauseSound(int sound){
    	// This stops rather than pauses: the stream ends and the loaded id is cleared, so the next
    	// playSound reloads the resource and starts from the top.
    	soundPoolMap.get(sound).stop();
    }

    @Override
    public void stopAllSounds(){
    	for (SoundPoolPlayer sp:soundPoolMap.values()){
    			// stop calls SoundPool.stop only when the player holds a loaded sound, but it
    			// always clears the playing flag.
    			sp.stop();
    	}
    }

    @Override
    public void pauseAllSounds(){
    	for (SoundPoolPlayer sp:soundPoolMap.values()){
			// This behaves the same as stopAllSounds; no paused position is kept.
			sp.stop();
    	}

    }

	@Override
	public boolean check() {
		// Always throws UnsupportedOperationException, so check cannot be called on this manager.
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
