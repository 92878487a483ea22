package com.zalnevex.relaxandsleep.sound;

import android.content.Context;
import android.net.Uri;

/**
 * The RelaxMediaPlayer found by the name of its raw resource, for RawMediaPlayerManager.
 */
public class RawMediaPlayer extends RelaxMediaPlayer {

    public RawMediaPlayer(Context context, String name) {
        // getIdentifier gives 0 for an unknown name. The parent then fails to open it, and
        // isInitialized stays false.
        super(context, context.getResources().getIdentifier(name, "raw", context.getPackageName()));
    }

    public RawMediaPlayer(Context context, Uri uri) {
        super(context, uri);
    }
}
