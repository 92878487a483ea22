/*
 * Shows a full-screen clock that keeps the screen on, with a line describing the service's sleep
 * timer. onCreate styles both text views and draws them once. updateTime then queues a message,
 * and the handler answers it by redrawing and queuing the next one. This gives a one-second
 * refresh loop that runs until onDestroy removes the pending messages. Timer information is read
 * only while the service is bound.
 */
package com.zalnevex.relaxandsleep;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockActivity extends ServiceActivity {

    private static final long TIME_DELAY_TIME = 1000;
    private static final int UPDATE_TIME = 2;

    private TextView timeView = null;
    private TextView infoView = null;
    private PreferencesHelper preferencesController = null;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == UPDATE_TIME) {
                updateTimeView();
                updateTime();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService();

        preferencesController = new PreferencesHelper(this);

        // The no-title request comes before setContentView, because window features must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.clock);

        infoView = (TextView) findViewById(R.id.info_text);
        final Typeface infoViewFace = Typeface.createFromAsset(getAssets(), "fonts/list.ttf");
        infoView.setTypeface(infoViewFace);
        infoView.setTextSize(14);
        infoView.setTextColor(Color.LTGRAY);

        timeView = (TextView) findViewById(R.id.time_text);
        final Typeface timeViewFace = Typeface.createFromAsset(getAssets(), "fonts/clock.ttf");
        timeView.setTypeface(timeViewFace);
        timeView.setTextSize(74);
        timeView.setTextColor(Color.RED);
        updateTimeView();
        updateTime();
    }

    private void updateTimeView() {
        // The pattern follows the device's 12/24-hour setting: at 21:05, "h:mm a" gives 9:05 PM
        // and "kk:mm" gives 21:05. The same pattern formats both the timer time and the clock.
        String dateFormat = "h:mm a";
        if (DateFormat.is24HourFormat(this)) {
            dateFormat = "kk:mm";
        }

        final SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // The timer text changes only while the service is bound; otherwise the info line keeps
        // its previous text.
        if (relaxAndSleepServiceIsBound && relaxAndSleepService != null) {
            final Date timerDate = relaxAndSleepService.getTimerDate();
            if (timerDate != null) {
                String alarm = "";
                // The suffix stays empty when no alarm will play, which leaves a trailing space
                // after the time.
                if (relaxAndSleepService.isPlayAlarm()) {
                    alarm = "with alarm";
                }

                infoView.setText("timer set at " + formatter.format(timerDate) + " " + alarm);
            } else {
                infoView.setText("timer off");
            }
            unbindService();
        }

        // The clock text is refreshed on every tick, whether or not the service is bound.
        timeView.setText(DateFormat.format(dateFormat, System.currentTimeMillis()));
    }

    private void updateTime() {
        handler.sendMessageDelayed(handler.obtainMessage(UPDATE_TIME), TIME_DELAY_TIME);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Removing queued messages ends the refresh loop, so the handler no longer touches the
        // views.
        handler.removeMessages(UPDATE_TIME);
        if (relaxAndSleepServiceIsBound && relaxAndSleepService != null) {
            unbindService();
        }

        super.onDestroy();
    }
}
