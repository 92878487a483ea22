/*
 * Keeps one GaplessMediaPlayer per bundled sound in a fixed-order array, and a sound's position in
 * it is the soundid that callers pass to every method. The service builds this manager on API 16
 * and later and replaces the first slot with a user file through loadCustomSound. It then calls
 * check to learn whether every player prepared, and pauses or stops all sounds through the loop
 * methods. Each per-sound method indexes the array directly, so an id outside 0 to 56 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.zalnevex.relaxandsleep.sound;

import android.content.Context;
import android.net.Uri;

import com.zalnevex.relaxandsleep.R;

/**
 * SoundManager class that will manage the 57 different sound clips provided with this project. The purpose of this
 * class is to manage the sounds used.
 * 
 * This makes use of the GaplessMediaPlayer, which needs Android 4.1+ in order to be used.
 */
public class GaplessMediaPlayerManager implements SoundManager {
    /**
     * Default level passed on by playSound(int); the constructor overwrites it with its argument,
     * e.g. 0.5f from the service.
     */
    private float volume = 0.5f;
    /**
     * Filled once by initSounds and changed afterwards only by loadCustomSound, which swaps one
     * entry in place, so the length stays at 57.
     */
    private GaplessMediaPlayer[] mediaPlayers = null;

    /**
     * Constructor
     * 
     * @param context
     *            The application context
     * @param volume
     *            The initial volume
     */
    public GaplessMediaPlayerManager(Context context, float volume) {
        this.volume = volume;
        // Every player is built here up front, and each GaplessMediaPlayer prepares two
        // MediaPlayers before the constructor returns.
        this.initSounds(context);
    }

    /**
     * Initialize all sounds as GaplessMediaPlayer objects
     * 
     * @param context
     *            The application context
     */
    private void initSounds(Context context) {
        // Create the media player objects for all sound tracks
        mediaPlayers = new GaplessMediaPlayer[] { new GaplessMediaPlayer(context, R.raw.custom),
                new GaplessMediaPlayer(context, R.raw.ocean), new GaplessMediaPlayer(context, R.raw.birds),
                new GaplessMediaPlayer(context, R.raw.train), new GaplessMediaPlayer(context, R.raw.basstone),
                new GaplessMediaPlayer(context, R.raw.beach), new GaplessMediaPlayer(context, R.raw.relax),
                new GaplessMediaPlayer(context, R.raw.noise), new GaplessMediaPlayer(context, R.raw.rain),
                new GaplessMediaPlayer(context, R.raw.creek), new GaplessMediaPlayer(context, R.raw.athmospheric),
                new GaplessMediaPlayer(context, R.raw.campfire), new GaplessMediaPlayer(context, R.raw.drum),
                new GaplessMediaPlayer(context, R.raw.erhu), new GaplessMediaPlayer(context, R.raw.thunder),
                new GaplessMediaPlayer(context, R.raw.heavyrain), new GaplessMediaPlayer(context, R.raw.windchimes),
                new GaplessMediaPlayer(context, R.raw.guitarsolo), new GaplessMediaPlayer(context, R.raw.dream),
                new GaplessMediaPlayer(context, R.raw.shishiodoshi), new GaplessMediaPlayer(context, R.raw.whalesong),
                new GaplessMediaPlayer(context, R.raw.cricket), new GaplessMediaPlayer(context, R.raw.frogs),
                new GaplessMediaPlayer(context, R.raw.piano), new GaplessMediaPlayer(context, R.raw.heartbeat),
                new GaplessMediaPlayer(context, R.raw.white), new GaplessMediaPlayer(context, R.raw.storm),
                new GaplessMediaPlayer(context, R.raw.vacuum), new GaplessMediaPlayer(context, R.raw.airconditioner),
                new GaplessMediaPlayer(context, R.raw.watercrickets), new GaplessMediaPlayer(context, R.raw.seagull),
                new GaplessMediaPlayer(context, R.raw.catpurr), new GaplessMediaPlayer(context, R.raw.aquarium),
                new GaplessMediaPlayer(context, R.raw.coldwind), new GaplessMediaPlayer(context, R.raw.city),
                new GaplessMediaPlayer(context, R.raw.musicbox), new GaplessMediaPlayer(context, R.raw.monkchant),
                new GaplessMediaPlayer(context, R.raw.jinglebells), new GaplessMediaPlayer(context, R.raw.watermusic),
                new GaplessMediaPlayer(context, R.raw.cicada), new GaplessMediaPlayer(context, R.raw.waterdripping),
                new GaplessMediaPlayer(context, R.raw.dishwasher), new GaplessMediaPlayer(context, R.raw.refrigerator),
                new GaplessMediaPlayer(context, R.raw.largefan), new GaplessMediaPlayer(context, R.raw.smallclock),
                new GaplessMediaPlayer(context, R.raw.bigclock), new GaplessMediaPlayer(context, R.raw.chair),
                new GaplessMediaPlayer(context, R.raw.coqui), new GaplessMediaPlayer(context, R.raw.gregorianchant),
                new GaplessMediaPlayer(context, R.raw.loons), new GaplessMediaPlayer(context, R.raw.wolves),
                new GaplessMediaPlayer(context, R.raw.horse), new GaplessMediaPlayer(context, R.raw.foghorn),
                new GaplessMediaPlayer(context, R.raw.nature), new GaplessMediaPlayer(context, R.raw.stopwatch),
                new GaplessMediaPlayer(context, R.raw.owl), new GaplessMediaPlayer(context, R.raw.fountain) };
    }

