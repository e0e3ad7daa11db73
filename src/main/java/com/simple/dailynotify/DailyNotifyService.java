/*
 * Static entry points, called through UnityPlayer's current activity, that schedule and cancel
 * daily notifications, each doing its work on the activity's UI thread. Scheduling sets a
 * repeating alarm whose broadcast reaches BYDailyNotifyReceiver. Cancelling works only because the
 * cancel methods rebuild an intent with the same action, receiver class and data URI, and the same
 * request code. Intent matching ignores extras, so the cancel intents don't need to carry them.
 */
package com.simple.dailynotify;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class DailyNotifyService {

	public static void CancelNotification(final int id) {

		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				NotificationManager notMgr = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// This removes a notification already on screen, while the alarm cancel below
				// stops the later daily broadcasts.
				notMgr.cancel(id);

				Intent intent = new Intent("com.simple.dailynotifyintent");
				intent.setClass(activity, BYDailyNotifyReceiver.class);
				// This action, class and data URI must stay identical to the ones in
				// ScheduleNotification, or the PendingIntent built here won't match the scheduled
				// alarm.
				Uri data = Uri.parse("content://calendar/calendar_alerts/" + 1);
				intent.setData(data);

				AlarmManager alarmManager = (AlarmManager) activity
						.getSystemService(Context.ALARM_SERVICE);
				PendingIntent sender = PendingIntent.getBroadcast(activity, id,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				alarmManager.cancel(sender);

				Log.d("AndroidNative",
						"LocalNotificationsController canselNotification with id:"
								+ id);
			}
		});
	}

	public static String GetApplicationName() {
		final Activity activity = UnityPlayer.currentActivity;
		final PackageManager packageManager = activity.getApplicationContext()
				.getPackageManager();

		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		final String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		Log.d("AndroidNative", "applicationName " + applicationName);
		return applicationName;
	}

	public static void CancelAllNotifications() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				NotificationManager notMgr = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// cancelAll clears every notification this app posted, including any not created
				// through this class.
				notMgr.cancelAll();

				AlarmManager alarmManager = (AlarmManager) activity
						.getSystemService(Context.ALARM_SERVICE);

				Intent intent = new Intent("com.simple.dailynotifyintent");
				intent.setClass(activity, BYDailyNotifyReceiver.class);
				Uri data = Uri.parse("content://calendar/calendar_alerts/" + 1);
				intent.setData(data);
				// Cancel alarms scheduled with request codes 0 to 39
				int i = 0;
				// Only request codes are swept here, so an alarm scheduled with an id such as 40
				// or -1 stays scheduled.
				for (i = 0; i < 40; i++) {
					PendingIntent sender = PendingIntent.getBroadcast(activity,
							i, intent, 0);
					alarmManager.cancel(sender);
				}
			}
		});
	}

	/**
	 * time is wall-clock milliseconds, because the alarm uses RTC_WAKEUP. If that time has already
	 * passed, AlarmManager delivers the first broadcast straight away, then once a day after that.
	 */
	public static void ScheduleNotification(final int id,
			final String message, final long time) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.simple.dailynotifyintent");
				intent.setClass(activity, BYDailyNotifyReceiver.class);
				Uri data = Uri.parse("content://calendar/calendar_alerts/" + 1);
				intent.setData(data);

				intent.putExtra("ID", id);
				// The title is read once, when scheduling, and travels in the extras, so the
				// receiver never looks it up itself.
				intent.putExtra("Title", GetApplicationName());
				intent.putExtra("Content", message);
				intent.putExtra("packageName", activity.getPackageName());

				AlarmManager alarmManager = (AlarmManager) activity
						.getSystemService(Context.ALARM_SERVICE);
				// FLAG_UPDATE_CURRENT lets rescheduling the same id swap in the new message.
				// setRepeating with a matching PendingIntent then replaces the earlier alarm
				// rather than adding another.
				PendingIntent sender = PendingIntent.getBroadcast(activity, id,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Repeats once a day starting at the given time
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
						AlarmManager.INTERVAL_DAY, sender);
				// This calendar, set ten seconds ahead, feeds only the log line below.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.SECOND, 10);
				Log.d("AndroidNative", "Time " + time + " "
						+ calendar.getTimeInMillis());
			}
		});
	}
}
