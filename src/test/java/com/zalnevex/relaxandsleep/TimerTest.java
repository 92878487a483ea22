/*
 * Robolectric tests of the timer dialog, the clock, the fade and the alarm, each started from the
 * running app that RunningApp.start builds. The tab classes' shadows are swapped for the RealTabs
 * ones so that TabbedTimerActivity creates real tab activities. Each timer test opens the dialog
 * from the main screen's timer button, works on the current tab, then hands the tab host's result
 * back to MainActivity by hand through set. Timers are checked through the service's timer date in
 * whole minutes from now, screens through their views, and players and dialogs through their
 * shadows. idleFor moves the main looper's clock forward to run posted and delayed work; where the
 * app waits on real time, Thread.sleep is used.
 */
package com.zalnevex.relaxandsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The timer, the clock, the fade-out and the alarm, from the main screen's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
        RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class TimerTest extends RunningApp {
    // Uses the same application context as the app, so values set here are the ones the service
    // and screens read.
    private final PreferencesHelper preferences = new PreferencesHelper(application);

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every message that comes
        // due, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private IntentForResult timerButton() {
        // The timer button uses startActivityForResult, so the started intent is read from the
        // for-result record; it is null when the button shows a dialog instead.
        activity.findViewById(R.id.timer_button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Opens the timer from the main screen, on the tab given. */
    private TabbedTimerActivity openTimer(int tab) {
        IntentForResult started = timerButton();
        assertEquals(TabbedTimerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The dialog activity is built from the captured intent so that it receives the same
        // extras as on a device.
        TabbedTimerActivity timer = Robolectric.buildActivity(TabbedTimerActivity.class, started.intent).setup().get();
        timer.getTabHost().setCurrentTab(tab);
        // With the host as parent, the tab's finish goes to the tab host, as it does for a tab
        // inside a real ActivityGroup.
        shadowOf(timer.getCurrentActivity()).setParent(timer);
        return timer;
    }

    /** Clicks a tab's set button and hands the tab host's result back to the main screen. */
    private void set(TabbedTimerActivity timer, int buttonId) {
        Activity tab = timer.getCurrentActivity();
        tab.findViewById(buttonId).performClick();
        // finishFromChild hands the tab's finish to the host, which then sets its own result and
        // finishes.
        timer.finishFromChild(tab);
        ShadowActivity result = Shadow.extract(timer);
        assertTrue(timer.isFinishing());
        // The host's result code and data are delivered to MainActivity as if the dialog had
        // returned; the idle then runs what the main screen posts, such as the new button label
        // and the toast.
        shadowOf(activity).receiveResult(new Intent(activity, TabbedTimerActivity.class), result.getResultCode(), result.getResultIntent());
        idleFor(1000);
    }

    /** Picks the clock time that lies the given minutes from now on the alarm tab. */
    private static Calendar pick(Activity alarmTab, int minutesFromNow) {
        // Adding minutes to now may cross midnight or go into the past; only the hour and minute
        // reach the picker, so the seconds are dropped.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        TimePicker picker = (TimePicker) alarmTab.findViewById(R.id.tab_alarm_time_picker);
        picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(at.get(Calendar.MINUTE));
        return at;
    }

    private String timeOf(java.util.Date date) {
        // Formats the way the app shows times: kk:mm on a 24-hour device, h:mm a otherwise, e.g.
        // 13:05 or 1:05 PM.
        String format = android.text.format.DateFormat.is24HourFormat(activity) ? "kk:mm" : "h:mm a";
        return new SimpleDateFormat(format).format(date);
    }

    private long minutesUntilTimer() {
        // Rounded to whole minutes, so a timer 74.99 minutes ahead counts as 75.
        return Math.round((service.getTimerDate().getTime() - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void theCountdownTabSetsATimerWithOrWithoutAlarm() throws Exception {
        start();
        TabbedTimerActivity timer = openTimer(0);
        assertEquals(2, timer.getTabHost().getTabWidget().getTabCount());
        TabbedStopWatchActivity countdown = (TabbedStopWatchActivity) timer.getCurrentActivity();
        TimePicker picker = (TimePicker) countdown.findViewById(R.id.tab_stopwatch_time_picker);
        RadioButton fade = (RadioButton) countdown.findViewById(R.id.tab_stopwatch_fade);
        RadioButton alarm = (RadioButton) countdown.findViewById(R.id.tab_stopwatch_alarm);
        SeekBar volume = (SeekBar) countdown.findViewById(R.id.tab_stopwatch_alarm_volume);
        // A fresh countdown tab shows 0:30 with fade chosen and the alarm volume bar disabled.
        assertEquals(0, (int) picker.getCurrentHour());
        assertEquals(30, (int) picker.getCurrentMinute());
        assertTrue(fade.isChecked());
        assertFalse(volume.isEnabled());

        // Choosing alarm unticks fade and enables the volume bar, since only the alarm uses a
        // volume.
        alarm.performClick();
        assertFalse(fade.isChecked());
        assertTrue(volume.isEnabled());
        picker.setCurrentHour(1);
        picker.setCurrentMinute(15);
        set(timer, R.id.tab_stopwatch_set);

        assertTrue(service.isPlayAlarm());
        // 1 hour 15 minutes on the picker gives 60 + 15 = 75 minutes until the timer ends.
        assertEquals(75, minutesUntilTimer());
        // The main screen's timer button reads the end time followed by Alarm.
        assertEquals(timeOf(service.getTimerDate()) + " Alarm", ((Button) activity.findViewById(R.id.timer_button)).getText().toString());
        assertEquals("Relax and Sleep will ring the alarm when the timer ends", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Cancelling lets the button open the dialog again, which shows the last choice: 1:15 with
        // alarm.
        service.cancelTimer();
        timer = openTimer(0);
        countdown = (TabbedStopWatchActivity) timer.getCurrentActivity();
        picker = (TimePicker) countdown.findViewById(R.id.tab_stopwatch_time_picker);
        assertEquals(1, (int) picker.getCurrentHour());
        assertEquals(15, (int) picker.getCurrentMinute());
        assertTrue(((RadioButton) countdown.findViewById(R.id.tab_stopwatch_alarm)).isChecked());
        countdown.findViewById(R.id.tab_stopwatch_fade).performClick();
        assertFalse(((RadioButton) countdown.findViewById(R.id.tab_stopwatch_alarm)).isChecked());
        assertFalse(countdown.findViewById(R.id.tab_stopwatch_alarm_volume).isEnabled());
        set(timer, R.id.tab_stopwatch_set);

        // With fade chosen the timer will not ring, and the button ends in Quit instead.
        assertFalse(service.isPlayAlarm());
        assertEquals(timeOf(service.getTimerDate()) + " Quit", ((Button) activity.findViewById(R.id.timer_button)).getText().toString());
    }

    @Test
    public void theAlarmTabSetsAnAlarmTimerAtAClockTime() throws Exception {
        start();
        TabbedTimerActivity timer = openTimer(1);
        TabbedAlarmActivity alarmTab = (TabbedAlarmActivity) timer.getCurrentActivity();
        // 90 minutes ahead; the seconds dropped by the picker give 90 minutes rounded when under
        // 30 of them were dropped and 89 when 30 or more.
        Calendar at = pick(alarmTab, 90);
        ((SeekBar) alarmTab.findViewById(R.id.tab_alarm_volume)).setProgress(70);
        set(timer, R.id.tab_alarm_set);

        assertTrue(service.isPlayAlarm());
        assertTrue(minutesUntilTimer() == 89 || minutesUntilTimer() == 90);
        // The picked hour, minute and volume are stored in preferences, and the isSleepBot flag
        // stays off while its box is unticked.
        assertEquals(at.get(Calendar.HOUR_OF_DAY), preferences.getAlarmHour());
        assertEquals(at.get(Calendar.MINUTE), preferences.getAlarmMinute());
        assertEquals(70, preferences.getAlarmVolume());
        assertFalse(preferences.isSleepBot());
    }

    @Test
    public void anAlarmTimeThatHasPassedRingsTheNextDay() throws Exception {
        start();
        TabbedTimerActivity timer = openTimer(1);
        // One minute back lies in the past, so the alarm is set for the next day, about 23 hours
        // 59 minutes ahead.
        pick(timer.getCurrentActivity(), -1);
        set(timer, R.id.tab_alarm_set);

        // A minute that turns while the test picks the time moves the timer by one.
        assertTrue(minutesUntilTimer() > 23 * 60 && minutesUntilTimer() <= 24 * 60);
    }

    @Test
    public void withSleepBotTickedTheAbsentAppIsOfferedForInstall() throws Exception {
        start();
        // From here the shadow checks each started intent against the installed activities, as a
        // device would, and the app named by the wake-up intent is not one of them.
        shadowOf(application).checkActivities(true);
        TabbedTimerActivity timer = openTimer(1);
        Activity alarmTab = timer.getCurrentActivity();
        // Ticking the box stores isSleepBot; with the app absent, setting the alarm ends in an
        // install question.
        alarmTab.findViewById(R.id.tab_alarm_sleepbot).performClick();
        pick(alarmTab, 60);
        set(timer, R.id.tab_alarm_set);
        assertTrue(preferences.isSleepBot());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("SleepBot is not installed. Install it?", shadowOf(dialog).getMessage().toString());
        // The positive button answers yes; idleFor(0) runs what the click posts so the dialog is
        // closed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTimerButtonAsksBeforeRemovingATimer() throws Exception {
        start();
        // A one-hour timer without alarm is set on the service directly, without the dialog.
        service.setTimer(System.currentTimeMillis() + 3600000, false);

        // With a timer already set the button asks in a dialog and starts nothing, so no
        // for-result intent is recorded.
        assertEquals(null, timerButton());
        AlertDialog keep = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button keeps the timer.
        keep.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertNotNull(service.getTimerDate());

        timerButton();
        // The negative button removes the timer, resets the label to Set Timer and shows a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(1000);
        assertEquals(null, service.getTimerDate());
        assertEquals("Set Timer", ((Button) activity.findViewById(R.id.timer_button)).getText().toString());
        assertEquals("Relax and Sleep removed the timer", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClockShowsTheTimeAndTheTimerFullScreen() throws Exception {
        start();
        activity.findViewById(R.id.clock_button).performClick();
        // The clock is built from the intent its button started.
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idleFor(1000);
        // The clock's window is full screen and its time reads like 9:41 or 9:41 PM.
        assertTrue((clock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(((TextView) clock.findViewById(R.id.time_text)).getText().toString().matches("\\d{1,2}:\\d\\d( [AP]M)?"));
        // With no timer set the info line reads timer off.
        assertEquals("timer off", ((TextView) clock.findViewById(R.id.info_text)).getText().toString());

        // A new clock reads the alarm timer from the service and shows its end time with alarm.
        service.setTimer(System.currentTimeMillis() + 3600000, true);
        clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        idleFor(1000);
        assertEquals("timer set at " + timeOf(service.getTimerDate()) + " with alarm", ((TextView) clock.findViewById(R.id.info_text)).getText().toString());
    }

    @Test
    public void theTimerOpensTheAlarmOrTheFadeAndClosesTheMainScreen() throws Exception {
        start();
        // The sleep lets the 100 ms timer pass in real time; idle then runs what it posts, and
        // with alarm set that starts AlarmActivity and finishes the main screen.
        service.setTimer(System.currentTimeMillis() + 100, true);
        Thread.sleep(600);
        AppHost.idle();
        assertEquals(AlarmActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The same timer without alarm starts FadeActivity instead.
        service.setTimer(System.currentTimeMillis() + 100, false);
        Thread.sleep(600);
        assertEquals(FadeActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlarmStopsTheMixAndRingsUntilItsButtonStopsIt() throws Exception {
        preferences.setAlarmVolume(70);
        preferences.setSleepBot(true);
        // As on a device, the mix's players go wrong when used in a state that does not allow it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        start();
        activity.getListView().getChildAt(0).findViewById(R.id.sound_check).performClick();
        List<MediaPlayer> created = new ArrayList<>();
        // The listener is replaced after the mix starts, so created holds only players made from
        // here on and its last one is the ring.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));

        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        idleFor(1000);
        assertFalse(service.getSoundManager().isPlaying());
        // The ring loops on the bundled alarm resource at the stored volume, 70 / 100 = 0.7.
        MediaPlayer ring = created.get(created.size() - 1);
        assertTrue(ring.isPlaying());
        assertTrue(ring.isLooping());
        assertEquals(0.7f, shadowOf(ring).getLeftVolume(), 0.001f);
        assertEquals(DataSource.toDataSource("android.resource://" + application.getPackageName() + "/" + R.raw.alarm), shadowOf(ring).getDataSource());
        // With isSleepBot set, the alarm screen also starts the wake-up intent with its extra set
        // to true.
        Intent punch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.lslk.sleepbot.IntentAPI", punch.getComponent().getClassName());
        assertTrue(punch.getBooleanExtra("Wake up", false));

        controller.get().findViewById(R.id.button_alarm_stop).performClick();
        assertTrue(controller.get().isFinishing());
        // The stop button finishes the screen; its teardown stops the ring, and the service stops
        // itself.
        controller.pause().stop().destroy();
        assertFalse(ring.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Back on the main screen, whose binding keeps the service, the stopped sound plays again.
        View row = activity.getListView().getChildAt(0);
        // The row is still ticked, so the first click unticks it and the second ticks it and plays
        // it again.
        row.findViewById(R.id.sound_check).performClick();
        row.findViewById(R.id.sound_check).performClick();
        assertTrue(service.getSoundManager().isPlaying(item(0).getSoundId()));
    }

    @Test
    public void anAlarmSoundThatIsGoneRingsTheBundledAlarm() throws Exception {
        String gone = "file:///sdcard/gone.mp3";
        preferences.setSelectedAlarm(gone);
        // The shadow throws an IOException for the chosen alarm's data source, so the alarm rings
        // R.raw.alarm instead.
        ShadowMediaPlayer.addException(DataSource.toDataSource(application, Uri.parse(gone)), new IOException("gone"));
        start();
        List<MediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));

        Robolectric.buildActivity(AlarmActivity.class).setup();
        idleFor(1000);
        MediaPlayer ring = created.get(created.size() - 1);
        assertEquals(DataSource.toDataSource("android.resource://" + application.getPackageName() + "/" + R.raw.alarm), shadowOf(ring).getDataSource());
        assertTrue(ring.isPlaying());
    }

    @Test
    public void leavingTheMainScreenTheClockOrTheAlarmStopsItsTicks() throws Exception {
        start();
        // A second instance of each screen is built and then torn down; afterwards none of their
        // handlers may hold a queued message of the code the screen uses.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<ClockActivity> clock = Robolectric.buildActivity(ClockActivity.class).setup();
        ActivityController<AlarmActivity> alarm = Robolectric.buildActivity(AlarmActivity.class).setup();
        main.pause().stop().destroy();
        clock.pause().stop().destroy();
        alarm.pause().stop().destroy();
        assertFalse(ReflectionHelpers.<Handler>getField(main.get(), "handler").hasMessages(432));
        assertFalse(ReflectionHelpers.<Handler>getField(clock.get(), "handler").hasMessages(2));
        assertFalse(ReflectionHelpers.<Handler>getField(alarm.get(), "handler").hasMessages(2));
    }

    @Test
    public void theFadeEndsAtOnceFromVolumeZeroAndStopsEverything() throws Exception {
        start();
        activity.getListView().getChildAt(0).findViewById(R.id.sound_check).performClick();
        // The music stream is still at zero here, so the fade has nothing to lower; the sleep lets
        // it stop the sounds, stop the service and finish.
        FadeActivity fade = Robolectric.buildActivity(FadeActivity.class).setup().get();
        idleFor(1000);
        Thread.sleep(300);
        assertFalse(service.getSoundManager().isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(fade.isFinishing());
    }

    @Test
    public void theFadeLowersTheVolumeStepByStepAndItsButtonPutsItBack() throws Exception {
        start();
        AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // At 15 the fade lowers one step every 180000 / 15 = 12000 ms, so after 12.5 s the stream
        // reads 14.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        ActivityController<FadeActivity> controller = Robolectric.buildActivity(FadeActivity.class).setup();
        idleFor(1000);
        Thread.sleep(180000 / 15 + 500);
        assertEquals(14, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The stop button puts the stream back to its starting 15, and the service stops itself.
        controller.get().findViewById(R.id.button_fade_stop).performClick();
        controller.pause().stop().destroy();
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
