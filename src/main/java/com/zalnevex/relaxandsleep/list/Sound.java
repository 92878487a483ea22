package com.zalnevex.relaxandsleep.list;

/**
 * One row of the sound list: the title shown, the SoundManager id, the volume from 0 to 100, and
 * whether the sound is ticked and starred.
 */
public class Sound {
	private String title;
	private int soundId;
	private int volume;
	private boolean enabled;
	private boolean favorite;

	/**
	 * soundId is the key the SoundManager plays and pauses by, for example SoundManager.CUSTOM for
	 * the custom sound's row.
	 */
	public Sound(String title, int soundId, int volume, boolean enabled, boolean favorite) {
		this.title = title;
		this.soundId = soundId;
		this.volume = volume;
		this.enabled = enabled;
		this.favorite = favorite;
	}

	public String getTitle() {
		return title;
	}

	public int getSoundId() {
		return soundId;
	}

	public int getVolume() {
		return volume;
	}

	/**
	 * Not range-checked here. The player's volume is this over 100, so 80 plays at 0.8.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
