package com.zalnevex.relaxandsleep.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalnevex.relaxandsleep.AlarmActivity;
import com.zalnevex.relaxandsleep.FadeActivity;
import com.zalnevex.relaxandsleep.R;
import com.zalnevex.relaxandsleep.helper.EclairForegroundHelper;
import com.zalnevex.relaxandsleep.helper.NotificationHelper;
import com.zalnevex.relaxandsleep.helper.PreferencesHelper;
import com.zalnevex.relaxandsleep.sound.GaplessMediaPlayerManager;
import com.zalnevex.relaxandsleep.sound.RelaxMediaPlayerManager;
import com.zalnevex.relaxandsleep.sound.SoundManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound local service that owns the sound players, the wake-up timer and the call-state listener;
 * onDestroy ends the whole process, so nothing in it outlives the service.
 */
public class RelaxAndSleepService extends Service {
    /** The wake up timer */
    private Timer timer = null;
    private boolean playAlarm = false;
    private Date timerDate = null;
    /** The SoundManager */
    private SoundManager soundManager = null;
    private CallStateListener callStateListener = null;
    private TelephonyManager telephonyManager = null;
    /**
     * Set only in onCreate and cleared by instanceIsLoaded, so a binding activity can tell a
     * freshly created service from one it already set up.
     */
    private boolean newInstance = false;

    /**
     * Returns the SoundManager currently used
     * 
     * @return The SoundManager currently used
     */
    public SoundManager getSoundManager() {
        return soundManager;
    }

    /**
     * Returns TRUE if the alarm is set to play an alarm on wake-up
     * 
     * @return TRUE if the alarm is set to play an alarm on wake-up
     */
    public boolean isPlayAlarm() {
        return playAlarm;
    }

    /**
     * Returns the date set for the alarm, NULL if it is unset
     * 
     * @return The date set for the alarm, NULL if it is unset
     */
    public Date getTimerDate() {
        return timerDate;
    }

    /**
     * Returns TRUE if a new instance of the service has been started
     * 
     * @return TRUE if a new instance of the service has been started
     */
    public boolean isNewInstance() {
        return newInstance;
    }

    /**
     * Instance has been loaded by an Activity and is no more new
     */
    public void instanceIsLoaded() {
        newInstance = false;
    }

    /**
     * Run checks on the service. Will ensure the SoundManager was properly initialized
     * 
     * @return TRUE if everything is in order; FALSE if it failed one test
     */
    public boolean check() {
        // Ask the SoundManager to check its media players
        boolean isOkay = soundManager.check();
        if (isOkay) {
            Log.i(getClass().getName(), "The SoundManager was initialized.");
        }
        else {
            Log.i(getClass().getName(), "The SoundManager had a problem initializing.");
        }
        return isOkay;
    }

    /**
     * Sets a timer that expires at the time 'delay'. At that time, if playAlarm is set to TRUE, an AlarmActivity will
     * be started else a FadeActivity will be started.
     * 
     * @param delay
     *            Time in milliseconds since the epoch at which the timer expires
     * @param playAlarm
     *            Indicates if an alarm should be started at the end of the timer
     */
    public void setTimer(long delay, boolean playAlarm) {
        // Cancel any existing timer
        cancelTimer();

        // Set the current timer date
        timerDate = new Date(delay);
        this.playAlarm = playAlarm;

        // Set the timer
        timer = new Timer(true);
        timer.schedule(new RelaxAndSleepServiceAlarm(), this.timerDate);
    }

    /**
     * Cancels the current timer. The MainActivity will remain started.
     */
    public void cancelTimer() {
        // Also resets playAlarm and timerDate, so getTimerDate returns null once no timer is
        // pending.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        playAlarm = false;
        timerDate = null;
    }

    /**
     * Sends a broadcast asking the main RelaxAndSleep activity to close
     */
    private void stopMainActivity() {
        Intent intent = new Intent("com.zalnevex.FINISH_BROADCAST");
        sendBroadcast(intent);
    }

    /**
     * Inner Alarm class
     */
    private class RelaxAndSleepServiceAlarm extends TimerTask {

        /**
         * Runs on the timer thread, not the main thread, and reads playAlarm at fire time, so a
         * later setTimer call changes which activity opens.
         */
        @Override
        public void run() {
            if (playAlarm) {
                // Start the alarm activity
                Intent alarm = new Intent(getApplicationContext(), AlarmActivity.class);
                // Required because the start comes from the application context, not from an
                // activity.
                alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(alarm);
            }
            else {
                // Start the fade activity
                Intent fade = new Intent(getApplicationContext(), FadeActivity.class);
                fade.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(fade);
            }

            // Close the main RelaxAndSleep activity
            stopMainActivity();
        }

    }

    /**
     * Binder class for the local service
     */
    public class RelaxAndSleepServiceBinder extends Binder {
        /**
         * Returns the service
         * 
         * @return RelaxAndSleepService
         */
        public RelaxAndSleepService getService() {
            return RelaxAndSleepService.this;
        }
    }

    /**
     * Listener that mutes the sounds when a phone call is taken
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only picking up or placing a call pauses the sounds; ringing and hanging up leave
            // them as they are.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                getSoundManager().pauseAllSounds();
                NotificationHelper.showNotification(getApplicationContext(), getApplicationContext().getResources()
                        .getString(R.string.call_mute), true);
                stopMainActivity();
            }
        }
    }

    /**
     * Holds an instance of the local service
     */
    private final IBinder serviceBinder = new RelaxAndSleepServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        int sdk;

        // Load preferences controller
        PreferencesHelper preferencesController = new PreferencesHelper(this);

        // Use the gapless media player on Android 4.1+ (API 16)
        sdk = Integer.parseInt(Build.VERSION.SDK);
        if (sdk >= 16) {
            soundManager = new GaplessMediaPlayerManager(this, 0.5f);
        }
        else {
            soundManager = new RelaxMediaPlayerManager(this, 0.5f);
        }

        // Check if the user selected a custom sound file
        if (preferencesController.getCustomSound() != null) {
            soundManager.loadCustomSound(this, preferencesController.getCustomSound());
        }

        // Set the call state listener that mutes the sounds
        callStateListener = new CallStateListener();
        // Must be undone in onDestroy with LISTEN_NONE, or the telephony service keeps calling
        // into a dead service.
        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        /*
         * Check if the version of Android being used is older than 2.0 Eclair. If it is, use a standard notification.
         * Otherwise, use a "setForeground" call to ensure the service won't be killed. Also, log the SDK version on
         * LogCat
         */
        Log.i(getClass().getName(), "This is an Android " + sdk + " device.");
        if (sdk < 5) {
            NotificationHelper.showNotification(getApplicationContext(), getApplicationContext().getResources()
                    .getString(R.string.alert_background), true);
        }
        else {
            EclairForegroundHelper.setForeground(this, getApplicationContext());
        }

        newInstance = true;
    }

    @Override
    public void onDestroy() {
        // Clear notifications
        NotificationHelper.clearNotifications(getApplicationContext());

        // Unset the call state listener
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        // Guarded because stopAllSounds would touch every player; the reference is then dropped.
        if (soundManager != null && soundManager.isPlaying()) {
            // Stop all sounds from playing
            soundManager.stopAllSounds();
        }
        soundManager = null;

        // Called before System.exit, since nothing after exit runs.
        super.onDestroy();

        // Force kill
        System.exit(0);
    }
}
