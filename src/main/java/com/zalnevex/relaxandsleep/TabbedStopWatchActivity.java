/*
 * Lets the user choose a countdown in hours and minutes, and whether it ends with an alarm sound
 * or a fade, then returns that choice to whoever started the screen. onCreate loads the saved
 * alarm sound into one MediaPlayer. It restores the time picker from preferences or from a
 * "currentTime" extra, then wires up the volume bar, the two radio buttons and the set button.
 * Moving the volume bar previews the sound through playAlarm. switchAlarm keeps the two radio
 * buttons opposite to each other and stops the preview when fade is chosen. The set button saves
 * the time and passes the total minutes to createAlarm, which sets the result and finishes.
 */
package com.zalnevex.relaxandsleep;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;

public class TabbedStopWatchActivity extends Activity {
	private RadioButton alarmCheckBox = null;
	private RadioButton fadeCheckBox = null;
	private MediaPlayer mediaPlayer = null;
	private SeekBar alarmVolume = null;
	private PreferencesHelper preferencesHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_stopwatch);

		preferencesHelper = new PreferencesHelper(this);
		if (preferencesHelper.getSelectedAlarm() != null) {
			// MediaPlayer.create returns null if the sound cannot be loaded, so mediaPlayer may be
			// null from here on and every use checks for that.
			mediaPlayer = MediaPlayer.create(this, Uri.parse(preferencesHelper.getSelectedAlarm()));
		} else {
			mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
		}

		// Timer
		final TimePicker timePicker = (TimePicker) this.findViewById(R.id.tab_stopwatch_time_picker);
		// Zero hours and zero minutes is what the getters return when nothing was saved, so a
		// first run starts at 0:30; a saved 0:00 also shows as 0:30.
		if (preferencesHelper.getTimerHour() == 0 && preferencesHelper.getTimerMinute() == 0) {
			timePicker.setCurrentHour(0);
			timePicker.setCurrentMinute(30);
		} else {
			timePicker.setCurrentHour(preferencesHelper.getTimerHour());
			timePicker.setCurrentMinute(preferencesHelper.getTimerMinute());
		}
		timePicker.setIs24HourView(true);

		// restore the time passed in the intent, if any
		if (getIntent().getExtras() != null) {
			int currentTime = getIntent().getExtras().getInt("currentTime", 0);
			// The extra is in whole minutes, and a value of 0 leaves the preference-based time in
			// place.
			if (currentTime != 0) {
				timePicker.setCurrentHour(currentTime / 60);
				// Splits minutes into hours and minutes, e.g. 95 gives hour 1 and minute 95 - 60 =
				// 35.
				timePicker.setCurrentMinute(currentTime - (currentTime / 60 * 60));
			}
		}

		alarmVolume = (SeekBar) this.findViewById(R.id.tab_stopwatch_alarm_volume);
		alarmVolume.setProgress(preferencesHelper.getAlarmVolume());
		alarmVolume.setEnabled(true);
		// The listener is attached after setProgress, so restoring the saved volume does not play
		// a preview.
		alarmVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each progress change saves the volume and restarts the preview at the new level.
				preferencesHelper.setAlarmVolume(seekBar.getProgress());
				playAlarm();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Alarm
		fadeCheckBox = (RadioButton) this.findViewById(R.id.tab_stopwatch_fade);
		fadeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, final boolean check) {
				// Ignores changes made while the view is not on screen, such as those caused by
				// the switchAlarm call in onCreate, so only visible toggles re-run switchAlarm.
				if (v.isShown() == false)
					return;

				// Fade being checked means the alarm is off, hence the negation.
				switchAlarm(!check);
			}
		});
		alarmCheckBox = (RadioButton) this.findViewById(R.id.tab_stopwatch_alarm);
		// This must run after alarmCheckBox, fadeCheckBox and alarmVolume are assigned, because
		// switchAlarm uses all three.
		switchAlarm(preferencesHelper.isAlarm());

		alarmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, final boolean check) {
				if (v.isShown() == false)
					return;

				switchAlarm(check);
			}
		});

		// button
		Button button = (Button) this.findViewById(R.id.tab_stopwatch_set);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferencesHelper.setTimerHour(timePicker.getCurrentHour());
				preferencesHelper.setTimerMinute(timePicker.getCurrentMinute());

				// Total minutes, e.g. 1 hour 35 minutes gives 60 + 35 = 95.
				int minutes = timePicker.getCurrentHour() * 60;
				minutes += timePicker.getCurrentMinute();
				createAlarm(minutes);
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// When this screen is hosted as a tab, the menu comes from the parent activity.
		if (getParent() != null) {
			return getParent().onCreateOptionsMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Pauses a playing preview, then frees the MediaPlayer.
		stopAlarm();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	private void createAlarm(int minutes) {
		Intent returnIntent;
		// The result reuses the intent that started this activity, with "timerAlarm" (true when
		// the alarm button is checked) and "timerMinutes" added.
		returnIntent = getIntent().putExtra("timerAlarm", alarmCheckBox.isChecked()).putExtra("timerMinutes", minutes);

		preferencesHelper.setAlarm(alarmCheckBox.isChecked());
		// Inside a tab host, the result has to be set on the parent so that the parent's caller
		// receives it.
		if (getParent() == null) {
			setResult(RESULT_OK, returnIntent);
		} else {
			getParent().setResult(RESULT_OK, returnIntent);
		}
		finish();
	}

	/**
	 * true selects the alarm and enables the volume bar; false selects fade, disables the bar and
	 * stops any playing preview.
	 */
	private void switchAlarm(boolean on) {
		if (on) {
			fadeCheckBox.setChecked(false);
			alarmCheckBox.setChecked(true);
			alarmVolume.setEnabled(true);
		} else {
			fadeCheckBox.setChecked(true);
			alarmCheckBox.setChecked(false);
			alarmVolume.setEnabled(false);
			stopAlarm();
		}
	}

	private void stopAlarm() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// pause plus seekTo(0) rewinds the player without stopping it, so it stays prepared
			// and start() can be called again without prepare().
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
	}

	private void playAlarm() {
		// the player is null when the alarm sound could not be loaded
		if (mediaPlayer == null)
			return;
		// Maps progress to MediaPlayer's 0 to 1 gain, e.g. progress 50 gives 0.5 on both channels.
		float volume = (float) alarmVolume.getProgress() / 100;
		mediaPlayer.setVolume(volume, volume);
		// A playing preview is rewound so that every change restarts the sound from the beginning.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
		mediaPlayer.start();
	}

}
