package com.zalnevex.relaxandsleep.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * This class will play sound resources in a loop on Android 4.1+ without a noticeable gap during the loop.
 */
public class GaplessMediaPlayer {
    /**
     * Loops by chaining two MediaPlayer instances with setNextMediaPlayer; on each completion the
     * next player becomes current and a fresh one is queued behind it.
     */
    private final Context context;
    private boolean initialized = false;
    private MediaPlayer currentMediaPlayer = null;
    private MediaPlayer nextMediaPlayer = null;
    private float volume;
    private Uri uri = null;
    private int resid = 0;

    /**
     * Constructor
     * 
     * @param context
     *            The context of the application
     * @param resid
     *            The resource ID of the raw sound file to play
     */
    public GaplessMediaPlayer(Context context, int resid) {
        this.context = context;
        this.resid = resid;

        init();
    }

    /**
     * Constructor
     * 
     * @param context
     *            The context of the application
     * @param uri
     *            The URI to the sound file
     */
    public GaplessMediaPlayer(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;

        init();
    }

    /**
     * Instantiate the media players
     */
    private void init() {
        // Stays true only if createMediaPlayer prepares both players.
        initialized = true;
        currentMediaPlayer = createMediaPlayer();
        nextMediaPlayer = createMediaPlayer();

        // Chaining must happen after both players are prepared, which createMediaPlayer does.
        if (currentMediaPlayer != null) {
            currentMediaPlayer.setNextMediaPlayer(nextMediaPlayer);
        }
    }

    /**
     * Creates the media player
     * 
     * @return A prepared media player, or null if the sound could not be loaded
     */
    private MediaPlayer createMediaPlayer() {
        // Errors while loading are caught; the unprepared player is then released.
        MediaPlayer mediaPlayer = new MediaPlayer();
        AssetFileDescriptor afd = null;

        try {
            if (uri != null) {
                // Set the data source from the URI
                mediaPlayer.setDataSource(context, uri);
            }
            else {
                // Set the data source from the raw resources
                afd = context.getResources().openRawResourceFd(resid);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }

            mediaPlayer.prepare();
            // volume is 0 until setVolume is called, so new players start silent.
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Without a next player the loop ends here.
                    if (nextMediaPlayer == null) {
                        return;
                    }
                    // The next player takes the stored volume since setVolume only reaches the
                    // current player.
                    nextMediaPlayer.setVolume(volume, volume);

                    // Queue a fresh player after the one that takes over
                    MediaPlayer newPlayer = createMediaPlayer();
                    // Chaining a new player before swapping keeps the loop going past the second
                    // repetition.
                    nextMediaPlayer.setNextMediaPlayer(newPlayer);

                    currentMediaPlayer = nextMediaPlayer;
                    nextMediaPlayer = newPlayer;

                    // The finished player is released here; nothing else refers to it after the
                    // swap.
                    mp.stop();
                    mp.release();
                }
            });
            return mediaPlayer;
        }
        catch (IOException e) {
        }
        catch (IllegalArgumentException e) {
        }
        catch (SecurityException e) {
        }
        catch (IllegalStateException e) {
        }

        initialized = false;
        mediaPlayer.release();
        return null;
    }

    /**
     * Returns the current volume
     * 
     * @return The current volume
     */
    public float getVolume() {
        return volume;
    }

    /**
     * Changes the volume
     * 
     * @param volume
     *            The new volume
     */
    public void setVolume(float volume) {
        // Stored so players created later by the completion handler pick up this volume.
        this.volume = volume;

        // Current media player has priority
        if (this.currentMediaPlayer != null) {
            this.currentMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Starts the playback
     */
    public void start() {
        if (this.currentMediaPlayer != null) {
            this.currentMediaPlayer.start();
        }
    }

    /**
     * Checks if the class initialized correctly
     * 
     * @return TRUE if the class initialized correctly; FALSE otherwise
     */
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Returns TRUE if the MediaPlayer is playing
     * 
     * @return TRUE if the MediaPlayer is playing
     */
    public boolean isPlaying() {
        return currentMediaPlayer == null ? false : currentMediaPlayer.isPlaying();
    }

    /**
     * Pauses the playback
     */
    public void pause() {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.pause();
        }
    }

    /**
     * Stops the playback
     */
    public void stop() {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.stop();
            // A stopped player must be prepared again before it can start
            try {
                currentMediaPlayer.prepare();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Releases both media players, which ends the playback
     */
    public void release() {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.release();
        }
        if (nextMediaPlayer != null) {
            nextMediaPlayer.release();
        }
    }
}
