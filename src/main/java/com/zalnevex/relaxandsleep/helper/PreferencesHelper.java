/*
 * Typed getters and setters over the RelaxAndSleepPrefs SharedPreferences file, one constant key
 * per setting. Each setter commits its own edit synchronously, so the value can be read right
 * after the call. Each getter supplies its own default when a key is missing. PresetHelper and
 * FavoriteHelper open the same file. setNewsRead also deletes older news flags and old-format
 * preset keys.
 */
package com.zalnevex.relaxandsleep.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
	// preferences
	public static final String PREFS_DB = "RelaxAndSleepPrefs";
	public static final String PREFS_AUTO_START = "RelaxAndSleepPrefAutoStart";
	public static final String PREFS_AUTO_START_PRESET = "RelaxAndSleepPrefAutoStartPreset";
	public static final String PREFS_AUTO_TIMER = "RelaxAndSleepPrefAutoTimer";
	public static final String PREFS_AUTO_TIMER_MINUTES = "RelaxAndSleepPrefAutoTimerMinutes";
	/**
	 * PREFS_NEWS is the only news flag that is read; PREFS_NEWS_OLD_OLD and PREFS_NEWS_OLD are
	 * only removed, in setNewsRead.
	 */
	public static final String PREFS_NEWS = "RelaxAndSleepNewsReadA";
	public static final String PREFS_NEWS_OLD_OLD = "RelaxAndSleepNewsReadB";
	public static final String PREFS_NEWS_OLD = "RelaxAndSleepNewsReadC";
	public static final String PREFS_TIMER_HOUR = "RelaxAndSleepPrefTimerHour";
	public static final String PREFS_TIMER_MINUTE = "RelaxAndSleepPrefTimerMinute";
	public static final String PREFS_ALARM_HOUR = "RelaxAndSleepPrefAlarmHour";
	public static final String PREFS_ALARM_MINUTE = "RelaxAndSleepPrefAlarmMinute";
	public static final String PREFS_ALARM = "RelaxAndSleepPrefAlarm";
	public static final String PREFS_ALARM_VOLUME = "RelaxAndSleepPrefAlarmVolume";
	public static final String PREFS_ALARM_AMPM = "RelaxAndSleepPrefAlarmAMPM";
	public static final String PREFS_SLEEP_BOT = "RelaxAndSleepPrefSleepBot";
	public static final String PREFS_SELECTED_ALARM = "RelaxAndSleepPrefSelectedAlarm";
	public static final String PREFS_CUSTOM_SOUND = "RelaxAndSleepPrefCustomSound";
	public static final String PREFS_DEFAULT_VOLUME = "RelaxAndSleepPrefDefaultVolume";
	public static final String PREFS_WARNING = "RelaxAndSleepWarning";

	/**
	 * Opened once in the constructor and used by every getter and setter.
	 */
	private SharedPreferences preferences;

	public PreferencesHelper(Context context) {
		preferences = context.getSharedPreferences(PREFS_DB, Context.MODE_PRIVATE);
	}

	public boolean isNewsRead() {
		return preferences.getBoolean(PREFS_NEWS, false);
	}

	public boolean isWarningRead() {
		return preferences.getBoolean(PREFS_WARNING, false);
	}

	public int getDefaultVolume() {
		// Defaults to 50 when no volume was saved.
		return preferences.getInt(PREFS_DEFAULT_VOLUME, 50);
	}

	public void setDefaultVolume(int volume) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_DEFAULT_VOLUME, volume);
		editor.commit();
	}

	public boolean getAlarmAmPm() {
		return preferences.getBoolean(PREFS_ALARM_AMPM, false);
	}

	public void setAlarmAmPm(boolean isAmPm) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_ALARM_AMPM, isAmPm);
		editor.commit();
	}

	public String getSelectedAlarm() {
		// Returns null when no alarm was picked; TabbedStopWatchActivity then falls back to its
		// bundled sound.
		return preferences.getString(PREFS_SELECTED_ALARM, null);
	}

	public void setSelectedAlarm(String alarmUri) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFS_SELECTED_ALARM, alarmUri);
		editor.commit();
	}

	public String getCustomSound() {
		return preferences.getString(PREFS_CUSTOM_SOUND, null);
	}

	public void setCustomSound(String customSound) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFS_CUSTOM_SOUND, customSound);
		editor.commit();
	}

	public boolean isSleepBot() {
		return preferences.getBoolean(PREFS_SLEEP_BOT, false);
	}

	public void setSleepBot(boolean sleepBot) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_SLEEP_BOT, sleepBot);
		editor.commit();
	}

	public void setNewsRead(boolean newsRead) {
		// clear old presets
		removeOldPresets();
		
		SharedPreferences.Editor editor = preferences.edit();
		// Replaces the two older news flags with the current one in a single edit.
		editor.remove(PREFS_NEWS_OLD).remove(PREFS_NEWS_OLD_OLD).putBoolean(PREFS_NEWS, newsRead);
		editor.commit();
	}

	public void setWarningRead(boolean warningRead) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_WARNING, warningRead);
		editor.commit();
	}
	
	/**
	 * Removes old-format keys, prefix plus index with no separator, such as
	 * "RelaxAndSleepPrefPresetEnabled7". Current PresetHelper keys contain "_number_source", e.g.
	 * "RelaxAndSleepPrefPresetEnabled_1_3", so current presets are not touched. Preset name and
	 * number keys are not removed.
	 */
	public void removeOldPresets() {
		SharedPreferences.Editor editor = preferences.edit();
		// Covers indexes 0 to 98; removing a key that does not exist has no effect.
		for (int i=0; i<99; i++) {
			editor.remove(PresetHelper.PREFS_PRESET_ENABLED + i);
			editor.remove(PresetHelper.PREFS_PRESET_VOLUME + i);
		}
		editor.commit();
	}

	public void setTimerHour(int timerHour) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_TIMER_HOUR, timerHour);
		editor.commit();
	}

	public int getTimerHour() {
		// 0 means unset; together with a minute of 0, the stopwatch screen treats it as 0:30.
		return preferences.getInt(PREFS_TIMER_HOUR, 0);
	}

	public void setTimerMinute(int timerMinute) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_TIMER_MINUTE, timerMinute);
		editor.commit();
	}

	public int getTimerMinute() {
		return preferences.getInt(PREFS_TIMER_MINUTE, 0);
	}

	public void setAlarmHour(int alarmHour) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_ALARM_HOUR, alarmHour);
		editor.commit();
	}

	public int getAlarmHour() {
		return preferences.getInt(PREFS_ALARM_HOUR, 0);
	}

	public void setAlarmMinute(int alarmMinute) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_ALARM_MINUTE, alarmMinute);
		editor.commit();
	}

	public int getAlarmMinute() {
		return preferences.getInt(PREFS_ALARM_MINUTE, 0);
	}

	public void setAlarm(boolean alarm) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_ALARM, alarm);
		editor.commit();
	}

	public boolean isAlarm() {
		return preferences.getBoolean(PREFS_ALARM, false);
	}

	public void setAlarmVolume(int alarmVolume) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_ALARM_VOLUME, alarmVolume);
		editor.commit();
	}

	public int getAlarmVolume() {
		// Defaults to 50, which the stopwatch preview turns into a gain of 0.5.
		return preferences.getInt(PREFS_ALARM_VOLUME, 50);
	}

	public void setAutoStart(boolean autoStart) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_AUTO_START, autoStart);
		editor.commit();
	}

	public boolean isAutoStart() {
		return preferences.getBoolean(PREFS_AUTO_START, false);
	}

	public void setAutoStartPreset(int autoStartPreset) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_AUTO_START_PRESET, autoStartPreset);
		editor.commit();
	}

	public int getAutoStartPreset() {
		// Defaults to preset 1, the first number PresetHelper uses, since it numbers presets from
		// 1.
		return preferences.getInt(PREFS_AUTO_START_PRESET, 1);
	}

	public void setAutoTimer(boolean autoTimer) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_AUTO_TIMER, autoTimer);
		editor.commit();
	}

	public boolean isAutoTimer() {
		return preferences.getBoolean(PREFS_AUTO_TIMER, false);
	}

	public void setAutoTimerMinutes(int autoTimerMinutes) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_AUTO_TIMER_MINUTES, autoTimerMinutes);
		editor.commit();
	}

	public int getAutoTimerMinutes() {
		// Defaults to 1 minute when no value was saved.
		return preferences.getInt(PREFS_AUTO_TIMER_MINUTES, 1);
	}
}
