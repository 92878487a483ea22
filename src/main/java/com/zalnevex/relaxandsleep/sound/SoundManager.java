package com.zalnevex.relaxandsleep.sound;

import android.content.Context;

/**
 * Common contract for the sound back ends. Each constant is the int id passed to the per-sound
 * methods.
 */
public interface SoundManager {
	
    /**
     * RelaxMediaPlayerManager uses these values directly as array indexes and SoundPoolManager
     * uses them as map keys. They must stay dense, from 0 up, and in the same order as the players
     * built there. CUSTOM is 0, the slot that loadCustomSound overwrites. Adding a sound means
     * adding a constant here and an entry in each manager.
     */
    public static final int CUSTOM = 0;
    public static final int OCEAN = 1;
    public static final int BIRDS = 2;
    public static final int TRAIN = 3;
    public static final int BASSTONE = 4;
    public static final int BEACH = 5;
    public static final int RELAX = 6;
    public static final int NOISE = 7;
    public static final int RAIN = 8;
    public static final int CREEK = 9;
    public static final int ATHMOSPHERE = 10;
    public static final int CAMPFIRE = 11;
    public static final int DRUM = 12;
    public static final int ERHU = 13;
    public static final int THUNDER = 14;
    public static final int HEAVYRAIN = 15;
    public static final int CHIMES = 16;
    public static final int GUITAR = 17; 
    public static final int DREAM = 18; 
    public static final int DOSHI = 19; 
    public static final int WHALESONG = 20;
    public static final int CRICKET = 21; 
    public static final int FROGS = 22; 
    public static final int PIANO = 23;
    public static final int HEARTBEAT = 24;
    public static final int WHITENOISE = 25;
    public static final int STORM = 26; 
    public static final int VACUUMCLEANER = 27;
    public static final int AIRCONDITIONER = 28; 
    public static final int WATERCRICKETS  = 29;
    public static final int SEAGULL  = 30;
    public static final int CATPURR  = 31;
    public static final int AQUARIUM  = 32;
    public static final int COLDWIND  = 33;
    public static final int CITY  = 34;
    public static final int MUSICBOX  = 35;
    public static final int MONKCHANT  = 36;
    public static final int JINGLEBELLS  = 37;
    public static final int WATERMUSIC  = 38;
    public static final int CICADA  = 39;
    public static final int WATERDRIPPING  = 40;
    public static final int DISHWASHER  = 41;
    public static final int REFRIGERATOR  = 42;
    public static final int LARGEFAN  = 43;
    public static final int SMALLCLOCK  = 44;
    public static final int LARGECLOCK  = 45;
    public static final int CHAIR  = 46;
    public static final int COQUI  = 47;
    public static final int MONK  = 48;
    public static final int LOONS  = 49;
    public static final int WOLVES  = 50;
    public static final int HORSE  = 51;
    public static final int FOGHORN  = 52;
    public static final int NATURE  = 53;
    public static final int STOPWATCH  = 54;
    public static final int OWL  = 55;
    /**
     * Highest id; RelaxMediaPlayerManager builds 57 players, ids 0 to 56.
     */
    public static final int FOUNTAIN  = 56;
        
    
	/*Preparation before playing*/
    public boolean check();
    
    /*Loads a custom sound from a given URI*/
    public void loadCustomSound(Context context, String soundUri);
    
    /*current volume of the sound*/
    public float currentVolume(int sound);
   
    /*changes the volume of the sound*/
    public void changeVolume(int sound, float volume);
    
    /*plays the sound: implementation may use this arbitrary volume or may not depending on the implementation*/
    public void playSound(int sound, float volume);
    
    /*plays the sound: the implementation may use the volume setup at the initialization (as a constructor argument*/
    public void playSound(int sound);

    /*check whether sound is playing*/
    public boolean isPlaying();
    
    /*check whether a particular sound is playing*/  
    public boolean isPlaying(int sound);
    
    /*pause a particular sound*/
    public void pauseSound(int sound);

    /*stop all sounds*/
    public void stopAllSounds();
  
    /*pause all sounds*/
    public void pauseAllSounds();



}