    @Override
    public void loadCustomSound(Context context, String sound) {
        // The custom sound is always the first one
        mediaPlayers[CUSTOM].release();
        // Releasing the old entry first frees both of its MediaPlayers before the replacement
        // opens its own. A URI that fails to load leaves a player whose isInitialized is false,
        // which check then reports.
        mediaPlayers[CUSTOM] = new GaplessMediaPlayer(context, Uri.parse(sound));
    }

    @Override
    public float currentVolume(int soundid) {
        // Returns the level last stored in that player by its setVolume.
        return mediaPlayers[soundid].getVolume();
    }

    @Override
    public void changeVolume(int soundid, float volume) {
        // The wrapper applies the level to its current MediaPlayer at once, and to each later
        // player in its chain as that player takes over.
        mediaPlayers[soundid].setVolume(volume);
    }

    @Override
    public void playSound(int soundid, float volume) {
        // No looping flag is needed, since each GaplessMediaPlayer hands over to an already
        // prepared next player when the current one completes.
        mediaPlayers[soundid].start();
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;

        for (GaplessMediaPlayer player : mediaPlayers) {
            // Scanning stops at the first playing player, so the result is false only when none of
            // the 57 is playing.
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
        // pause is sent only to a playing sound, since MediaPlayer rejects pause in the prepared
        // state, which a sound that never started is in.
        if (mediaPlayers[soundid].isPlaying()) {
            mediaPlayers[soundid].pause();
        }
    }

    @Override
    public void stopAllSounds() {
        for (GaplessMediaPlayer player : mediaPlayers) {
            // Every sound is stopped, not just the playing ones; each wrapper re-prepares its
            // current player after stopping it, so the sound can be started again later.
            player.stop();
        }
    }

    @Override
    public void pauseAllSounds() {
        for (GaplessMediaPlayer player : mediaPlayers) {
            // This applies the same guard as pauseSound to every sound; the service calls it when
            // a call goes off-hook.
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
        for (GaplessMediaPlayer mediaPlayer : mediaPlayers) {
            // The loop does not stop at the first failure. The flag can also turn false after
            // playback has begun, when a replacement player created during looping fails to
            // prepare.
            if (!mediaPlayer.isInitialized()) {
                isOkay = false;
            }
        }

        return isOkay;
    }
}
