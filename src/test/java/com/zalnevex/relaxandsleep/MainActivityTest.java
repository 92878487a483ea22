/*
 * Robolectric tests of the main screen, each of which starts the real service and MainActivity
 * through RunningApp.start and then acts on the list's rows, the menu, the buttons and the
 * shadowed system services. Results are checked against the service's SoundManager, the adapter's
 * Sound items and the shadows' records. Rows are reached as the list's child views, so after every
 * click the list is measured and laid out again through AppHost to rebuild them in the adapter's
 * current order. Row numbers rest on the list's order: favourites first, then titles
 * alphabetically. A few tests change Build.VERSION.SDK or read a private field with
 * ReflectionHelpers to reach paths a device would take.
 */
package com.zalnevex.relaxandsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.zalnevex.relaxandsleep.helper.FavoriteHelper;
import com.zalnevex.relaxandsleep.helper.NotificationHelper;
import com.zalnevex.relaxandsleep.helper.PreferencesHelper;
import com.zalnevex.relaxandsleep.list.Sound;
import com.zalnevex.relaxandsleep.service.RelaxAndSleepService;
import com.zalnevex.relaxandsleep.sound.RelaxMediaPlayerManager;
import com.zalnevex.relaxandsleep.sound.SoundManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, from MainActivity with the service bound as the start does it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends RunningApp {

    /**
     * The manager is fetched from the service on each call, so assertions follow whichever manager
     * the service created for the SDK in use.
     */
    private SoundManager sounds() {
        return service.getSoundManager();
    }

    /** Clicks a view of a row that the list shows, then lets the list lay itself out again. */
    private void click(int row, int viewId) {
        // getChildAt takes the row among the views the list has laid out, so the row number counts
        // from the first row shown.
        activity.getListView().getChildAt(row).findViewById(viewId).performClick();
        // A click can reorder the adapter (a star moves its row to the top), so the list is laid
        // out again before the next getChildAt reads a row.
        AppHost.layOut(activity.getListView());
    }

    private CheckBox checkBox(int row) {
        return (CheckBox) activity.getListView().getChildAt(row).findViewById(R.id.sound_check);
    }

    private void assertFavouritesFirstThenAlphabetical() {
        // Checks each adjacent pair of rows; with n rows that is n - 1 pairs.
        for (int i = 1; i < activity.getListAdapter().getCount(); i++) {
            Sound before = item(i - 1);
            Sound after = item(i);
            // Fails only for a non-favourite followed by a favourite.
            assertTrue(before.isFavorite() || !after.isFavorite());
            if (before.isFavorite() == after.isFavorite()) {
                // Within one group titles must rise strictly, so two equal titles next to each
                // other fail as well.
                assertTrue(before.getTitle() + " < " + after.getTitle(), before.getTitle().compareTo(after.getTitle()) < 0);
            }
        }
    }

    @Test
    public void listsTheSoundsFavouritesFirstAndTheServiceShowsItsNotification() throws Exception {
        // Favourites are stored before start so that the list is loaded with them already set.
        new FavoriteHelper(application).setIsFavorite(SoundManager.WOLVES, true);
        new FavoriteHelper(application).setIsFavorite(SoundManager.BEACH, true);
        start();

        // 56 rows; the two favourites come first in title order, Beach before Wolves, and the
        // other rows follow from Air Conditioner.
        assertEquals(56, activity.getListAdapter().getCount());
        assertEquals("Beach", item(0).getTitle());
        assertEquals("Wolves", item(1).getTitle());
        assertEquals("Air Conditioner", item(2).getTitle());
        assertFavouritesFirstThenAlphabetical();

        // The service runs in the foreground, and the notification it passed to startForeground
        // carries the background text.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("is playing in the background", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void onAndroid15TheListUsesThePlainPlayersAndNotification() throws Exception {
        String sdk = Build.VERSION.SDK;
        // With SDK read as "3" the app takes its Android 1.5 path; the finally block puts the real
        // value back so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "3");
        try {
            start();
            assertEquals(56, activity.getListAdapter().getCount());
            // On this path the service builds a RelaxMediaPlayerManager, whose sounds are the
            // plain RelaxMediaPlayer kind.
            assertTrue(sounds() instanceof RelaxMediaPlayerManager);
            int id = item(1).getSoundId();
            ((SeekBar) activity.getListView().getChildAt(1).findViewById(R.id.sound_seek)).setProgress(30);
            // The row's bar was set to 30 before the tick, so the sound starts at 30 / 100 = 0.3.
            click(1, R.id.sound_check);
            assertTrue(sounds().isPlaying(id));
            assertEquals(0.3f, sounds().currentVolume(id), 0.001f);

            // On this path no foreground notification is recorded; the same text is posted through
            // NotificationManager under NotificationHelper.NOTIFY_ID instead.
            assertNull(shadowOf(service).getLastForegroundNotification());
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(notificationManager).getNotification(NotificationHelper.NOTIFY_ID);
            assertEquals("is playing in the background", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
        }
    }

    @Test
    public void aCustomSoundAddsItsRow() throws Exception {
        // A custom sound URI in preferences adds one row to the list.
        new PreferencesHelper(application).setCustomSound("file:///sdcard/rain.mp3");
        List<MediaPlayer> created = new ArrayList<>();
        // The listener records every MediaPlayer in the order it is created, so indexes 0 and 1
        // are the first two players the start makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        start();
        // The two players of the bundled custom sound, which the selected one replaces, are released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(1)).getState());

        // 57 = 56 bundled rows + 1 custom row; with no favourites, Custom Sound falls at position
        // 16 in title order.
        assertEquals(57, activity.getListAdapter().getCount());
        assertFavouritesFirstThenAlphabetical();
        assertEquals("Custom Sound", item(16).getTitle());
        assertEquals(SoundManager.CUSTOM, item(16).getSoundId());
    }

    @Test
    public void tickingARowPlaysItAtItsVolumeAndUntickingPausesIt() throws Exception {
        start();
        // With nothing starred, row 0 is the first title in alphabetical order.
        int id = item(0).getSoundId();

        click(0, R.id.sound_check);
        assertTrue(sounds().isPlaying(id));
        // A row not yet changed plays at its stored volume divided by 100, 50 / 100 = 0.5 here.
        assertEquals(0.5f, sounds().currentVolume(id), 0.001f);
        assertTrue(item(0).isEnabled());

        ((SeekBar) activity.getListView().getChildAt(0).findViewById(R.id.sound_seek)).setProgress(80);
        // Moving the bar while the sound plays changes its volume at once and stores 80 in the
        // row's Sound, read back by item(0).
        assertEquals(0.8f, sounds().currentVolume(id), 0.001f);
        assertEquals(80, item(0).getVolume());

        // A second click on the same box unticks the row and stops its playback.
        click(0, R.id.sound_check);
        assertFalse(sounds().isPlaying(id));
        assertFalse(item(0).isEnabled());
    }

    @Test
    public void theStarMakesAFavouriteThatSurvivesARestart() throws Exception {
        start();
        // Row 3 with nothing starred is Bass Tone; the star moves it to row 0.
        click(3, R.id.sound_fav);
        assertEquals("Bass Tone", item(0).getTitle());
        assertTrue(item(0).isFavorite());
        assertFavouritesFirstThenAlphabetical();
        // The rebuilt first row's star box shows the new state, so the row view is bound to the
        // moved Sound.
        assertTrue(((CheckBox) activity.getListView().getChildAt(0).findViewById(R.id.sound_fav)).isChecked());

        activity.finish();
        // A new launch reads the favourites back from storage, so the starred sound is still at
        // row 0.
        activity = AppHost.launch();
        assertEquals("Bass Tone", item(0).getTitle());
        assertTrue(item(0).isFavorite());

        // Unstarring puts Air Conditioner back at row 0 and clears the stored favourite as well.
        click(0, R.id.sound_fav);
        assertEquals("Air Conditioner", item(0).getTitle());
        assertFalse(new FavoriteHelper(application).isFavorite(SoundManager.BASSTONE));
    }

    @Test
    public void fiveTickedSoundsWarnUntilTheWarningIsDismissed() throws Exception {
        start();
        // Four ticked rows start no other activity.
        for (int row = 0; row < 4; row++) {
            click(row, R.id.sound_check);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The fifth ticked row starts WarningActivity, read from the shadow's record of started
        // intents.
        click(4, R.id.sound_check);
        Intent warning = shadowOf(activity).getNextStartedActivity();
        assertEquals(WarningActivity.class.getName(), warning.getComponent().getClassName());

        // The warning is built from the captured intent so that its dismiss button can be pressed.
        WarningActivity warningActivity = org.robolectric.Robolectric.buildActivity(WarningActivity.class, warning).setup().get();
        warningActivity.findViewById(R.id.warning_dismiss).performClick();
        assertTrue(warningActivity.isFinishing());

        // After dismissal, unticking and ticking the fifth row again starts no second warning.
        click(4, R.id.sound_check);
        click(4, R.id.sound_check);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theVolumeBarSetsTheMusicStreamAndFollowsTheVolumeKeys() throws Exception {
        start();
        AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) activity.findViewById(R.id.main_volume_seek);

        // The bar's progress is the music stream's volume index: setting it to 9 sets the stream
        // to 9.
        volume.setProgress(9);
        assertEquals(9, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The stream is changed without the bar; the volume-down key event makes the activity read
        // the stream again, so the bar shows 4.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, volume.getProgress());
    }

    @Test
    public void resetPausesEverySoundAndUnticksItsRow() throws Exception {
        start();
        click(0, R.id.sound_check);
        click(1, R.id.sound_check);

        // The reset item is clicked through the shadow's menu, then the list is laid out again so
        // checkBox reads the rebuilt rows.
        shadowOf(activity).clickMenuItem(R.id.ic_menu_reset);
        AppHost.layOut(activity.getListView());

        assertFalse(sounds().isPlaying());
        assertFalse(checkBox(0).isChecked());
        assertFalse(checkBox(1).isChecked());
    }

    @Test
    public void aStrongShakePlaysARandomMix() throws Exception {
        // An accelerometer is added to the shadow sensor manager before start, so the activity
        // finds one when shake is turned on.
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        start();
        Button shake = (Button) activity.findViewById(R.id.shake_button);

        // Turning shake on registers exactly one sensor listener, shows a toast and changes the
        // label to the off action.
        shake.performClick();
        assertEquals("Shake Off", shake.getText().toString());
        assertEquals("Shake to get a random mix", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sensors.getListeners().size());

        // A resting reading, then, 150 ms later in real time, a much larger one on all three axes;
        // the second makes the shake.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).build());
        Thread.sleep(150);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 30, 30, 30 }).build());
        // Running the main looper lets the random mix that the shake brings about reach the list
        // and the sounds.
        AppHost.idle();

        assertTrue(sounds().isPlaying());
        int ticked = 0;
        // Each row's tick must match its playback, and each ticked row plays at its volume / 100,
        // e.g. 40 gives 0.4.
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            Sound sound = item(i);
            assertEquals(sound.isEnabled(), sounds().isPlaying(sound.getSoundId()));
            if (sound.isEnabled()) {
                ticked++;
                assertEquals(sound.getVolume() / 100f, sounds().currentVolume(sound.getSoundId()), 0.001f);
                assertTrue(sound.getVolume() >= 5 && sound.getVolume() < 100);
            }
        }
        // The random mix ticks from 1 to 7 sounds, each at a volume from 5 to 99.
        assertTrue(ticked >= 1 && ticked <= 7);

        shake.performClick();
        assertEquals("Shake On", shake.getText().toString());
        // Turning shake off unregisters the listener again.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void withoutAnAccelerometerShakeListensToNothing() throws Exception {
        // No accelerometer is added here, so turning shake on registers no listener.
        start();
        activity.findViewById(R.id.shake_button).performClick();
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void anAnsweredCallPausesTheSoundsAndClosesTheScreen() throws Exception {
        start();
        click(0, R.id.sound_check);

        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the shadow's call state to off-hook reaches the app's phone listener; idle then
        // runs the work it posts on the main looper.
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AppHost.idle();

        assertFalse(sounds().isPlaying());
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The call notice is read under the id 666 it is posted with.
        Notification notification = shadowOf(notificationManager).getNotification(666);
        assertEquals("paused the sounds for a phone call", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitStopsTheServiceAndClosesTheScreen() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.ic_menu_quit);
        // getNextStoppedService returns the intent of the stopService call that the quit item
        // made.
        assertEquals(RelaxAndSleepService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStopsTheServiceOnlyWhenNothingPlays() throws Exception {
        start();
        click(0, R.id.sound_check);
        // With a sound playing, back finishes the screen but stops no service, so the sound goes
        // on in the background.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(application).getNextStoppedService());
        assertTrue(activity.isFinishing());

        // After a new launch, reset pauses every sound, so back now stops the service.
        activity = AppHost.launch();
        shadowOf(activity).clickMenuItem(R.id.ic_menu_reset);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(RelaxAndSleepService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void beforeTheServiceIsBoundBackTheTimerAndARandomMixDoNotFail() throws Exception {
        // The service is started, but the activity is only created: its binding and list are not
        // ready yet.
        service = AppHost.startService();
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Back before binding neither throws nor stops the service.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(application).getNextStoppedService());
        // The timer button still opens TabbedTimerActivity before binding.
        activity.findViewById(R.id.timer_button).performClick();
        assertEquals(TabbedTimerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The list is still being filled when a shake's broadcast comes.
        ReflectionHelpers.<BroadcastReceiver>getField(activity, "mIntentReceiver").onReceive(activity, new Intent(MainActivity.BROADCAST_RANDOM));

        // Once the looper has run, the activity is bound and nothing plays, so back now stops the
        // service.
        AppHost.idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(RelaxAndSleepService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theNotificationOpensTheMainScreen() throws Exception {
        start();
        // Sending the foreground notification's content intent starts MainActivity, as tapping it
        // would.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
