/*
 * Hosts the stopwatch screen and the alarm screen as two tabs, each launched from its own intent,
 * with the stopwatch tab shown first. Its options menu inflates popup_menu, which the stopwatch
 * tab also shows through its parent. The menu's back item closes the whole host, and the stopwatch
 * tab sets its result on this activity.
 */
package com.zalnevex.relaxandsleep;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;

public class TabbedTimerActivity extends TabActivity {
	private static final String TAB_STOPWATCH = "TAB1";
	private static final String TAB_ALARM = "TAB2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new PreferencesHelper(this);
		TabHost tabHost = getTabHost();

		// StopWatch tab
		Intent intentStopwatch = new Intent(this, TabbedStopWatchActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec(TAB_STOPWATCH)
				.setIndicator(getResources().getString(R.string.tab_stopwatch),
						getResources().getDrawable(R.drawable.tab1)).setContent(intentStopwatch));

		// Alarm tab
		Intent intentAlarm = new Intent(this, TabbedAlarmActivity.class);
		tabHost.addTab(tabHost.newTabSpec(TAB_ALARM)
				.setIndicator(getResources().getString(R.string.tab_alarm),
						getResources().getDrawable(R.drawable.tab2)).setContent(intentAlarm));

		// Index 0 is the stopwatch tab, because it was added first.
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Prints the result code and request code to standard output before the default handling.
		System.out.println(resultCode + " " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.popup_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Only ic_menu_back is handled; any other item returns false so the framework can process
		// it.
		switch (item.getItemId()) {
		case R.id.ic_menu_back:
			finish();
			handled = true;
			break;
		}
		return handled;
	}
}
