/*
 * Stores numbered presets in the shared RelaxAndSleepPrefs file. For each preset it keeps a name
 * and a flag saying it was saved, plus an enabled flag and a volume for each source. getPresetList
 * covers numbers 1 to 4, or 1 to 12 when PlusHelper.isIntentAvailable reports the plus PRESET
 * action, and labels presets that were never saved as "<empty>". Keys are a prefix plus the
 * number, or a prefix plus "_number_source" for per-source values.
 */
package com.zalnevex.relaxandsleep.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnevex.relaxandsleep.list.Preset;

import java.util.ArrayList;

public class PresetHelper {
	// presets
	public static final String PREFS_PRESET_NAME = "RelaxAndSleepPrefPresetName";
	public static final String PREFS_PRESET_NUMBER = "RelaxAndSleepPrefPresetNumber";
	public static final String PREFS_PRESET_VOLUME = "RelaxAndSleepPrefPresetVolume";
	public static final String PREFS_PRESET_ENABLED = "RelaxAndSleepPrefPresetEnabled";

	private static final int MAX_PRESETS = 4;

	// context
	private Context context = null;

	// shared preferences
	private SharedPreferences preferences;

	public PresetHelper(Context context) {
		this.context = context;
		preferences = this.context.getSharedPreferences(PreferencesHelper.PREFS_DB, Context.MODE_PRIVATE);
	}

	public ArrayList<Preset> getPresetList() {
		int maxPresets = MAX_PRESETS;
		if(PlusHelper.isIntentAvailable(context, "com.zalnevex.relaxandsleep.plus.PRESET")){
			maxPresets = 12;
		}
		ArrayList<Preset> presetList = new ArrayList<Preset>();
		for (int i = 1; i <= maxPresets; i++) {
			String name = getName(i);
			boolean gotPreset = getPresetNumber(i);
			// Unsaved presets show "<empty>" whatever name is stored for them.
			if (!gotPreset)
				name = "<empty>";
			presetList.add(new Preset(name, gotPreset, i));
		}
		return presetList;
	}

	public ArrayList<String> getStringPresetList() {
		ArrayList<Preset> presetList = getPresetList();
		ArrayList<String> list = new ArrayList<String>();
		for (Preset p : presetList) {
			// Entries look like "3:preset 3" for a saved preset that was never renamed, or
			// "2:<empty>" for one that was never saved.
			list.add(p.getNumber() + ":" + p.getName());
		}
		return list;
	}

	public String getName(int number) {
		// Falls back to "preset N" when the preset has no stored name.
		return preferences.getString(PREFS_PRESET_NAME + number, "preset " + number);
	}

	public void setPresetName(int number, String newName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFS_PRESET_NAME + number, newName);
		editor.commit();
	}

	public void setPreset(int number, int source, boolean enabled, int volume) {
		SharedPreferences.Editor editor = preferences.edit();
		// Every call marks the preset as saved; e.g. number 2 with source 5 writes
		// "RelaxAndSleepPrefPresetEnabled_2_5" and "RelaxAndSleepPrefPresetVolume_2_5".
		editor.putBoolean(PREFS_PRESET_NUMBER + number, true);
		editor.putBoolean(PREFS_PRESET_ENABLED + "_" + number + "_" + source, enabled);
		editor.putInt(PREFS_PRESET_VOLUME + "_" + number + "_" + source, volume);
		editor.commit();
	}

	public boolean getPresetNumber(int number) {
		return preferences.getBoolean(PREFS_PRESET_NUMBER + number, false);
	}

	public int getPresetVolume(int number, int source) {
		// Defaults to 50 for a source that was never stored in this preset.
		return preferences.getInt(PREFS_PRESET_VOLUME + "_" + number + "_" + source, 50);
	}

	public boolean getPresetEnabled(int number, int source) {
		// Defaults to false, so a source that was never stored is off.
		return preferences.getBoolean(PREFS_PRESET_ENABLED + "_" + number + "_" + source, false);
	}
}
