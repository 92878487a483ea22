/*
 * Plays a looping wake-up sound once the background service is reachable, and stops it when the
 * screen closes. onCreate starts binding and schedules a check one second later. The handler then
 * either builds the alarm or schedules another check, so the sound begins only after binding
 * succeeds. The media player is the shared state: createAlarm fills it, and onDestroy stops and
 * releases it before stopping and unbinding the service.
 */
package com.zalnevex.relaxandsleep;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;
import com.zalnevex.relaxandsleep.thirdparty.SleepBotConnect;

public class AlarmActivity extends ServiceActivity {

	private static final long TIME_DELAY_TIME = 1000;
	private static final int UPDATE_TIME = 2;

	private MediaPlayer mediaPlayer;

	private PreferencesHelper preferencesController;

	/**
	 * Each message is one poll: a bound service triggers the alarm, otherwise another check is
	 * queued, so the check repeats every second until binding succeeds.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == UPDATE_TIME) {
	            if (relaxAndSleepServiceIsBound && relaxAndSleepService != null) {
					createAlarm();
	            }
				else {
					checkServiceBinding();
				}
			}
		}
	};

	private void createAlarm() {
		// Sounds already playing in the service are stopped first so they do not mix with the
		// alarm.
		if (relaxAndSleepService.getSoundManager() != null)
			relaxAndSleepService.getSoundManager().stopAllSounds();
		
		// If no alarm is selected, or it cannot be opened, the bundled alarm sound is used.
		if (preferencesController.getSelectedAlarm() != null) {
			mediaPlayer = MediaPlayer.create(AlarmActivity.this, Uri.parse(preferencesController.getSelectedAlarm()));
		}
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(AlarmActivity.this, R.raw.alarm);
		}

		float volume = preferencesController.getAlarmVolume();
		// The stored volume is divided by 100 for the player's 0 to 1 scale, so a stored 75 gives
		// 0.75 on both channels.
		mediaPlayer.setVolume(volume / 100f, volume / 100f);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();

		// When this preference is on, a wake-up event is sent to the third-party sleep tracker,
		// using credentials read from string resources.
		if (preferencesController.isSleepBot()) {
			SleepBotConnect.PunchTrigger(AlarmActivity.this, SleepBotConnect.MODE_WAKEUP, true, getResources().getString(R.string.sleepbot_key), 
					getResources().getString(R.string.sleepbot_secret));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);
		bindService();

		final Button buttonStop = (Button) findViewById(R.id.button_alarm_stop);
		buttonStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}

		});

		preferencesController = new PreferencesHelper(this);

		checkServiceBinding();
	}
	
	private void checkServiceBinding() {
		handler.sendMessageDelayed(handler.obtainMessage(UPDATE_TIME), TIME_DELAY_TIME);
	}

	@Override
	protected void onDestroy() {
		// Pending checks are removed first so that no queued message can start the alarm after
		// teardown.
		handler.removeMessages(UPDATE_TIME);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
		if (relaxAndSleepServiceIsBound && relaxAndSleepService != null) {
			relaxAndSleepService.stopSelf();
			unbindService();
		}

		super.onDestroy();
	}
	
	@Override
	public void  onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.popup_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.ic_menu_back:
				this.finish();
				handled = true;
				break;
		}
		
		return handled;
	}

}
