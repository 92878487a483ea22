/*
 * Starts an external sleep-tracking app's activity through an explicit intent that carries a key,
 * a secret and an API version, with extras picked by a mode. If starting it throws, the user
 * instead gets a dialog that offers a market search for that package.
 */
package com.zalnevex.relaxandsleep.thirdparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalnevex.relaxandsleep.R;

public class SleepBotConnect{
    public final static int MODE_BOTH = 0;
    public final static int MODE_WAKEUP = 1;
    public final static int MODE_SLEEP = 2;

    /**
     * Only MODE_WAKEUP and MODE_SLEEP add an extra, so MODE_BOTH or any other value sends just the
     * common extras; stealth has an effect only with MODE_WAKEUP.
     */
    public static void PunchTrigger(final Activity context, int mode, boolean stealth, String key, String secret) {
        Intent i = new Intent()
                .setAction("android.intent.action.RUN")
                .setClassName("com.lslk.sleepbot", "com.lslk.sleepbot.IntentAPI")
                .putExtra("key", key)
                .putExtra("secret", secret)
                .putExtra("api", 1)
                .putExtra("debug", "alarm1");
        if (mode == MODE_WAKEUP) {
            i.putExtra("Wake up", true);
            if (stealth)
                i.putExtra("DialogFree", true);
        }
        if (mode == MODE_SLEEP){
            i.putExtra("Sleep", true);
        }
        try {
            // The catch takes any exception from this launch, not only a missing activity, so
            // every kind of launch failure ends in the same install dialog.
            context.startActivity(i);
        } catch (Exception e) {//app not found
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.sleepbot_title))
                    .setMessage(context.getResources().getString(R.string.sleepbot_message))
                    .setPositiveButton(context.getResources().getString(R.string.sleepbot_install),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This market URI opens only where a store app handles it; if
                                    // none does, the exception is swallowed and the dialog still
                                    // closes.
                                    Uri marketUri = Uri.parse("market://search?q=pname:com.lslk.sleepbot");
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                                    try {
                                        context.startActivity(marketIntent);
                                    } catch (ActivityNotFoundException e) {
                                    }//no google play store? no like?
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.sleepbot_dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
