/*
 * Moves the given service into the foreground under NotificationHelper.NOTIFY_ID, with an ongoing
 * notification that shows the alert_background text.
 */
package com.zalnevex.relaxandsleep.helper;

import android.content.Context;

import com.zalnevex.relaxandsleep.R;
import com.zalnevex.relaxandsleep.service.RelaxAndSleepService;

public class EclairForegroundHelper {
	public static void setForeground(RelaxAndSleepService service, Context context) {
		service.startForeground(
				NotificationHelper.NOTIFY_ID,
				NotificationHelper.createNotification(context, context.getResources().getString(R.string.alert_background),
						true));
	}
}
