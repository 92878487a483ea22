/*
 * Binds Sound items to rows with a favorite box, an enable box and a volume bar, keeping each
 * item's enabled flag and 0 to 100 volume in step with MainActivity's SoundManager, which takes
 * volume as 0 to 1. Binding pulls the live play state and volume from the manager; checkbox and
 * seek bar changes push back to it, then verifySounds() brings every sound in line with its flag.
 * saveAll() and loadAll() move the whole list to and from a PresetHelper slot, and sortList()
 * reorders by title and then favorites.
 */
package com.zalnevex.relaxandsleep.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnevex.relaxandsleep.MainActivity;
import com.zalnevex.relaxandsleep.R;
import com.zalnevex.relaxandsleep.WarningActivity;
import com.zalnevex.relaxandsleep.helper.FavoriteHelper;
import com.zalnevex.relaxandsleep.helper.PreferencesHelper;
import com.zalnevex.relaxandsleep.helper.PresetHelper;
import com.zalnevex.relaxandsleep.sound.SoundManager;

import java.util.ArrayList;
import java.util.Collections;

public class SoundListAdapter extends ArrayAdapter<Sound> {
	private ArrayList<Sound> sounds = null;

	private ArrayList<Sound> unfilteredSounds = null;

	private Typeface typeface = null;

	private PreferencesHelper preferencesHelper = null;

	private FavoriteHelper favoriteHelper = null;

	private SoundItemComparator soundItemComparator = null;

	private LayoutInflater layoutInflater = null;

	private int sdkVersion = 0;

	private MainActivity mainActivity;

