/*
 * Robolectric test that puts each of STOPWATCH, OWL and FOUNTAIN through volume, play and pause on
 * one SoundPoolManager, checking the playing flag and volume after each step.
 */
package com.zalnevex.relaxandsleep.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The players that share one SoundPool. */
@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {

    @Test
    public void theLastSoundsPlayAndStopLikeTheOthers() {
        SoundPoolManager manager = new SoundPoolManager(RuntimeEnvironment.getApplication(), 0.5f);
        for (int sound : new int[] { SoundManager.STOPWATCH, SoundManager.OWL, SoundManager.FOUNTAIN }) {
            // The volume is set before play, so 0.4 must be kept for a sound that has not started
            // yet.
            manager.changeVolume(sound, 0.4f);
            manager.playSound(sound);
            assertTrue(manager.isPlaying(sound));
            assertEquals(0.4f, manager.currentVolume(sound), 0.001f);
            manager.pauseSound(sound);
            assertFalse(manager.isPlaying(sound));
        }
    }
}
