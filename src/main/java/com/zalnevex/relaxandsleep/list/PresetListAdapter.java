/*
 * Shows one list row per preset with its name and a load and a save button, and hands the chosen
 * preset number back to PresetActivity. Load always asks for confirmation before calling
 * loadAndFinish(). Save asks for confirmation only when no activity answers the
 * "com.zalnevex.relaxandsleep.plus.PRESET" intent; when one does, it calls saveAndFinish() at
 * once. Confirmation dialogs are built fresh on each click and their cancel button only closes
 * them.
 */
package com.zalnevex.relaxandsleep.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnevex.relaxandsleep.PresetActivity;
import com.zalnevex.relaxandsleep.R;
import com.zalnevex.relaxandsleep.helper.PlusHelper;

import java.util.ArrayList;

public class PresetListAdapter extends ArrayAdapter<Preset> {
	private ArrayList<Preset> presets = null;

	private Typeface typeface = null;

	private PresetActivity presetActivity = null;

	public PresetListAdapter(PresetActivity presetActivity,
			int textViewResourceId, ArrayList<Preset> presets) {
		super(presetActivity, textViewResourceId, presets);
		this.presets = presets;
		this.presetActivity = presetActivity;
		// Loaded once per adapter and shared by every row and button.
		this.typeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/list.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View preset = convertView;
		// Inflates a row only when the list offers no recycled view.
		if (preset == null) {
			final LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			preset = vi.inflate(R.layout.preset, null);
		}
		final Preset p = presets.get(position);
		// When the preset at this position is null, a recycled row keeps the text and listeners of
		// whatever it showed before.
		if (p != null) {
			final TextView title = (TextView) preset
					.findViewById(R.id.preset_text);
			title.setText(p.getName());
			title.setTypeface(this.typeface);
			title.setTextSize(14);

			Button presetLoad = (Button) preset.findViewById(R.id.preset_load);
			presetLoad.setTypeface(this.typeface);
			// Listeners are replaced on every bind, so a reused row acts on the current preset p
			// rather than the one it first showed.
			presetLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadDialog(p.getNumber());
				}
			});

			Button presetSave = (Button) preset.findViewById(R.id.preset_save);
			presetSave.setTypeface(this.typeface);
			presetSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// PlusHelper.isIntentAvailable decides the path: without a handler for the
					// PRESET action the user confirms first; with one, the preset is overwritten
					// with no dialog.
					if (!PlusHelper
							.isIntentAvailable(
									getContext(),
									"com.zalnevex.relaxandsleep.plus.PRESET")) {
						showSaveDialog(p.getNumber());
					} else {
						presetActivity.saveAndFinish(p.getNumber());
					}
				}
			});

		}
		return preset;
	}

	/**
	 * Message is the save text plus a space and the number, for example "<text> 3"; the first
	 * button saves preset 3 and finishes the activity.
	 */
	private void showSaveDialog(final int presetNumber) {
		final AlertDialog ad = new AlertDialog.Builder(getContext()).create();

		ad.setTitle(getContext().getResources().getString(
				R.string.preset_save_title));
		ad.setMessage(getContext().getResources().getString(
				R.string.preset_save_message)
				+ " " + presetNumber);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setButton(getContext().getResources().getString(
				R.string.preset_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				presetActivity.saveAndFinish(presetNumber);
			}
		});
		// An empty listener, so this button just dismisses the dialog and nothing is saved.
		ad.setButton2(getContext().getResources().getString(
				R.string.preset_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		ad.show();

	}

	/**
	 * Built like showSaveDialog, but confirming calls loadAndFinish with the same preset number.
	 */
	private void showLoadDialog(final int presetNumber) {
		final AlertDialog ad = new AlertDialog.Builder(getContext()).create();

		ad.setTitle(getContext().getResources().getString(
				R.string.preset_load_title));
		ad.setMessage(getContext().getResources().getString(
				R.string.preset_load_message)
				+ " " + presetNumber);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setButton(getContext().getResources().getString(
				R.string.preset_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				presetActivity.loadAndFinish(presetNumber);

			}
		});
		ad.setButton2(getContext().getResources().getString(
				R.string.preset_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		ad.show();

	}

}
