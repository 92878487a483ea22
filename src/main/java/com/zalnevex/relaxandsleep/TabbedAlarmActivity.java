package com.zalnevex.relaxandsleep;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;

import java.util.Calendar;

/**
 * Alarm tab: the user picks a wall-clock time and the activity returns the delay in minutes to
 * whoever started it, then finishes.
 */
public class TabbedAlarmActivity extends Activity {

  private CheckBox          sleepBotCheckBox  = null;
  private MediaPlayer       mediaPlayer       = null;
  private SeekBar           alarmVolume       = null;
  private TimePicker        timePicker        = null;

  private PreferencesHelper preferencesHelper = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // ///////////////////////////////////////
    // SUPER
    // ///////////////////////////////////////
    super.onCreate(savedInstanceState);

    // ///////////////////////////////////////
    // SHOW
    // ///////////////////////////////////////
    this.setContentView(R.layout.tab_alarm);

    // ///////////////////////////////////////
    // INIT PREFS
    // ///////////////////////////////////////
    preferencesHelper = new PreferencesHelper(this);
    
    // ///////////////////////////////////////
    // SOUNDS
    // ///////////////////////////////////////
    if (preferencesHelper.getSelectedAlarm() != null) {
      // A stored alarm sound URI takes priority over the bundled sound; MediaPlayer.create returns
      // null if the source cannot be loaded, which playAlarm checks for.
      mediaPlayer = MediaPlayer.create(this, Uri.parse(preferencesHelper.getSelectedAlarm()));
    }
    else {
      mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
    }

    // ///////////////////////////////////////
    // SLEEPBOT
    // ///////////////////////////////////////

    // init
    sleepBotCheckBox = (CheckBox) findViewById(R.id.tab_alarm_sleepbot);
    if (preferencesHelper.isSleepBot()) {
      sleepBotCheckBox.setChecked(true);
    }
    else {
      sleepBotCheckBox.setChecked(false);
    }

    // ///////////////////////////////////////
    // TIMER
    // ///////////////////////////////////////
    timePicker = (TimePicker) findViewById(R.id.tab_alarm_time_picker);

    // set timer
    if (preferencesHelper.getAlarmHour() == 0 && preferencesHelper.getAlarmMinute() == 0) {

      // setup default time from the current clock
      Calendar now = Calendar.getInstance();
      timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
      timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

    }
    else {

      // if we have a previous alarm, use that
      timePicker.setCurrentHour(preferencesHelper.getAlarmHour());
      timePicker.setCurrentMinute(preferencesHelper.getAlarmMinute());
    }

    timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

    // ///////////////////////////////////////
    // ALARM VOLUME
    // ///////////////////////////////////////
    alarmVolume = (SeekBar) findViewById(R.id.tab_alarm_volume);
    // Setting progress here can fire onProgressChanged before the listener is attached; the
    // listener is added afterwards so the sound does not play on open.
    alarmVolume.setProgress(preferencesHelper.getAlarmVolume());
    alarmVolume.setEnabled(true);
    alarmVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // Every change, including drags, saves the volume and restarts the preview at the new level.
      public void onProgressChanged(SeekBar seekBar, int progressChange, boolean fromUser) {
        preferencesHelper.setAlarmVolume(seekBar.getProgress());
        playAlarm();
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // ///////////////////////////////////////
    // SET TIMER
    // ///////////////////////////////////////
    Button createButton = (Button) findViewById(R.id.tab_alarm_set);
    createButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // update global prefs
        preferencesHelper.setSleepBot(sleepBotCheckBox.isChecked());
        preferencesHelper.setAlarmHour(timePicker.getCurrentHour());
        preferencesHelper.setAlarmMinute(timePicker.getCurrentMinute());

        // current time
        Calendar currentTime = Calendar.getInstance();

        // alarm time
        int minuteToSleep = timePicker.getCurrentMinute();
        int hourToSleep = timePicker.getCurrentHour();

        // Example: 07:30 gives 450 minutes; at 23:00 (1380) it is earlier, so 24 hours are added
        // and the alarm falls on the next day.
        int alarmTimeInMinutes = (hourToSleep * 60) + minuteToSleep;
        int currentTimeInMinutes = (currentTime.get(Calendar.HOUR_OF_DAY) * 60) + currentTime.get(Calendar.MINUTE);

        int add = 0;

        // alarm time already passed today, so it is meant for tomorrow
        if (alarmTimeInMinutes < currentTimeInMinutes) {
          add = 24;
        }

        currentTime.set(Calendar.HOUR_OF_DAY, hourToSleep);
        currentTime.set(Calendar.MINUTE, minuteToSleep);
        currentTime.add(Calendar.HOUR_OF_DAY, add);

        // get difference in minutes between current time and sleep time
        Calendar now = Calendar.getInstance();
        // Seconds are not reset on the target, so the delay is whole minutes less the few
        // milliseconds between the two readings; rounding gives those minutes, e.g. 8h59m less 3 ms
        // becomes 539.
        long delay = currentTime.getTimeInMillis() - now.getTimeInMillis();

        // create alarm
        createAlarm((int) Math.round(delay / 1000.0 / 60), true);
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return getParent() != null ? getParent().onCreateOptionsMenu(menu) : super.onCreateOptionsMenu(menu);
  }

  // ///////////////////////////////////////
  // CREATE ALARM
  // ///////////////////////////////////////
  private void createAlarm(final int minutes, final boolean alarm) {

    // add results to intent
    Intent result = getIntent().putExtra("timerAlarm", alarm).putExtra("timerMinutes", minutes);
    // Inside a tab host the result must be set on the parent activity, otherwise the caller never
    // receives it.
    if (getParent() == null) {
      setResult(Activity.RESULT_OK, result);
    }
    else {
      getParent().setResult(Activity.RESULT_OK, result);
    }

    // stop alarm
    stopAlarm();

    // finish activity
    finish();
  }

  private void stopAlarm() {
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      mediaPlayer.seekTo(0);
    }
  }

  private void playAlarm() {
    // the player is null when the alarm sound could not be loaded
    if (mediaPlayer == null) {
      return;
    }
    // Progress is treated as 0–100 and scaled to MediaPlayer's 0.0–1.0 range.
    float volume = alarmVolume.getProgress() / 100f;
    mediaPlayer.setVolume(volume, volume);
    // Rewinding before start makes the preview always begin from the start instead of resuming.
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      mediaPlayer.seekTo(0);
    }
    mediaPlayer.start();
  }

  @Override
  protected void onDestroy() {
    // Stops the preview so it does not keep playing after the tab closes, and frees the player.
    stopAlarm();
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    super.onDestroy();
  }
}
