package com.zalnevex.relaxandsleep.list;

/**
 * One preset slot: its name, whether it was ever saved, and its number from 1 up.
 */
public class Preset {
	private String name;
	private boolean enabled;
	private int number;

	/**
	 * Nothing here changes after construction, so a saved or renamed slot needs a new Preset.
	 */
	public Preset(String name, boolean enabled, int number) {
		this.name = name;
		this.enabled = enabled;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getNumber() {
		return number;
	}
}
