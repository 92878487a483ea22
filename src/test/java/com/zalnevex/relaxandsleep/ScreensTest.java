package com.zalnevex.relaxandsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;
import com.zalnevex.relaxandsleep.helper.PresetHelper;
import com.zalnevex.relaxandsleep.sound.SoundManager;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Presets, preferences, help, news and error screens, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends RunningApp {

    private Intent menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        // The intent the menu item started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private PresetActivity openPresets() {
        PresetActivity presets = Robolectric.buildActivity(PresetActivity.class, menu(R.id.ic_menu_presets)).setup().get();
        AppHost.layOut(presets.getListView());
        return presets;
    }

    /** Clicks a preset row's button and answers its dialog. */
    private void presetButton(PresetActivity presets, int slot, int buttonId, int answer) throws Exception {
        // Slots are numbered from 1, and the rows from 0.
        presets.getListView().getChildAt(slot - 1).findViewById(buttonId).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        // The main screen rebuilds its list on a background thread.
        Thread.sleep(300);
        // The 300 ms give the background work time to post its result before idle runs it.
        AppHost.idle();
        AppHost.layOut(activity.getListView());
    }

    private String slotText(PresetActivity presets, int slot) {
        return ((TextView) presets.getListView().getChildAt(slot - 1).findViewById(R.id.preset_text)).getText().toString();
    }

    @Test
    public void presetsSaveAndLoadTheMixAfterAsking() throws Exception {
        start();
        // From here on, startActivity fails for an activity that the manifest does not declare.
        shadowOf(application).checkActivities(true);
        ListView list = activity.getListView();
        list.getChildAt(0).findViewById(R.id.sound_check).performClick();
        list.getChildAt(2).findViewById(R.id.sound_check).performClick();
        ((SeekBar) list.getChildAt(2).findViewById(R.id.sound_seek)).setProgress(80);
        int first = item(0).getSoundId();
        int third = item(2).getSoundId();

        PresetActivity presets = openPresets();
        assertEquals(4, presets.getListAdapter().getCount());
        // An unsaved slot shows <empty>. Once saved, it shows "preset" and its number.
        assertEquals("<empty>", slotText(presets, 1));
        presetButton(presets, 1, R.id.preset_save, AlertDialog.BUTTON_POSITIVE);
        assertTrue(presets.isFinishing());
        assertEquals("Relax and Sleep saved the preset", ShadowToast.getTextOfLatestToast());
        PresetHelper presetHelper = new PresetHelper(application);
        assertTrue(presetHelper.getPresetEnabled(1, first));
        assertTrue(presetHelper.getPresetEnabled(1, third));
        // An unticked sound is stored in the slot as not enabled.
        assertFalse(presetHelper.getPresetEnabled(1, item(1).getSoundId()));
        assertEquals(80, presetHelper.getPresetVolume(1, third));

        shadowOf(activity).clickMenuItem(R.id.ic_menu_reset);
        list.getChildAt(1).findViewById(R.id.sound_check).performClick();
        presets = openPresets();
        assertEquals("preset 1", slotText(presets, 1));
        // Declining the load leaves the screen open and the current mix playing.
        presetButton(presets, 1, R.id.preset_load, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(presets.isFinishing());
        assertTrue(service.getSoundManager().isPlaying(item(1).getSoundId()));

        presetButton(presets, 1, R.id.preset_load, AlertDialog.BUTTON_POSITIVE);
        assertTrue(presets.isFinishing());
        // Loading replaces the whole mix, so the sound ticked since the save is paused.
        assertFalse(service.getSoundManager().isPlaying(item(1).getSoundId()));
        assertTrue(service.getSoundManager().isPlaying(first));
        assertEquals(0.8f, service.getSoundManager().currentVolume(third), 0.001f);
        assertTrue(((CheckBox) activity.getListView().getChildAt(2).findViewById(R.id.sound_check)).isChecked());
        assertEquals("Relax and Sleep loaded the preset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesNeedThePlusAppAndOfferIt() throws Exception {
        start();
        shadowOf(application).checkActivities(true);
        Intent upgrade = menu(R.id.ic_menu_preferences);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        assertEquals("Preferences need the plus app.", ((TextView) screen.findViewById(R.id.upgrade_text)).getText().toString());
        screen.findViewById(R.id.upgrade_button).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        start();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, menu(R.id.ic_menu_help)).setup().get();
        assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().toString().startsWith("Tick a sound to play it"));
    }

    @Test
    public void theNewsOpensOnAFreshStartUntilMarkedRead() throws Exception {
        start();
        // The news screen opens after a delay. 2.5 s on the main looper's clock covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());

        NewsActivity screen = Robolectric.buildActivity(NewsActivity.class, news).setup().get();
        String[] items = application.getResources().getStringArray(R.array.newsitems);
        TextView text = (TextView) screen.findViewById(R.id.news_text);
        for (int i = 1; i <= items.length; i++) {
            screen.findViewById(R.id.news_more).performClick();
            // Each click shows the next item, wrapping from the last back to the first. After
            // items.length clicks, the text is item 0 again.
            assertEquals(android.text.Html.fromHtml(items[i % items.length]).toString(), text.getText().toString());
        }
        screen.findViewById(R.id.news_show).performClick();
        assertTrue(new PreferencesHelper(application).isNewsRead());
        screen.findViewById(R.id.news_hide).performClick();
        assertTrue(screen.isFinishing());

        activity.finish();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Once the news is marked read, a fresh start opens no news.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnreadableCustomSoundOpensTheErrorScreen() throws Exception {
        String gone = "file:///sdcard/gone.mp3";
        new PreferencesHelper(application).setCustomSound(gone);
        // Setting the custom sound's data source now throws, so its player is never prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(application, Uri.parse(gone)), new IOException("gone"));
        // As on a device, a player used in a state that does not allow it fails.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertEquals("The sounds could not be loaded. Please restart the app.", ((TextView) screen.findViewById(R.id.error_text)).getText().toString());
        screen.findViewById(R.id.error_close).performClick();
        assertTrue(screen.isFinishing());

        // Ticking the custom sound's row then plays nothing, and nothing fails.
        activity.getListView().setSelection(16);
        AppHost.layOut(activity.getListView());
        View row = activity.getListView().getChildAt(16 - activity.getListView().getFirstVisiblePosition());
        assertEquals("Custom Sound", ((TextView) row.findViewById(R.id.sound_text)).getText().toString());
        row.findViewById(R.id.sound_check).performClick();
        assertFalse(service.getSoundManager().isPlaying(SoundManager.CUSTOM));
    }
}
