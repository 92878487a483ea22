package com.zalnevex.relaxandsleep;

import android.widget.Button;
import android.widget.SeekBar;

import com.zalnevex.relaxandsleep.list.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, the Android host here: mvn -q test -Dtest=StartApp. It
 * creates the service, launches MainActivity and prints what its screen shows: the title, the
 * button words, the volume bar and a row a sound ([x] ticked, * favourite, then its volume).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The service is started before the activity is launched, so the screen printed below
        // shows what it holds at launch.
        AppHost.startService();
        MainActivity activity = AppHost.launch();
        System.out.println("== " + activity.getTitle() + " ==");
        // Only these three buttons are printed, each in brackets on one line, followed by the
        // volume as progress/max.
        for (int id : new int[] { R.id.shake_button, R.id.clock_button, R.id.timer_button }) {
            System.out.print("[" + ((Button) activity.findViewById(id)).getText() + "] ");
        }
        SeekBar volume = (SeekBar) activity.findViewById(R.id.main_volume_seek);
        System.out.println("volume " + volume.getProgress() + "/" + volume.getMax());
        // Each adapter row gets one line; an empty list prints only the title, buttons and volume.
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            Sound sound = (Sound) activity.getListAdapter().getItem(i);
            System.out.println((sound.isEnabled() ? "[x] " : "[ ] ") + (sound.isFavorite() ? "* " : "  ")
                    + sound.getTitle() + " " + sound.getVolume());
        }
    }
}
