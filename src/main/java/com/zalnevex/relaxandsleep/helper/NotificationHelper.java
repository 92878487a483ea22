/*
 * Builds, posts and cancels the app's single notification. Tapping it opens MainActivity, its
 * title is the app name and its text is the caller's. Posting and cancelling both use the fixed
 * NOTIFY_ID, so a new notification replaces the previous one and clearNotifications removes
 * whichever one is showing.
 */
package com.zalnevex.relaxandsleep.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalnevex.relaxandsleep.MainActivity;
import com.zalnevex.relaxandsleep.R;

public class NotificationHelper {
	/**
	 * One id is shared by every notification this class posts and by startForeground in
	 * EclairForegroundHelper.
	 */
	public static final int NOTIFY_ID = 666;

	public static Notification createNotification(Context context, String text, boolean ongoing) {
		Notification notification = new Notification(R.drawable.notification_icon, text, System.currentTimeMillis());
		if (ongoing) {
			// Ongoing notifications get FLAG_ONGOING_EVENT and FLAG_NO_CLEAR, so "clear all" does
			// not remove them; otherwise the flags keep their default.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		}

		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// setLatestEventInfo left the SDK in API 23; these are the fields that it set.
		notification.contentIntent = contentIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, context.getResources().getString(R.string.app_name));
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		return notification;
	}

	public static void showNotification(Context context, String text, boolean ongoing) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = createNotification(context, text, ongoing);
		// Posting with the same id replaces any notification that is already showing.
		notificationManager.notify(NOTIFY_ID, notification);
	}

	public static void clearNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(NOTIFY_ID);
	}
}
