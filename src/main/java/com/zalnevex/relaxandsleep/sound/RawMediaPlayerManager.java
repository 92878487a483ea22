/*
 * Keeps one RawMediaPlayer per sound in a fixed-order array of 57 entries, each built from a name
 * string, and the first slot can later be replaced by a URI through loadCustomSound. Callers
 * address a sound by its array index, so an index outside 0 to 56 throws
 * ArrayIndexOutOfBoundsException. Playing a sound turns on looping for that player just before it
 * starts. The methods that act on all sounds loop over every player to test, pause or stop it, and
 * check reports whether each wrapped player says it initialized.
 */
package com.zalnevex.relaxandsleep.sound;

import android.content.Context;
import android.net.Uri;

/**
 * SoundManager class that will manage the 57 different sound clips provided with this project. The purpose of this
 * class is to manage the sounds used.
 * 
 * This class uses the RawMediaPlayer class. Each sound is set to loop when it is played.
 */
public class RawMediaPlayerManager implements SoundManager {
    /**
     * Default level passed on by playSound(int); the constructor overwrites it with its argument.
     */
    private float volume = 0.5f;
    /**
     * Set once by initSounds; afterwards only loadCustomSound replaces an entry, in place, so the
     * length stays at 57.
     */
    private RawMediaPlayer[] mediaPlayers = null;

    /**
     * Constructor
     * 
     * @param context
     *            The application context
     * @param volume
     *            The initial volume
     */
    public RawMediaPlayerManager(Context context, float volume) {
        this.volume = volume;
        // All 57 players are created before the constructor returns.
        this.initSounds(context);
    }

    /**
     * Initialize all sounds as RawMediaPlayer objects
     * 
     * @param context
     *            The application context
     */
    private void initSounds(Context context) {
        // Create the media player objects for all sound tracks
        mediaPlayers = new RawMediaPlayer[] { new RawMediaPlayer(context, "custom"),
                new RawMediaPlayer(context, "ocean"), new RawMediaPlayer(context, "birds"),
                new RawMediaPlayer(context, "train"), new RawMediaPlayer(context, "basstone"),
                new RawMediaPlayer(context, "beach"), new RawMediaPlayer(context, "relax"),
                new RawMediaPlayer(context, "noise"), new RawMediaPlayer(context, "rain"),
                new RawMediaPlayer(context, "creek"), new RawMediaPlayer(context, "athmospheric"),
                new RawMediaPlayer(context, "campfire"), new RawMediaPlayer(context, "drum"),
                new RawMediaPlayer(context, "erhu"), new RawMediaPlayer(context, "thunder"),
                new RawMediaPlayer(context, "heavyrain"), new RawMediaPlayer(context, "windchimes"),
                new RawMediaPlayer(context, "guitarsolo"), new RawMediaPlayer(context, "dream"),
                new RawMediaPlayer(context, "shishiodoshi"), new RawMediaPlayer(context, "whalesong"),
                new RawMediaPlayer(context, "cricket"), new RawMediaPlayer(context, "frogs"),
                new RawMediaPlayer(context, "piano"), new RawMediaPlayer(context, "heartbeat"),
                new RawMediaPlayer(context, "white"), new RawMediaPlayer(context, "storm"),
                new RawMediaPlayer(context, "vacuum"), new RawMediaPlayer(context, "airconditioner"),
                new RawMediaPlayer(context, "watercrickets"), new RawMediaPlayer(context, "seagull"),
                new RawMediaPlayer(context, "catpurr"), new RawMediaPlayer(context, "aquarium"),
                new RawMediaPlayer(context, "coldwind"), new RawMediaPlayer(context, "city"),
                new RawMediaPlayer(context, "musicbox"), new RawMediaPlayer(context, "monkchant"),
                new RawMediaPlayer(context, "jinglebells"), new RawMediaPlayer(context, "watermusic"),
                new RawMediaPlayer(context, "cicada"), new RawMediaPlayer(context, "waterdripping"),
                new RawMediaPlayer(context, "dishwasher"), new RawMediaPlayer(context, "refrigerator"),
                new RawMediaPlayer(context, "largefan"), new RawMediaPlayer(context, "smallclock"),
                new RawMediaPlayer(context, "bigclock"), new RawMediaPlayer(context, "chair"),
                new RawMediaPlayer(context, "coqui"), new RawMediaPlayer(context, "gregorianchant"),
                new RawMediaPlayer(context, "loons"), new RawMediaPlayer(context, "wolves"),
                new RawMediaPlayer(context, "horse"), new RawMediaPlayer(context, "foghorn"),
                new RawMediaPlayer(context, "nature"), new RawMediaPlayer(context, "stopwatch"),
                new RawMediaPlayer(context, "owl"), new RawMediaPlayer(context, "fountain") };
    }

    @Override
    public void loadCustomSound(Context context, String sound) {
        // The custom sound is always the first one
        mediaPlayers[CUSTOM].release();
        // The old entry is released before its slot is reassigned, so its resources are not left
        // open once the reference to it is dropped.
        mediaPlayers[CUSTOM] = new RawMediaPlayer(context, Uri.parse(sound));
    }

    @Override
    public float currentVolume(int soundid) {
        // Returns the level held by that player, not the manager's default.
        return mediaPlayers[soundid].getVolume();
    }

    @Override
    public void changeVolume(int soundid, float volume) {
        // Only the chosen sound changes; the others keep their own levels.
        mediaPlayers[soundid].setVolume(volume);
    }

    @Override
    public void playSound(int soundid, float volume) {
        // Looping is set again on each call, just before start, so every sound played through this
        // method repeats.
        mediaPlayers[soundid].setLooping(true);
        mediaPlayers[soundid].start();
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;

        for (RawMediaPlayer player : mediaPlayers) {
            // The scan stops at the first playing player; false means none of the 57 is playing.
            if (player.isPlaying()) {
                isPlaying = true;
                break;
            }
        }

        return isPlaying;
    }

    @Override
    public boolean isPlaying(int soundid) {
        return mediaPlayers[soundid].isPlaying();
    }

    @Override
    public void pauseSound(int soundid) {
        // Checking isPlaying first means pause is only issued to a sound that is currently
        // playing.
        if (mediaPlayers[soundid].isPlaying()) {
            mediaPlayers[soundid].pause();
        }
    }

    @Override
    public void stopAllSounds() {
        for (RawMediaPlayer player : mediaPlayers) {
            // Each player gets stop whether or not it was playing.
            player.stop();
        }
    }

    @Override
    public void pauseAllSounds() {
        for (RawMediaPlayer player : mediaPlayers) {
            // Only playing sounds are paused, with the same guard as pauseSound.
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    @Override
    public void playSound(int soundid) {
        // Delegates to the two-argument form with the manager's default volume.
        this.playSound(soundid, this.volume);
    }

    @Override
    public boolean check() {
        boolean isOkay = true;

        // Check if each media player is properly initialized
        for (RawMediaPlayer mediaPlayer : mediaPlayers) {
            // Every player is checked, even after a failure, and one uninitialized player makes
            // the whole result false.
            if (!mediaPlayer.isInitialized()) {
                isOkay = false;
            }
        }

        return isOkay;
    }
}
