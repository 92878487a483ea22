package com.zalnevex.relaxandsleep;

import android.app.Application;

import com.zalnevex.relaxandsleep.list.Sound;
import com.zalnevex.relaxandsleep.service.RelaxAndSleepService;

import org.robolectric.RuntimeEnvironment;

/** What the tests of the jobs start from: the service bound and MainActivity shown, as the start does it. */
public abstract class RunningApp {
    /**
     * Robolectric gives each test a fresh application, so stored favourites and preferences do not
     * carry over.
     */
    protected final Application application = RuntimeEnvironment.getApplication();
    protected RelaxAndSleepService service;
    protected MainActivity activity;

    protected void start() throws Exception {
        service = AppHost.startService();
        activity = AppHost.launch();
    }

    /** The sound that the main screen's list holds at that position. */
    protected Sound item(int position) {
        // Positions follow the adapter's sorted order, not the rows on screen.
        return (Sound) activity.getListAdapter().getItem(position);
    }
}
