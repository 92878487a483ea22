/*
 * Runs the main screen of a sleep-sound player. It builds the list of playable sounds in a
 * background task and binds to a background service that handles playback and the sleep timer.
 * Broadcasts for random mix, preset save, preset load and finish arrive on the UI handler and
 * trigger list refreshes or direct edits of the adapter. One handler coordinates startup and the
 * once-a-second timer label. Each refresh posts message 0 to it, and it retries every 250 ms until
 * the service reports a fresh instance. It then applies the auto timer and auto start preset, and
 * finally shows the news or error screen.
 */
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

/**
 * Relies on relaxAndSleepService, relaxAndSleepServiceIsBound, bindService() and unbindService()
 * for service access. Every use of relaxAndSleepService except the cancel dialog checks it for
 * null first, because binding completes asynchronously.
 */
public class MainActivity extends ServiceActivity {

    // Broadcast Receiver Intent Actions
    public static final String BROADCAST_RANDOM = "com.zalnevex.RANDOM_BROADCAST";
    /**
     * A save broadcast reads both PRESET_NUMBER and PRESET_NAME. A load broadcast reads only
     * PRESET_NUMBER. A missing number arrives as 0.
     */
    public static final String BROADCAST_SAVE = "com.zalnevex.SAVE_BROADCAST";
    public static final String BROADCAST_LOAD = "com.zalnevex.LOAD_BROADCAST";
    public static final String BROADCAST_FINISH = "com.zalnevex.FINISH_BROADCAST";

    // Broadcast Timings
    private static final long TIP_DELAY_TIME = 2 * 1000;
    /**
     * Period of the updateTime loop, so the timer button label refreshes about once a second.
     */
    private static final long TIME_DELAY_TIME = 1 * 1000;
    /**
     * The "what" codes for handler. Message 0 is posted by each list refresh and falls through to
     * the startup branch, so none of these codes may be 0.
     */
    private static final int SHOW_NEWS = 1;
    private static final int SHOW_ERROR = 2;
    public static final int SHOW_WARNING = 5;
    /**
     * Posted by updateTime to itself, which keeps the clock label ticking until onDestroy clears
     * the handler queue.
     */
    private static final int UPDATE_TIME = 432;
    private static final int ID_DIALOG_LOADING = 382;

    // Broadcast extras
    public static final String PRESET_NUMBER = "presetNumber";
    public static final String PRESET_NAME = "presetName";

    // Request codes
    public static final int REQUEST_CODE_PREFS = 92833;
    /**
     * onActivityResult tells results apart by these two codes. The extras it reads must match the
     * keys the launched screens return.
     */
    public static final int REQUEST_CODE_TIMER = 85164;

    /**
     * Chooses what a list refresh does besides rebuilding: nothing, apply a stored preset after
     * the rebuild, or store the current mix before it.
     */
    private enum Action {
		NONE, LOAD_PRESET, SAVE_PRESET
	}

	/**
	 * Rebuilds the full sound list off the UI thread and swaps in a new adapter. The progress
	 * dialog is shown in onPreExecute and dismissed in onPostExecute, and it cannot be cancelled,
	 * so the list is blocked for the whole rebuild.
	 */
	private class RefreshListTask extends AsyncTask {

		private final MainActivity context;
		private final Action action;
		private final int presetNumber;
		private final String presetName;
		/**
		 * Holds this task's own dialog. If a second refresh starts and overwrites the shared
		 * progressDialog field, each task still dismisses the dialog it opened.
		 */
		private ProgressDialog dialog;

		public RefreshListTask(MainActivity context, Action action, int presetNumber, String presetName) {
			this.action = action;
			this.presetNumber = presetNumber;
			this.context = context;
			this.presetName = presetName;
		}

