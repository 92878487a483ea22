package com.zalnevex.relaxandsleep.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays one sound resource or file in a loop through a single MediaPlayer, prepared at once; used
 * below Android 4.1.
 */
public class RelaxMediaPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set only after prepare succeeds. start and stop do nothing while it is false.
     */
    private boolean initialized = false;
    /**
     * Kept here because MediaPlayer has no volume getter. 1f is full volume.
     */
    private float volume = 1f;

    /**
     * Constructor
     * 
     * @param context
     *            The context of the application
     * @param resid
     *            The resource ID of the raw sound file to play
     */
    public RelaxMediaPlayer(Context context, int resid) {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
            // The offset and length pick this resource's bytes out of the packaged file that holds
            // it.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player has what it needs once setDataSource returns, so the descriptor is closed
            // before the prepare.
            afd.close();
            prepare();
        }
        catch (Exception e) {
            // not found or unreadable: isInitialized stays false
        }
    }

    /**
     * Constructor
     * 
     * @param context
     *            The context of the application
     * @param uri
     *            The URI to the sound file
     */
    public RelaxMediaPlayer(Context context, Uri uri) {
        try {
            mediaPlayer.setDataSource(context, uri);
            prepare();
        }
        catch (Exception e) {
            // not found or unreadable: isInitialized stays false
        }
    }

    private void prepare() throws IOException {
        // Blocks until the source can play. If it throws, initialized keeps its old value.
        mediaPlayer.prepare();
        initialized = true;
    }

    /**
     * Checks if the sound could be prepared
     * 
     * @return TRUE if the sound could be prepared; FALSE otherwise
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void start() {
        if (initialized) {
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        if (initialized) {
            mediaPlayer.stop();
            // A stopped player must be prepared again before it can start
            try {
                prepare();
            }
            catch (IOException e) {
                // With this false, start and later stops do nothing.
                initialized = false;
            }
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }
}
