/*
 * Lowers the music stream volume step by step over three minutes, then stops the service's sounds,
 * restores the starting volume and closes. As on the alarm screen, a one-second handler poll waits
 * for the service binding. Once it is bound, createFade reads the volume and starts a worker
 * thread. The worker and onDestroy share the alive flag, the thread reference and the saved
 * volume, and both paths end in quitFade.
 */
package com.zalnevex.relaxandsleep;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class FadeActivity extends ServiceActivity {

	private final static int FADE_OUT_MINUTES = 3;

	private static final long TIME_DELAY_TIME = 1000;
	private static final int UPDATE_TIME = 2;

	private Thread fadeThread;
	private boolean alive = true;
	private int maxVolume = 0;
	private AudioManager audioManager = null;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == UPDATE_TIME) {
				// Retry until the service is bound
	            if (relaxAndSleepServiceIsBound && relaxAndSleepService != null) {
					createFade();
	            }
				else {
					checkServiceBinding();
				}
			}
		}
	};

	private void createFade() {
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// The current music volume is the starting point of the fade, and quitFade sets it back to
		// this value.
		maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		int maxTime = FADE_OUT_MINUTES * 60000;
		// Three minutes is 180000 ms. A starting volume of 15 gives steps of 12000 ms each.
		// Integer division rounds down, so a starting volume of 7 gives 25714 ms. A starting
		// volume of zero gives a zero step.
		final long step = maxVolume > 0 ? maxTime / maxVolume : 0;
		
		Log.i(getClass().getName(), "making steps of " + step);
		
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				
				// The loop sets volumes from the starting value down to 1, sleeping after each
				// one. Volume 0 is never set, and a starting value of 0 goes straight to quitFade.
				int currentVolume = maxVolume;
				try {
					// onDestroy clears alive, so the loop exits at its next check, and interrupts a
					// step that is sleeping.
					while (currentVolume > 0 && alive) {
						Log.i(getClass().getName(), "faded to " + currentVolume);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_VIBRATE);
						
						--currentVolume;
						
						Thread.sleep(step);
					}
					
					quitFade();
				} catch (final InterruptedException ex) {
					// An interrupt skips quitFade here; onDestroy calls quitFade itself.
					Log.e(getClass().getName(), ex.toString());
				}
				
			}
		};

		fadeThread = new Thread(run);
		fadeThread.start();
	}
	
	private void quitFade() {
        if (relaxAndSleepServiceIsBound && relaxAndSleepService != null) {
			if (relaxAndSleepService.getSoundManager() != null)
				relaxAndSleepService.getSoundManager().stopAllSounds();
			relaxAndSleepService.stopSelf();
			unbindService();
		}
        // The volume is restored only if createFade has run, since that is when audioManager is
        // set.
        if (audioManager != null)
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_VIBRATE);
        
		finish();
	}
	
	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fade);
		bindService();

		final Button buttonStop = (Button) findViewById(R.id.button_fade_stop);
		buttonStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}

		});

		checkServiceBinding();
	}
	
	private void checkServiceBinding() {
		handler.sendMessageDelayed(handler.obtainMessage(UPDATE_TIME), TIME_DELAY_TIME);
	}

	@Override
	protected void onDestroy() {
		
		handler.removeMessages(UPDATE_TIME);
		alive = false;  // stop the fade thread
		if (fadeThread != null) {
			fadeThread.interrupt();
		}
		quitFade();
        
		super.onDestroy();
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
