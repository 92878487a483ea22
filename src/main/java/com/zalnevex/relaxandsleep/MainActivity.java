package com.zalnevex.relaxandsleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AndroidRuntimeException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zalnevex.relaxandsleep.helper.FavoriteHelper;
import com.zalnevex.relaxandsleep.helper.PlusHelper;
import com.zalnevex.relaxandsleep.helper.PreferencesHelper;
import com.zalnevex.relaxandsleep.helper.PresetHelper;
import com.zalnevex.relaxandsleep.helper.ShakeHelper;
import com.zalnevex.relaxandsleep.list.Sound;
import com.zalnevex.relaxandsleep.list.SoundListAdapter;
import com.zalnevex.relaxandsleep.service.RelaxAndSleepService;
import com.zalnevex.relaxandsleep.sound.SoundManager;
import com.zalnevex.relaxandsleep.thirdparty.SleepBotConnect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MainActivity extends ServiceActivity {

    // Broadcast Receiver Intent Actions
    public static final String BROADCAST_RANDOM = "com.zalnevex.RANDOM_BROADCAST";
    public static final String BROADCAST_SAVE = "com.zalnevex.SAVE_BROADCAST";
    public static final String BROADCAST_LOAD = "com.zalnevex.LOAD_BROADCAST";
    public static final String BROADCAST_FINISH = "com.zalnevex.FINISH_BROADCAST";

    // Broadcast Timings
    private static final long TIP_DELAY_TIME = 2 * 1000;
    private static final long TIME_DELAY_TIME = 1 * 1000;
    private static final int SHOW_NEWS = 1;
    private static final int SHOW_ERROR = 2;
    public static final int SHOW_WARNING = 5;
    private static final int UPDATE_TIME = 432;
    private static final int ID_DIALOG_LOADING = 382;

    // Broadcast extras
    public static final String PRESET_NUMBER = "presetNumber";
    public static final String PRESET_NAME = "presetName";

    // Request codes
    public static final int REQUEST_CODE_PREFS = 92833;
    public static final int REQUEST_CODE_TIMER = 85164;

    private enum Action {
		NONE, LOAD_PRESET, SAVE_PRESET
	}

	private class RefreshListTask extends AsyncTask {

		private final MainActivity context;
		private final Action action;
		private final int presetNumber;
		private final String presetName;
		private ProgressDialog dialog;

		public RefreshListTask(MainActivity context, Action action, int presetNumber, String presetName) {
			this.action = action;
			this.presetNumber = presetNumber;
			this.context = context;
			this.presetName = presetName;
		}

		@Override
		protected void onPreExecute() {
			dialog = progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle(getResources().getString(R.string.dialog_title));
			progressDialog.setMessage(getResources().getString(R.string.dialog_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			progressDialog.show();
			if (this.action == Action.SAVE_PRESET) {
				if (relaxAndSleepService != null) {
					soundListAdapter.saveAll(presetHelper, presetNumber);
					if (presetName != null) {
						presetHelper.setPresetName(presetNumber, presetName);
					}

					Toast alert = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.alert_preset_save),
						Toast.LENGTH_LONG);
					alert.show();
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			int preferedDefaultVolume = preferencesHelper.getDefaultVolume();
			ArrayList<Sound> soundList = new ArrayList<Sound>();

			// Custom Sound, if one is selected
			if (preferencesHelper.getCustomSound() != null) {
				soundList.add(new Sound(getResources().getString(R.string.custom), 0, preferedDefaultVolume, false, favoriteHelper.isFavorite(0)));
			}

			// Sounds
			soundList.add(new Sound(getResources().getString(R.string.ocean),   		1, preferedDefaultVolume, false, favoriteHelper.isFavorite(1))); 
			soundList.add(new Sound(getResources().getString(R.string.beach),    		5, preferedDefaultVolume, false, favoriteHelper.isFavorite(5)));
			soundList.add(new Sound(getResources().getString(R.string.creek),   		9, preferedDefaultVolume, false, favoriteHelper.isFavorite(9)));
			soundList.add(new Sound(getResources().getString(R.string.heavyrain),   	15, preferedDefaultVolume, false, favoriteHelper.isFavorite(15)));
			soundList.add(new Sound(getResources().getString(R.string.rain),   			8, preferedDefaultVolume, false, favoriteHelper.isFavorite(8)));
			soundList.add(new Sound(getResources().getString(R.string.doshi), 			19, preferedDefaultVolume, false, favoriteHelper.isFavorite(19)));
			soundList.add(new Sound(getResources().getString(R.string.white),   		25, preferedDefaultVolume, false, favoriteHelper.isFavorite(25)));
			soundList.add(new Sound(getResources().getString(R.string.noise),   		7, preferedDefaultVolume, false, favoriteHelper.isFavorite(7)));
			soundList.add(new Sound(getResources().getString(R.string.chimes),   		16, preferedDefaultVolume, false, favoriteHelper.isFavorite(16)));
			soundList.add(new Sound(getResources().getString(R.string.thunder),   		14, preferedDefaultVolume, false, favoriteHelper.isFavorite(14)));
			soundList.add(new Sound(getResources().getString(R.string.storm),   		26, preferedDefaultVolume, false, favoriteHelper.isFavorite(26)));
			
			soundList.add(new Sound(getResources().getString(R.string.birds),    		2, preferedDefaultVolume, false, favoriteHelper.isFavorite(2)));
			soundList.add(new Sound(getResources().getString(R.string.seagull),    		30, preferedDefaultVolume, false, favoriteHelper.isFavorite(30))); 
			soundList.add(new Sound(getResources().getString(R.string.catpurr),    		31, preferedDefaultVolume, false, favoriteHelper.isFavorite(31))); 
			soundList.add(new Sound(getResources().getString(R.string.whalesong),    	20, preferedDefaultVolume, false, favoriteHelper.isFavorite(20))); 
			soundList.add(new Sound(getResources().getString(R.string.cricket),    		21, preferedDefaultVolume, false, favoriteHelper.isFavorite(21))); 
			soundList.add(new Sound(getResources().getString(R.string.watercrickets),  	29, preferedDefaultVolume, false, favoriteHelper.isFavorite(29))); 
			soundList.add(new Sound(getResources().getString(R.string.frogs),    		22, preferedDefaultVolume, false, favoriteHelper.isFavorite(22))); 
			
			soundList.add(new Sound(getResources().getString(R.string.train),   		3, preferedDefaultVolume, false, favoriteHelper.isFavorite(3)));
			soundList.add(new Sound(getResources().getString(R.string.campfire),  		11, preferedDefaultVolume, false, favoriteHelper.isFavorite(11)));
			soundList.add(new Sound(getResources().getString(R.string.heartbeat),  		24, preferedDefaultVolume, false, favoriteHelper.isFavorite(24)));
			
			soundList.add(new Sound(getResources().getString(R.string.drum),  			12, preferedDefaultVolume, false, favoriteHelper.isFavorite(12)));
			
			soundList.add(new Sound(getResources().getString(R.string.basstone),  		4, preferedDefaultVolume, false, favoriteHelper.isFavorite(4)));
			
			soundList.add(new Sound(getResources().getString(R.string.relax),  			6, preferedDefaultVolume, false, favoriteHelper.isFavorite(6)));
			
			soundList.add(new Sound(getResources().getString(R.string.athmospheric),	10, preferedDefaultVolume, false, favoriteHelper.isFavorite(10)));
			soundList.add(new Sound(getResources().getString(R.string.erhu),    		13, preferedDefaultVolume, false, favoriteHelper.isFavorite(13)));
			soundList.add(new Sound(getResources().getString(R.string.guitar),  		17, preferedDefaultVolume, false, favoriteHelper.isFavorite(17)));
			soundList.add(new Sound(getResources().getString(R.string.piano),   		23, preferedDefaultVolume, false, favoriteHelper.isFavorite(23)));
			soundList.add(new Sound(getResources().getString(R.string.dream),   		18, preferedDefaultVolume, false, favoriteHelper.isFavorite(18)));
			
			soundList.add(new Sound(getResources().getString(R.string.airconditioner), 	28, preferedDefaultVolume, false, favoriteHelper.isFavorite(28)));
			soundList.add(new Sound(getResources().getString(R.string.vacuumcleaner), 	27, preferedDefaultVolume, false, favoriteHelper.isFavorite(27)));
			soundList.add(new Sound(getResources().getString(R.string.aquarium),    	32, preferedDefaultVolume, false, favoriteHelper.isFavorite(32)));
			soundList.add(new Sound(getResources().getString(R.string.coldwind),    	33, preferedDefaultVolume, false, favoriteHelper.isFavorite(33)));
			soundList.add(new Sound(getResources().getString(R.string.city),    		34, preferedDefaultVolume, false, favoriteHelper.isFavorite(34)));
			soundList.add(new Sound(getResources().getString(R.string.musicbox),    	35, preferedDefaultVolume, false, favoriteHelper.isFavorite(35)));
			soundList.add(new Sound(getResources().getString(R.string.monkchant), 		36, preferedDefaultVolume, false, favoriteHelper.isFavorite(36)));
			soundList.add(new Sound(getResources().getString(R.string.jinglebells),  	37, preferedDefaultVolume, false, favoriteHelper.isFavorite(37)));
			soundList.add(new Sound(getResources().getString(R.string.watermusic),  	38, preferedDefaultVolume, false, favoriteHelper.isFavorite(38)));
			soundList.add(new Sound(getResources().getString(R.string.cicada),    		39, preferedDefaultVolume, false, favoriteHelper.isFavorite(39)));
			soundList.add(new Sound(getResources().getString(R.string.waterdripping),   40, preferedDefaultVolume, false, favoriteHelper.isFavorite(40)));
			soundList.add(new Sound(getResources().getString(R.string.refrigerator),    42, preferedDefaultVolume, false, favoriteHelper.isFavorite(42)));
			soundList.add(new Sound(getResources().getString(R.string.largefan),   		43, preferedDefaultVolume, false, favoriteHelper.isFavorite(43)));
			soundList.add(new Sound(getResources().getString(R.string.dishwasher),    	41, preferedDefaultVolume, false, favoriteHelper.isFavorite(41)));
			soundList.add(new Sound(getResources().getString(R.string.smallclock),  	44, preferedDefaultVolume, false, favoriteHelper.isFavorite(44)));
			
			soundList.add(new Sound(getResources().getString(R.string.bigclock),  		45, preferedDefaultVolume, false, favoriteHelper.isFavorite(45)));
			soundList.add(new Sound(getResources().getString(R.string.chair),  			46, preferedDefaultVolume, false, favoriteHelper.isFavorite(46)));
			soundList.add(new Sound(getResources().getString(R.string.coqui),  			47, preferedDefaultVolume, false, favoriteHelper.isFavorite(47)));
			soundList.add(new Sound(getResources().getString(R.string.monks),    		48, preferedDefaultVolume, false, favoriteHelper.isFavorite(48))); 
			soundList.add(new Sound(getResources().getString(R.string.loons),    		49, preferedDefaultVolume, false, favoriteHelper.isFavorite(49))); 
			soundList.add(new Sound(getResources().getString(R.string.horse),    		51, preferedDefaultVolume, false, favoriteHelper.isFavorite(51))); 
			soundList.add(new Sound(getResources().getString(R.string.wolves),    		50, preferedDefaultVolume, false, favoriteHelper.isFavorite(50))); 
			soundList.add(new Sound(getResources().getString(R.string.foghorn),    		52, preferedDefaultVolume, false, favoriteHelper.isFavorite(52))); 
			soundList.add(new Sound(getResources().getString(R.string.nature),    		53, preferedDefaultVolume, false, favoriteHelper.isFavorite(53)));
			soundList.add(new Sound(getResources().getString(R.string.stopwatch),    	54, preferedDefaultVolume, false, favoriteHelper.isFavorite(54))); 
			soundList.add(new Sound(getResources().getString(R.string.owl),    			55, preferedDefaultVolume, false, favoriteHelper.isFavorite(55)));
			soundList.add(new Sound(getResources().getString(R.string.fountain),    	56, preferedDefaultVolume, false, favoriteHelper.isFavorite(56)));
			
			return soundList;
		}

		@Override
		protected void onPostExecute(Object result) {
			ArrayList<Sound> soundList = (ArrayList<Sound>) result;
			soundListAdapter = new SoundListAdapter(context, R.layout.sound, soundList);
			setListAdapter(soundListAdapter);
			soundListAdapter.sortList();

			if (this.action == Action.LOAD_PRESET) {
				if (relaxAndSleepService != null) {
					soundListAdapter.loadAll(presetHelper, presetNumber);
					Toast alert = Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.alert_preset_load), Toast.LENGTH_LONG);
					alert.show();
				}	
			}
			
			handler.sendEmptyMessage(0);
			
			dialog.dismiss();
		}
	}

	private Typeface typeface = null;
	private SoundListAdapter soundListAdapter = null;
	private ShakeHelper shakeListener = null;
	private Button timerButton = null;
	private PresetHelper presetHelper = null; // use for presets
	private PreferencesHelper preferencesHelper = null; // use for preferences
	private FavoriteHelper favoriteHelper = null; // use for favorites
	private AudioManager audioManager = null; // use to control volume
	private ProgressDialog progressDialog = null;

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);

		presetHelper = new PresetHelper(this);
		preferencesHelper = new PreferencesHelper(MainActivity.this);
		favoriteHelper = new FavoriteHelper(this);

		// Change styles
		typeface = Typeface.createFromAsset(getAssets(), "fonts/list.ttf");

		// Start Service to communicate with Playlist
		startService(new Intent(this, RelaxAndSleepService.class));
		bindService();

		// Create ShakeListener
		shakeListener = new ShakeHelper(this);

		// Add volume seek listener
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		final SeekBar seekBar = setMediaVolumeProgress(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (seekBar.isShown()) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager.FLAG_VIBRATE);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		final Button shakeButton = (Button) findViewById(R.id.shake_button);
		shakeButton.setTypeface(typeface);
		shakeButton.setTextSize(14);
		shakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shakeListener != null && shakeListener.isEnabled()) {				
					shakeListener.stop();
					shakeButton.setText(R.string.shake_button_on);
					Toast.makeText(MainActivity.this.getApplicationContext(), getApplicationContext().getResources().getString(R.string.shake_off), Toast.LENGTH_SHORT).show();
				} else {				
					shakeListener.start();
					shakeButton.setText(R.string.shake_button_off);
					Toast.makeText(MainActivity.this.getApplicationContext(), getApplicationContext().getResources().getString(R.string.shake_on), Toast.LENGTH_SHORT).show();
				}
			}
		});

		final Button clockButton = (Button) findViewById(R.id.clock_button);
		clockButton.setTypeface(typeface);
		clockButton.setTextSize(14);
		clockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClock();
			}
		});

		timerButton = (Button) findViewById(R.id.timer_button);
		timerButton.setTypeface(typeface);
		timerButton.setTextSize(14);
		timerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimer();
			}
		});

		///////////////////////////////////
		// Broadcasts
		///////////////////////////////////

		IntentFilter muteRecieverIntentFilter = new IntentFilter();
		muteRecieverIntentFilter.addAction(BROADCAST_RANDOM);
		muteRecieverIntentFilter.addAction(BROADCAST_FINISH);
		muteRecieverIntentFilter.addAction(BROADCAST_LOAD);
		muteRecieverIntentFilter.addAction(BROADCAST_SAVE);
		registerReceiver(mIntentReceiver, muteRecieverIntentFilter, null, handler);

		////////////////////////////////////
		// Time
		////////////////////////////////////
		updateTime();

		////////////////////////////////////
		// List
		////////////////////////////////////
		refreshList(Action.NONE, 0, null);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_NEWS) {
				if (!preferencesHelper.isNewsRead()) {
					try {
						// Show news
						Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
						startActivityForResult(intent, 0);
					} catch (AndroidRuntimeException e) {
						// Activity could not be started, try again later
						sendNewsPopUpMessage();
					}
				}
			} else if (msg.what == SHOW_ERROR) {
				Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
				startActivityForResult(intent, 0);
			} else if (msg.what == UPDATE_TIME) {
				updateTime();
			} else if (relaxAndSleepService != null && relaxAndSleepService.isNewInstance()) {
				// First service instance

				// Check for auto timer
				if (preferencesHelper.isAutoTimer()) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.add(Calendar.MINUTE, preferencesHelper.getAutoTimerMinutes());
					relaxAndSleepService.setTimer(calendar.getTimeInMillis(), false);

					Toast alert = Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.alert_timer_countdown),	Toast.LENGTH_LONG);
					alert.show();
				}

				// Check for auto start
				if (preferencesHelper.isAutoStart()) {
					soundListAdapter.loadAll(presetHelper, preferencesHelper.getAutoStartPreset());
				}

				// warn that service has been loaded
				relaxAndSleepService.instanceIsLoaded();

				// Check soundManager
				if (relaxAndSleepService.check()) {
					// SoundManager okay, show news
					sendNewsPopUpMessage();
				} else {
					// SoundManager Error
					sendErrorPopUpMessage();
				}	
			} else {
				// Service not available or not a new instance, try again in 250 ms
				handler.sendEmptyMessageDelayed(0, 250);
			}
		}
	};

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			int presetNumber = intent.getIntExtra(PRESET_NUMBER, 0);
			String presetName = intent.getStringExtra(PRESET_NAME);
			if (mAction.equals(BROADCAST_RANDOM) && soundListAdapter != null) {
				muteAll();
				Random rand = new Random();
				int totalSelectedSounds = rand.nextInt(5) + 2;
				for (int i = 0; i <= totalSelectedSounds; i++) {
					Sound sound = (Sound) soundListAdapter.getItem(rand.nextInt(soundListAdapter.getCount()));
					if (sound.getSoundId() != SoundManager.CUSTOM) { // Skip the custom Sound
						sound.setEnabled(true);
						sound.setVolume(rand.nextInt(95) + 5); // set random sound volume from 5 to 99
					}
				}
				soundListAdapter.verifySounds();
			} else if (mAction.equals(BROADCAST_SAVE)) {
				refreshList(Action.SAVE_PRESET, presetNumber, presetName);
			} else if (mAction.equals(BROADCAST_LOAD)) {
				refreshList(Action.LOAD_PRESET, presetNumber, null);
			} else if (mAction.equals(BROADCAST_FINISH)) {
				finish();
			}
		}
	};

	private void muteAll() {
		if (soundListAdapter != null) {
			soundListAdapter.muteAll();
		}
	}

	private void refreshList(Action action, int presetNumber, String presetName) {
		new RefreshListTask(MainActivity.this, action, presetNumber, presetName).execute(new Object[0]);
	}

	private void updateTime() {
		String timeFormat = "h:mm a";
		if (DateFormat.is24HourFormat(this)) {
			timeFormat = "kk:mm";
		}

		SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
		if (timerButton != null && relaxAndSleepServiceIsBound && relaxAndSleepService != null) {
			Date timerDate = relaxAndSleepService.getTimerDate();
			if (timerDate != null) {
				String timeAction = "";
				if (relaxAndSleepService.isPlayAlarm()) {
					timeAction = "Alarm";
				} else {
					timeAction = "Quit"; 
				}
				timerButton.setText(formatter.format(timerDate) + " " + timeAction);
			} else {
				timerButton.setText("Set Timer");
			}
		}
		handler.sendMessageDelayed(handler.obtainMessage(UPDATE_TIME), TIME_DELAY_TIME);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ic_menu_presets:
			showPreset();
			return true;
		case R.id.ic_menu_preferences:
			showPreferences();
			return true;
		case R.id.ic_menu_reset:
			muteAll();
			return true;
		case R.id.ic_menu_help:
			showHelp();
			return true;
		case R.id.ic_menu_quit:
			stopService();
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// dismiss dialog
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// shutDown all listeners
		if (shakeListener != null) {
			shakeListener.stop();
		}
		// unregister Receiver
		if (mIntentReceiver != null) {
			unregisterReceiver(mIntentReceiver);
		}
		// drop the pending time updates and messages
		handler.removeCallbacksAndMessages(null);
		// unbind service
		unbindService();

		// call super
		super.onDestroy();
	}

	/** Keyboard Events **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			setMediaVolumeProgress(this);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (getSoundManager() != null && !getSoundManager().isPlaying()) {
				stopService(new Intent(this, RelaxAndSleepService.class));
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


	//////////////////////////////////
	// Show Activities
	//////////////////////////////////
	private void showHelp() {
		Intent intent = new Intent(MainActivity.this, HelpActivity.class);
		startActivity(intent);
	}

	private void showPreferences() {
		if (PlusHelper.isIntentAvailable(this, "com.zalnevex.relaxandsleep.plus.PREFERENCES")) {
			// Needs Plus Key
			Intent intent = new Intent("com.zalnevex.relaxandsleep.plus.PREFERENCES");
			intent.putExtra("defaultVolume",	preferencesHelper.getDefaultVolume());
			intent.putExtra("selectedAlarm", 	preferencesHelper.getSelectedAlarm());
			intent.putExtra("selectedSound", 	preferencesHelper.getCustomSound());

			intent.putExtra("presetNumber",  	preferencesHelper.getAutoStartPreset());
			intent.putExtra("presetEnabled", 	preferencesHelper.isAutoStart());

			intent.putExtra("timerEnabled", 	preferencesHelper.isAutoTimer());
			intent.putExtra("timerMinutes",		preferencesHelper.getAutoTimerMinutes());

			intent.putStringArrayListExtra("presetList", presetHelper.getStringPresetList());
			startActivityForResult(intent, REQUEST_CODE_PREFS);
		} else { 
			// Needs to download Plus
			Intent intent = new Intent(MainActivity.this, UpgradeActivity.class);
			startActivity(intent);
		}
	}

	private void showPreset() {
		Intent intent = new Intent(MainActivity.this, PresetActivity.class);
		startActivity(intent);
	}

	private void showTimer() {
		Date timerDate = (relaxAndSleepService != null) ? relaxAndSleepService.getTimerDate() : null;
		if (timerDate != null) {
			showTimerCancelDialog();
		} else {
			Intent intent = new Intent(MainActivity.this, TabbedTimerActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TIMER);
		}
	}

	private void showClock() {
		Intent intent = new Intent(MainActivity.this, ClockActivity.class);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private SeekBar setMediaVolumeProgress(Activity activity) {
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.main_volume_seek);
		seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		return seekBar;
	}

	private void sendNewsPopUpMessage() {
		handler.sendMessageDelayed(handler.obtainMessage(SHOW_NEWS), TIP_DELAY_TIME); // View Tip
	}

	private void sendErrorPopUpMessage() {
		handler.sendMessageDelayed(handler.obtainMessage(SHOW_ERROR), TIP_DELAY_TIME); // View Error
	}

	public SoundManager getSoundManager() {
		return (relaxAndSleepService != null) ? relaxAndSleepService.getSoundManager() : null;
	}

	private void stopService() {
		stopService(new Intent(getApplicationContext(), RelaxAndSleepService.class));
	}


	///////////////////////////////////////
	// Listen for all Activity Results
	///////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PREFS) {
			if (resultCode == RESULT_OK) {
				// Save Preferences if menu not canceled
				preferencesHelper.setAutoStart(data.getBooleanExtra("presetEnabled", false));
				preferencesHelper.setAutoStartPreset(data.getIntExtra("presetNumber", 1));	
				preferencesHelper.setSelectedAlarm(data.getStringExtra("selectedAlarm"));
				preferencesHelper.setCustomSound(data.getStringExtra("selectedSound"));
				preferencesHelper.setDefaultVolume(data.getIntExtra("defaultVolume", 50));
				preferencesHelper.setAutoTimer(data.getBooleanExtra("timerEnabled", false));
				preferencesHelper.setAutoTimerMinutes(data.getIntExtra("timerMinutes", 0));
				soundListAdapter.changeDefaultVolume(preferencesHelper.getDefaultVolume());

				Toast alert = Toast.makeText(getApplicationContext(), getResources().getString(R.string.prefs_saved), Toast.LENGTH_SHORT);
				alert.show();
			} 
		}

		if (requestCode == REQUEST_CODE_TIMER) {
			if (resultCode == RESULT_OK) {
				int minutes 		= data.getIntExtra("timerMinutes", 0);
				boolean playAlarm 	= data.getBooleanExtra("timerAlarm",false);
				
				if (minutes != 0) {				
					if (relaxAndSleepService != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.add(Calendar.MINUTE, minutes);
						relaxAndSleepService.setTimer(calendar.getTimeInMillis(), playAlarm);

						String notifyText = getResources().getString(R.string.alert_timer_countdown);
						if (playAlarm) {
							notifyText = getResources().getString(R.string.alert_timer_alarm);

							// SleepBot
							if (preferencesHelper.isSleepBot()) {
								SleepBotConnect.PunchTrigger(this, 2, true, getResources().getString(R.string.sleepbot_key), getResources().getString(R.string.sleepbot_secret));
							}
						}
							Toast alert = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.app_name) + " " + notifyText,	Toast.LENGTH_LONG);
							alert.show();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void showTimerCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.timer_reset_text);
		builder.setNegativeButton(R.string.timer_reset_remove, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				relaxAndSleepService.cancelTimer();

				Toast alert = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.alert_timer_removed),	Toast.LENGTH_LONG);
				alert.show();

				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.timer_reset_keep, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
