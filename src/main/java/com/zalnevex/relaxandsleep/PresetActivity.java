/*
 * Lists presets and turns a choice into a save or load request, sent as a broadcast before the
 * screen closes. Saving first tries an external activity, whose result comes back through
 * onActivityResult. If no activity handles that action, the save is broadcast at once with no
 * name. Loading skips that step and broadcasts directly.
 */
package com.zalnevex.relaxandsleep;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalnevex.relaxandsleep.helper.PresetHelper;
import com.zalnevex.relaxandsleep.list.Preset;
import com.zalnevex.relaxandsleep.list.PresetListAdapter;

import java.util.ArrayList;

public class PresetActivity extends ListActivity {
    /**
     * Used in onActivityResult to pick out results from the activity started for saving.
     */
    private static final int REQUEST_CODE = 77823212;
    private PresetHelper presetHelper = null;
    private PresetListAdapter presetListAdapter = null;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.ic_menu_back:
                finish();
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presets);

        presetHelper = new PresetHelper(this);
        final ArrayList<Preset> presetList = presetHelper.getPresetList();
        presetListAdapter = new PresetListAdapter(this, R.layout.preset, presetList);
        setListAdapter(presetListAdapter);

    }

    public void saveAndFinish(final int value) {
        try {
            // The result is read back from these same two extra keys, "presetName" and
            // "presetNumber".
            final Intent intent = new Intent("com.zalnevex.relaxandsleep.plus.PRESET");
            intent.putExtra("presetName", presetHelper.getName(value));
            intent.putExtra("presetNumber", value);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (final ActivityNotFoundException ex) {
            // With no activity for this action, the save goes ahead without a name instead of
            // failing.
            saveAndFinish(value, null);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or unrelated results are ignored, and the screen stays open. A missing number
        // extra becomes 0.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            saveAndFinish(data.getIntExtra("presetNumber", 0), data.getStringExtra("presetName"));
        }
    }

    /**
     * Sends the save broadcast, with a name that may be null, then closes the list.
     */
    private void saveAndFinish(final int number, final String name) {
        final Intent intent = new Intent("com.zalnevex.SAVE_BROADCAST");
        intent.putExtra("presetNumber", number);
        intent.putExtra("presetName", name);
        sendBroadcast(intent);
        presetListAdapter.setNotifyOnChange(true);
        finish();
    }

    public void loadAndFinish(final int value) {
        // There is no naming step here: the load broadcast carries only the preset number.
        final Intent intent = new Intent("com.zalnevex.LOAD_BROADCAST");
        intent.putExtra("presetNumber", value);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