	public SoundListAdapter(MainActivity mainActivity,
			int textViewResourceId, ArrayList<Sound> sounds) {
		super(mainActivity, textViewResourceId, sounds);
		this.mainActivity = mainActivity;
		this.sounds = sounds;
		this.unfilteredSounds = (ArrayList<Sound>) sounds.clone();
		this.typeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/list.ttf");
		this.preferencesHelper = new PreferencesHelper(mainActivity);
		this.favoriteHelper = new FavoriteHelper(mainActivity);
		this.soundItemComparator = new SoundItemComparator();
		// Parsed from the string SDK field; below level 4 rows use the compatible layout.
		this.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		this.layoutInflater = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Counts enabled sounds; the enable checkbox uses it for the five-sound warning.
	 */
	public int getCheckedItems() {
		int selected = 0;
		for (Sound s : this.sounds) {
			if (s.isEnabled()) {
				selected++;
			}
		}
		return selected;
	}

	private SoundManager getSoundManager() {
		return this.mainActivity.getSoundManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View sound = convertView;

		if (sound == null) {
			if (this.sdkVersion < 4) {
				sound = layoutInflater.inflate(R.layout.sound_compatible, null);
			} else {
				sound = layoutInflater.inflate(R.layout.sound, null);
			}
		}

		Sound item = sounds.get(position);

		if (item != null) {
			initSoundBox(sound, item);
		}

		return sound;
	}

	/**
	 * Only disabled sounds take the new value, so playing sounds keep their level; a disabled
	 * sound starts at it once checked, because the checkbox reads the seek bar that getView sets
	 * from the item.
	 */
	public void changeDefaultVolume(int value) {
		for (Sound s : this.sounds) {
			if (!s.isEnabled()) {
				s.setVolume(value);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Pauses playback first, then clears every flag so the items agree with the manager.
	 */
	public void muteAll() {

		getSoundManager().pauseAllSounds();
		for (Sound s : this.sounds) {
			s.setEnabled(false);
		}

		notifyDataSetChanged();
	}

	/**
	 * Writes every sound, enabled or not, so a later load also knows which sounds were off.
	 */
	public void saveAll(PresetHelper presetHelper, int presetNumber) {
		for (Sound s : this.sounds) {
			presetHelper.setPreset(presetNumber, s.getSoundId(),
					s.isEnabled(), s.getVolume());
		}
	}

	/**
	 * Muting first stops sounds the preset leaves off; disabled sounds keep their old volume, and
	 * enabled ones start at the stored value, e.g. 40 becomes 0.4.
	 */
	public void loadAll(PresetHelper presetHelper, int presetNumber) {
		muteAll();
		for (Sound s : this.sounds) {
			s.setEnabled(presetHelper.getPresetEnabled(presetNumber,
					s.getSoundId()));
			if (s.isEnabled()) {
				s.setVolume(presetHelper.getPresetVolume(presetNumber,
						s.getSoundId()));
			}

			if (s.isEnabled() && !getSoundManager().isPlaying(s.getSoundId())) {
				getSoundManager().playSound(s.getSoundId());
				getSoundManager().changeVolume(s.getSoundId(), s.getVolume() / 100f);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Starts each enabled sound that is not playing and pauses each disabled one that is, leaving
	 * the rest untouched.
	 */
	public void verifySounds(){
		for (Sound s : this.sounds) {
			if (s.isEnabled() && !getSoundManager().isPlaying(s.getSoundId())) {
				getSoundManager().playSound(s.getSoundId());
				getSoundManager().changeVolume(s.getSoundId(), s.getVolume() / 100f);
			} else if ( !s.isEnabled() && getSoundManager().isPlaying(s.getSoundId()) ) {
				getSoundManager().pauseSound(s.getSoundId());
			} 
		}
	}

	/**
	 * Collections.sort is stable, so sorting by title and then by favorite gives favorites first,
	 * each group in title order.
	 */
	public void sortList() {
		this.soundItemComparator.setOnFavorite(false);
		Collections.sort(this.sounds, this.soundItemComparator);
		this.soundItemComparator.setOnFavorite(true);
		Collections.sort(this.sounds, this.soundItemComparator);
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	private void initSoundBox(View sound, final Sound item) {
		final TextView title = (TextView) sound.findViewById(R.id.sound_text);
		title.setTypeface(this.typeface);
		title.setTextSize(14);
		title.setTextColor(Color.WHITE);
		title.setText(item.getTitle());

		// The box is checked before the new listener is attached, so on a recycled row the
		// listener left from the earlier item sees that change.
		final CheckBox fav = (CheckBox) sound.findViewById(R.id.sound_fav);
		fav.setChecked(item.isFavorite());
		fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.isShown()) {
					item.setFavorite(isChecked);
					// The choice is stored by sound id and the list is re-sorted at once, which
					// moves the row.
					favoriteHelper.setIsFavorite(item.getSoundId(), isChecked);
					sortList();
				}
			}
		});

		final CheckBox checkbox = (CheckBox) sound
				.findViewById(R.id.sound_check);

		// A sound the manager reports playing is forced enabled; this step never sets an item to
		// disabled.
		if (getSoundManager() != null
				&& getSoundManager().isPlaying(item.getSoundId())) {
			item.setEnabled(true);
		}

		checkbox.setChecked(item.isEnabled());

		final SeekBar seek = (SeekBar) sound.findViewById(R.id.sound_seek);

		if (getSoundManager() != null
				&& getSoundManager().isPlaying(item.getSoundId())) {
			// The manager volume is scaled to 0 to 100 and truncated: 0.456 becomes 45.
			item.setVolume((int) (getSoundManager().currentVolume(item
					.getSoundId()) * 100));
		}

		// Like the favorite box, progress is set before the listener is replaced.
		seek.setProgress(item.getVolume());
		seek.setEnabled(item.isEnabled());
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar sb) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {

			}

			@Override
			public void onProgressChanged(SeekBar sb, int progress,
					boolean fromUser) {
				if (sb.isShown()) {
					// Progress 75 is sent to the manager as 0.75 and kept on the item as 75.
					getSoundManager()
							.changeVolume(item.getSoundId(), sb.getProgress() / 100.0f);
					item.setVolume(sb.getProgress());

				}
			}
		});

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (buttonView.isShown()) {
					if (isChecked) {
						getSoundManager().playSound(item.getSoundId());
						// The starting volume comes from the seek bar, not from the item.
						getSoundManager().changeVolume(item.getSoundId(),
								seek.getProgress() / 100.0f);

						buttonView.setChecked(true);
						seek.setEnabled(true);
						item.setEnabled(true);

					} else {
						getSoundManager().pauseSound(item.getSoundId());

						buttonView.setChecked(false);
						seek.setEnabled(false);
						item.setEnabled(false);
					}

					// Runs after the item flag changes, so every row, not only this one, is
					// brought in line with the manager.
					verifySounds();

					// The count already includes this toggle, so enabling a fifth sound opens the
					// warning; it keeps opening on later toggles while five or more are on and the
					// warning is not marked read.
					if (!preferencesHelper.isWarningRead()
							&& getCheckedItems() >= 5) {
						Intent warningIntent = new Intent(getContext(),
								WarningActivity.class);
						getContext().startActivity(warningIntent);

					}

				}

			}
		});

	}
}
