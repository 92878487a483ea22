package com.zalnevex.relaxandsleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.zalnevex.relaxandsleep.service.RelaxAndSleepService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of starting the app under Robolectric, which the start command and the tests
 * share: a device would create the bound service, load each sound and lay the list out by itself.
 * The service's controller is never destroyed, since RelaxAndSleepService.onDestroy ends the
 * process.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Gives every media source a second of sound: each raw resource is a new data source. */
    public static void provideMedia() {
        // Robolectric's player cannot prepare a source that has no media info. 1000 is the
        // duration in ms, and 0 is the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Creates RelaxAndSleepService and hands its binder to every bindService call. */
    public static RelaxAndSleepService startService() {
        provideMedia();
        Application application = RuntimeEnvironment.getApplication();
        RelaxAndSleepService service = Robolectric.buildService(RelaxAndSleepService.class).create().get();
        // Without this, bindService under Robolectric connects to nothing, and MainActivity never
        // receives the service.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RelaxAndSleepService.class), service.onBind(null));
        return service;
    }

    /** Launches the activity that the manifest's launcher intent names, once its list is shown. */
    public static MainActivity launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Starting from the launcher intent also checks the manifest entry. The cast below holds
        // only if that entry names MainActivity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        MainActivity activity = (MainActivity) controller.get();
        // The list is filled by an AsyncTask on a background thread.
        for (int i = 0; i < 500 && activity.getListAdapter() == null; i++) {
            // Up to 500 rounds of 10 ms, 5 s in all. Each idle runs whatever the task has posted
            // to the main looper.
            Thread.sleep(10);
            idle();
        }
        layOut(activity.getListView());
        return activity;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list's rows out, as a device's next frame would. */
    public static void layOut(ListView listView) {
        idle();
        // EXACTLY keeps the size the view already has, so this pass only creates and places the
        // rows.
        listView.measure(MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(listView.getHeight(), MeasureSpec.EXACTLY));
        listView.layout(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());
    }
}