		@Override
		protected void onPreExecute() {
			// Also stored in the activity field so that onDestroy can dismiss a dialog still
			// showing when the activity goes away.
			dialog = progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle(getResources().getString(R.string.dialog_title));
			progressDialog.setMessage(getResources().getString(R.string.dialog_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			progressDialog.show();
			// Saving happens here, before doInBackground, because the current adapter still holds
			// the user's mix. onPostExecute replaces it with fresh items at default settings.
			// Without a bound service nothing is saved and no toast appears.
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
			// Read once, so every row in this rebuild starts at the same default volume.
			int preferedDefaultVolume = preferencesHelper.getDefaultVolume();
			ArrayList<Sound> soundList = new ArrayList<Sound>();

			// Custom Sound, if one is selected
			if (preferencesHelper.getCustomSound() != null) {
				// The custom sound row is added first, and only when a custom sound has been
				// chosen in preferences. Each row gets its favorite flag from favoriteHelper.
				soundList.add(new Sound(getResources().getString(R.string.custom), SoundManager.CUSTOM, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CUSTOM)));
			}

			// Sounds
			soundList.add(new Sound(getResources().getString(R.string.ocean),   		SoundManager.OCEAN, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.OCEAN))); 
			soundList.add(new Sound(getResources().getString(R.string.beach),    		SoundManager.BEACH, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.BEACH)));
			soundList.add(new Sound(getResources().getString(R.string.creek),   		SoundManager.CREEK, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CREEK)));
			soundList.add(new Sound(getResources().getString(R.string.heavyrain),   	SoundManager.HEAVYRAIN, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.HEAVYRAIN)));
			soundList.add(new Sound(getResources().getString(R.string.rain),   			SoundManager.RAIN, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.RAIN)));
			soundList.add(new Sound(getResources().getString(R.string.doshi), 			SoundManager.DOSHI, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.DOSHI)));
			soundList.add(new Sound(getResources().getString(R.string.white),   		SoundManager.WHITENOISE, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.WHITENOISE)));
			soundList.add(new Sound(getResources().getString(R.string.noise),   		SoundManager.NOISE, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.NOISE)));
			soundList.add(new Sound(getResources().getString(R.string.chimes),   		SoundManager.CHIMES, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CHIMES)));
			soundList.add(new Sound(getResources().getString(R.string.thunder),   		SoundManager.THUNDER, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.THUNDER)));
			soundList.add(new Sound(getResources().getString(R.string.storm),   		SoundManager.STORM, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.STORM)));
			
			soundList.add(new Sound(getResources().getString(R.string.birds),    		SoundManager.BIRDS, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.BIRDS)));
			soundList.add(new Sound(getResources().getString(R.string.seagull),    		SoundManager.SEAGULL, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.SEAGULL))); 
			soundList.add(new Sound(getResources().getString(R.string.catpurr),    		SoundManager.CATPURR, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CATPURR))); 
			soundList.add(new Sound(getResources().getString(R.string.whalesong),    	SoundManager.WHALESONG, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.WHALESONG))); 
			soundList.add(new Sound(getResources().getString(R.string.cricket),    		SoundManager.CRICKET, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CRICKET))); 
			soundList.add(new Sound(getResources().getString(R.string.watercrickets),  	SoundManager.WATERCRICKETS, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.WATERCRICKETS))); 
			soundList.add(new Sound(getResources().getString(R.string.frogs),    		SoundManager.FROGS, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.FROGS))); 
			
			soundList.add(new Sound(getResources().getString(R.string.train),   		SoundManager.TRAIN, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.TRAIN)));
			soundList.add(new Sound(getResources().getString(R.string.campfire),  		SoundManager.CAMPFIRE, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CAMPFIRE)));
			soundList.add(new Sound(getResources().getString(R.string.heartbeat),  		SoundManager.HEARTBEAT, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.HEARTBEAT)));
			
			soundList.add(new Sound(getResources().getString(R.string.drum),  			SoundManager.DRUM, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.DRUM)));
			
			soundList.add(new Sound(getResources().getString(R.string.basstone),  		SoundManager.BASSTONE, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.BASSTONE)));
			
			soundList.add(new Sound(getResources().getString(R.string.relax),  			SoundManager.RELAX, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.RELAX)));
			
			soundList.add(new Sound(getResources().getString(R.string.athmospheric),	SoundManager.ATHMOSPHERE, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.ATHMOSPHERE)));
			soundList.add(new Sound(getResources().getString(R.string.erhu),    		SoundManager.ERHU, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.ERHU)));
			soundList.add(new Sound(getResources().getString(R.string.guitar),  		SoundManager.GUITAR, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.GUITAR)));
			soundList.add(new Sound(getResources().getString(R.string.piano),   		SoundManager.PIANO, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.PIANO)));
			soundList.add(new Sound(getResources().getString(R.string.dream),   		SoundManager.DREAM, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.DREAM)));
			
			soundList.add(new Sound(getResources().getString(R.string.airconditioner), 	SoundManager.AIRCONDITIONER, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.AIRCONDITIONER)));
			soundList.add(new Sound(getResources().getString(R.string.vacuumcleaner), 	SoundManager.VACUUMCLEANER, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.VACUUMCLEANER)));
			soundList.add(new Sound(getResources().getString(R.string.aquarium),    	SoundManager.AQUARIUM, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.AQUARIUM)));
			soundList.add(new Sound(getResources().getString(R.string.coldwind),    	SoundManager.COLDWIND, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.COLDWIND)));
			soundList.add(new Sound(getResources().getString(R.string.city),    		SoundManager.CITY, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CITY)));
			soundList.add(new Sound(getResources().getString(R.string.musicbox),    	SoundManager.MUSICBOX, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.MUSICBOX)));
			soundList.add(new Sound(getResources().getString(R.string.monkchant), 		SoundManager.MONKCHANT, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.MONKCHANT)));
			soundList.add(new Sound(getResources().getString(R.string.jinglebells),  	SoundManager.JINGLEBELLS, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.JINGLEBELLS)));
			soundList.add(new Sound(getResources().getString(R.string.watermusic),  	SoundManager.WATERMUSIC, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.WATERMUSIC)));
			soundList.add(new Sound(getResources().getString(R.string.cicada),    		SoundManager.CICADA, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CICADA)));
			soundList.add(new Sound(getResources().getString(R.string.waterdripping),   SoundManager.WATERDRIPPING, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.WATERDRIPPING)));
			soundList.add(new Sound(getResources().getString(R.string.refrigerator),    SoundManager.REFRIGERATOR, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.REFRIGERATOR)));
			soundList.add(new Sound(getResources().getString(R.string.largefan),   		SoundManager.LARGEFAN, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.LARGEFAN)));
			soundList.add(new Sound(getResources().getString(R.string.dishwasher),    	SoundManager.DISHWASHER, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.DISHWASHER)));
			soundList.add(new Sound(getResources().getString(R.string.smallclock),  	SoundManager.SMALLCLOCK, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.SMALLCLOCK)));
			
			soundList.add(new Sound(getResources().getString(R.string.bigclock),  		SoundManager.LARGECLOCK, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.LARGECLOCK)));
			soundList.add(new Sound(getResources().getString(R.string.chair),  			SoundManager.CHAIR, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.CHAIR)));
			soundList.add(new Sound(getResources().getString(R.string.coqui),  			SoundManager.COQUI, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.COQUI)));
			soundList.add(new Sound(getResources().getString(R.string.monks),    		SoundManager.MONK, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.MONK))); 
			soundList.add(new Sound(getResources().getString(R.string.loons),    		SoundManager.LOONS, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.LOONS))); 
			soundList.add(new Sound(getResources().getString(R.string.horse),    		SoundManager.HORSE, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.HORSE))); 
			soundList.add(new Sound(getResources().getString(R.string.wolves),    		SoundManager.WOLVES, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.WOLVES))); 
			soundList.add(new Sound(getResources().getString(R.string.foghorn),    		SoundManager.FOGHORN, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.FOGHORN))); 
			soundList.add(new Sound(getResources().getString(R.string.nature),    		SoundManager.NATURE, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.NATURE)));
			soundList.add(new Sound(getResources().getString(R.string.stopwatch),    	SoundManager.STOPWATCH, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.STOPWATCH))); 
			soundList.add(new Sound(getResources().getString(R.string.owl),    			SoundManager.OWL, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.OWL)));
			soundList.add(new Sound(getResources().getString(R.string.fountain),    	SoundManager.FOUNTAIN, preferedDefaultVolume, false, favoriteHelper.isFavorite(SoundManager.FOUNTAIN)));
			
			// The list is handed to onPostExecute on the UI thread, where sortList may reorder it,
			// so the order here is not necessarily the display order.
			return soundList;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The cast holds because doInBackground always returns an ArrayList of Sound.
			ArrayList<Sound> soundList = (ArrayList<Sound>) result;
			// The new adapter holds new Sound objects. State kept only in the old adapter's items
			// is not carried over unless a preset is loaded below.
			soundListAdapter = new SoundListAdapter(context, R.layout.sound, soundList);
			setListAdapter(soundListAdapter);
			soundListAdapter.sortList();

			// A preset is applied only after the rebuild, so it lands on the fresh list. With no
			// bound service the load is skipped silently.
			if (this.action == Action.LOAD_PRESET) {
				if (relaxAndSleepService != null) {
					soundListAdapter.loadAll(presetHelper, presetNumber);
					Toast alert = Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.alert_preset_load), Toast.LENGTH_LONG);
					alert.show();
				}	
			}
			
			// Starts the startup check in handler (message 0), which needs soundListAdapter to
			// exist. For that reason it is posted only after the adapter is set.
			handler.sendEmptyMessage(0);
			
			// Dismissed last, so the dialog covers the adapter swap and any preset load.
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
	/**
	 * Shared with RefreshListTask and onDestroy. It points at the most recently opened loading
	 * dialog.
	 */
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
		// The service was started explicitly just before binding, so it keeps running after
		// unbindService. It stops only through stopService (menu Quit, or Back while nothing
		// plays).
		bindService();

		// Create ShakeListener
		shakeListener = new ShakeHelper(this);

		// Add volume seek listener
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Must come after audioManager is assigned, because setMediaVolumeProgress reads the
		// stream's maximum and current volume from it.
		final SeekBar seekBar = setMediaVolumeProgress(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The listener ignores fromUser. Any progress change while the bar is visible,
				// including setProgress calls from setMediaVolumeProgress, writes the value back
				// to the music stream.
				if (seekBar.isShown()) {
					// Progress equals the stream volume index one to one, because the bar's max is
					// the stream's max volume.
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
				// Toggles shake detection. The button text names the action the next tap will
				// take, so it reads the opposite of the new state.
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

		IntentFilter broadcastIntentFilter = new IntentFilter();
		broadcastIntentFilter.addAction(BROADCAST_RANDOM);
		broadcastIntentFilter.addAction(BROADCAST_FINISH);
		broadcastIntentFilter.addAction(BROADCAST_LOAD);
		broadcastIntentFilter.addAction(BROADCAST_SAVE);
		// Passing handler as the scheduler makes onReceive run on the main thread, so it can
		// modify the adapter directly. The receiver is unregistered in onDestroy.
		registerReceiver(mIntentReceiver, broadcastIntentFilter, null, handler);

		////////////////////////////////////
		// Time
		////////////////////////////////////
		updateTime();

		////////////////////////////////////
		// List
		////////////////////////////////////
		refreshList(Action.NONE, 0, null);
	}

	/**
	 * Created in a field initializer on the main thread, so messages run on the UI looper. What 0
	 * drives the startup sequence. After it succeeds, the news (SHOW_NEWS) or error (SHOW_ERROR)
	 * message follows about 2 s later.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_NEWS) {
				if (!preferencesHelper.isNewsRead()) {
					try {
						// Show news
						Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
						// News is shown only until preferencesHelper reports it read. A failed
						// start re-posts SHOW_NEWS with the same 2 s delay.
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
					// Example: with 45 auto-timer minutes at 23:30, the timer is set to 00:15 the
					// next day. Calendar.add rolls the date over. The false argument means no
					// alarm.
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
					// soundListAdapter is set here, because message 0 is posted from onPostExecute
					// only after the adapter is assigned.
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

	/**
	 * Random mix, save and load broadcasts route here. Only the random branch touches the adapter
	 * directly; save and load rebuild the list through refreshList.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			int presetNumber = intent.getIntExtra(PRESET_NUMBER, 0);
			String presetName = intent.getStringExtra(PRESET_NAME);
			// The adapter check covers only the random branch. The other actions do not touch the
			// current adapter here.
			if (mAction.equals(BROADCAST_RANDOM) && soundListAdapter != null) {
				muteAll();
				Random rand = new Random();
				// Yields 2 to 6.
				int totalSelectedSounds = rand.nextInt(5) + 2;
				// The loop runs totalSelectedSounds + 1 times, so there are 3 to 7 random draws. A
				// sound drawn twice just gets a new volume, and draws that land on the custom row
				// are skipped. As a result, fewer distinct sounds may end up enabled.
				for (int i = 0; i <= totalSelectedSounds; i++) {
					Sound sound = soundListAdapter.getItem(rand.nextInt(soundListAdapter.getCount()));
					if (sound.getSoundId() != SoundManager.CUSTOM) { // Skip the custom Sound
						sound.setEnabled(true);
						sound.setVolume(rand.nextInt(95) + 5); // set random sound volume from 5 to 99
					}
				}
				// Called once after all draws, so the adapter reconciles the new enabled states
				// and volumes in a single pass.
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

	/**
	 * Does nothing until the first refresh has created an adapter.
	 */
	private void muteAll() {
		if (soundListAdapter != null) {
			soundListAdapter.muteAll();
		}
	}

	/**
	 * Each call starts a new task. Two quick calls run two rebuilds, and the one that finishes
	 * last sets the adapter.
	 */
	private void refreshList(Action action, int presetNumber, String presetName) {
		new RefreshListTask(MainActivity.this, action, presetNumber, presetName).execute(new Object[0]);
	}

	/**
	 * Example: at 22:05 with a 12-hour device setting the label reads "10:05 PM Quit". In 24-hour
	 * mode it reads "22:05 Quit". The "kk" pattern counts hours 1 to 24, so midnight shows as
	 * 24:00.
	 */
	private void updateTime() {
		String timeFormat = "h:mm a";
		if (DateFormat.is24HourFormat(this)) {
			timeFormat = "kk:mm";
		}

		SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
		// Until the service is bound the label is left as it is, but the loop below still
		// reschedules, so the label appears once binding completes.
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
		// Self-rescheduling keeps this running every second for the activity's lifetime. Only
		// onDestroy's removeCallbacksAndMessages stops it.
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
		// Reset only mutes the list. Quit stops the service as well as closing the screen, unlike
		// Back.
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
			// Stopping first ends playback, which would otherwise continue in the started service
			// after the activity finishes.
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
			// Dismissing a still-visible dialog here keeps the window from outliving the activity.
			progressDialog.dismiss();
		}
		// shutDown all listeners
		if (shakeListener != null) {
			shakeListener.stop();
		}
		// unregister Receiver
		if (mIntentReceiver != null) {
			// Pairs with registerReceiver in onCreate.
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
		// Returns the result of super in every case, so volume keys still change the volume and
		// Back still closes the screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Re-reads the stream volume and max into the seek bar so it tracks hardware key
			// changes.
			setMediaVolumeProgress(this);
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back stops the service only when the sound manager exists and is not playing. While
			// sounds play, the started service keeps running after the activity closes.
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
		// The preferences screen is reachable only when an activity answers the Plus PREFERENCES
		// action. Otherwise the upgrade screen opens. The extras sent here use the same keys
		// onActivityResult reads back for REQUEST_CODE_PREFS.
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

			// The preset names let the preferences screen offer a choice of auto-start preset.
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

	/**
	 * A tap while a timer is pending offers to cancel it instead of setting a new one. Without a
	 * bound service the timer is treated as unset.
	 */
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

	/**
	 * Shared by onCreate and the volume-key handler. The returned bar is the one from the given
	 * activity's layout.
	 */
	private SeekBar setMediaVolumeProgress(Activity activity) {
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.main_volume_seek);
		seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		return seekBar;
	}

	private void sendNewsPopUpMessage() {
		// Delayed so the news screen opens after the list and startup work settle. SHOW_NEWS
		// retries reuse this path.
		handler.sendMessageDelayed(handler.obtainMessage(SHOW_NEWS), TIP_DELAY_TIME); // View Tip
	}

	private void sendErrorPopUpMessage() {
		handler.sendMessageDelayed(handler.obtainMessage(SHOW_ERROR), TIP_DELAY_TIME); // View Error
	}

	/**
	 * Returns null while the service is unbound. Callers such as onKeyDown check for that.
	 */
	public SoundManager getSoundManager() {
		return (relaxAndSleepService != null) ? relaxAndSleepService.getSoundManager() : null;
	}

	private void stopService() {
		// Uses the application context, so the stop does not depend on this activity still being
		// alive.
		stopService(new Intent(getApplicationContext(), RelaxAndSleepService.class));
	}


	///////////////////////////////////////
	// Listen for all Activity Results
	///////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Preference results are saved only on RESULT_OK. If an extra is missing, the defaults
		// apply: auto start off, preset 1, volume 50, auto timer off, 0 minutes.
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
				// Pushes the possibly changed default volume into the current list rows right
				// away, instead of waiting for the next refresh.
				soundListAdapter.changeDefaultVolume(preferencesHelper.getDefaultVolume());

				Toast alert = Toast.makeText(getApplicationContext(), getResources().getString(R.string.prefs_saved), Toast.LENGTH_SHORT);
				alert.show();
			} 
		}

		if (requestCode == REQUEST_CODE_TIMER) {
			if (resultCode == RESULT_OK) {
				// A result with no minutes gives 0, and 0 is treated as "no timer" by the check
				// below.
				int minutes 		= data.getIntExtra("timerMinutes", 0);
				boolean playAlarm 	= data.getBooleanExtra("timerAlarm",false);
				
				if (minutes != 0) {				
					if (relaxAndSleepService != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						// Example: 90 minutes chosen at 22:00 sets the timer to 23:30. The label
						// then reads "11:30 PM Alarm" or "23:30 Alarm" when playAlarm is true.
						calendar.add(Calendar.MINUTE, minutes);
						relaxAndSleepService.setTimer(calendar.getTimeInMillis(), playAlarm);

						String notifyText = getResources().getString(R.string.alert_timer_countdown);
						// The SleepBot trigger fires only for alarm timers and only when that
						// preference is on. It uses credentials stored as string resources.
						if (playAlarm) {
							notifyText = getResources().getString(R.string.alert_timer_alarm);

							// SleepBot
							if (preferencesHelper.isSleepBot()) {
								SleepBotConnect.PunchTrigger(this, SleepBotConnect.MODE_SLEEP, true, getResources().getString(R.string.sleepbot_key), getResources().getString(R.string.sleepbot_secret));
							}
						}
							Toast alert = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.app_name) + " " + notifyText,	Toast.LENGTH_LONG);
							alert.show();
					}
				}
			}
		}
		// Called for every request code, after the two known ones are handled.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Negative button removes the pending timer and positive keeps it. Both only dismiss the
	 * dialog afterwards.
	 */
	private void showTimerCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.timer_reset_text);
		builder.setNegativeButton(R.string.timer_reset_remove, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The label updates on the next updateTime tick, when getTimerDate no longer
				// returns a date.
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
