/*
 * Stores one favourite flag per resource id in the RelaxAndSleepPrefs file, the same file
 * PreferencesHelper uses.
 */
package com.zalnevex.relaxandsleep.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class FavoriteHelper {
	// preferences
	public static final String PREFS_FAVORITE = "RelaxAndSleepPrefFavoriteValue";

	// context
	private Context context = null;

	// shared preferences
	private SharedPreferences preferences;

	public FavoriteHelper(Context context) {
		this.context = context;
		preferences = this.context.getSharedPreferences("RelaxAndSleepPrefs", Context.MODE_PRIVATE);
	}

	public boolean isFavorite(int resourceId) {
		// The key is the prefix plus the id, e.g. id 5 gives "RelaxAndSleepPrefFavoriteValue5"; a
		// missing key reads as not a favourite.
		return preferences.getBoolean(PREFS_FAVORITE + resourceId, false);
	}

	public void setIsFavorite(int resourceId, boolean isFavorite) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_FAVORITE + resourceId, isFavorite);
		// commit writes synchronously, so isFavorite sees the new value immediately.
		editor.commit();
	}
}
