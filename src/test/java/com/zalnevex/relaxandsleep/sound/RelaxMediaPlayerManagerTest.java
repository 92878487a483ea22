/*
 * Robolectric tests that drive a RelaxMediaPlayerManager through play, pause and volume calls and
 * check the state it reports, plus a case where a custom sound fails to prepare. Each test gets a
 * fresh manager built in prepareSounds right after AppHost.provideMedia runs, so no player state
 * carries between tests.
 */
package com.zalnevex.relaxandsleep.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.zalnevex.relaxandsleep.AppHost;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The players behind the rows below Android 4.1. */
@RunWith(RobolectricTestRunner.class)
public class RelaxMediaPlayerManagerTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private RelaxMediaPlayerManager manager;

    @Before
    public void prepareSounds() {
        AppHost.provideMedia();
        manager = new RelaxMediaPlayerManager(application, 0.5f);
    }

    @Test
    public void playsPausesAndSetsTheVolumeOfEachSound() {
        // check() is expected to pass with only the built-in sounds, unlike the custom-sound test
        // below.
        assertTrue(manager.check());
        manager.playSound(SoundManager.RAIN);
        manager.changeVolume(SoundManager.RAIN, 0.3f);
        manager.playSound(SoundManager.OWL);

        assertTrue(manager.isPlaying(SoundManager.RAIN));
        assertFalse(manager.isPlaying(SoundManager.OCEAN));
        assertEquals(0.3f, manager.currentVolume(SoundManager.RAIN), 0.001f);

        manager.pauseSound(SoundManager.RAIN);
        assertFalse(manager.isPlaying(SoundManager.RAIN));
        // With RAIN paused, the no-argument isPlaying still reports true because OWL was started
        // and never paused.
        assertTrue(manager.isPlaying());

        manager.pauseAllSounds();
        // pauseAllSounds must also stop OWL, so no sound is left playing.
        assertFalse(manager.isPlaying());
    }

    @Test
    public void theCheckFailsWhenACustomSoundCannotBePrepared() {
        Uri unreadable = Uri.parse("file:///sdcard/unreadable.mp3");
        // The shadow player throws IOException when given this data source, so preparing the
        // custom sound fails inside the emulated player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(application, unreadable), new IOException("unreadable"));

        manager.loadCustomSound(application, unreadable.toString());
        // The failure does not escape loadCustomSound as an exception; it shows up only as check()
        // returning false.
        assertFalse(manager.check());
    }
}
