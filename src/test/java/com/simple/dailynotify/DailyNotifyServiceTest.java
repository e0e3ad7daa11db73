/*
 * Checks DailyNotifyService's static calls against Robolectric's alarm and notification shadows.
 * Scheduling must set one repeating daily RTC_WAKEUP alarm aimed at BYDailyNotifyReceiver. Firing
 * it must post a notification that opens AndroidPlugin. The cancel calls must remove both. setUp
 * starts AndroidPlugin and then uses the activity found in UnityPlayer.currentActivity. fire()
 * schedules and then sends the matching alarm's PendingIntent itself, because the clock never
 * advances.
 */
package com.simple.dailynotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telbelio.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;
import com.velrito.testutil.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class DailyNotifyServiceTest {

	private Activity activity;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		TestSupport.setUp();
		// UnityPlayer.currentActivity is read only after AndroidPlugin has been started.
		Robolectric.setupActivity(AndroidPlugin.class);
		activity = UnityPlayer.currentActivity;
		alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The manifest's application label. */
	private String label() {
		return activity.getString(activity.getApplicationInfo().labelRes);
	}

	private Intent alarmIntent(ScheduledAlarm alarm) {
		// The PendingIntent's saved intent shows what the alarm will deliver.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	private void fire(int id, String message) throws Exception {
		// The 1000 ms trigger is never reached; sending the PendingIntent below delivers the
		// broadcast immediately.
		DailyNotifyService.ScheduleNotification(id, message, 1000L);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Only alarms whose ID extra equals id are sent; -1 is the default when the extra is
			// missing.
			if (alarmIntent(alarm).getIntExtra("ID", -1) == id) {
				alarm.operation.send();
			}
		}
		// Runs the work the sent broadcast queued on the main looper, so the notification exists
		// before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduleSetsDailyAlarmAndReplacesSameId() {
		DailyNotifyService.ScheduleNotification(7, "first", 123456L);
		// Scheduling the same id twice must leave a single alarm that carries the second message.
		DailyNotifyService.ScheduleNotification(7, "Your energy is full", 123456L);

		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(123456L, alarm.getTriggerAtMs());
		// INTERVAL_DAY shows the alarm repeats daily from the given trigger time.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Intent intent = alarmIntent(alarm);
		assertEquals(BYDailyNotifyReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(7, intent.getIntExtra("ID", -1));
		// The title is always the app label, never something the caller passed.
		assertEquals(label(), intent.getStringExtra("Title"));
		assertEquals("Your energy is full", intent.getStringExtra("Content"));
		assertEquals(activity.getPackageName(), intent.getStringExtra("packageName"));
	}

	@Test
	public void firedAlarmPostsNotificationThatOpensLauncher() throws Exception {
		fire(4, "Daily reward waiting");

		Notification n = shadowOf(notifications).getNotification(4);
		assertEquals(label(), shadowOf(n).getContentTitle().toString());
		assertEquals("Daily reward waiting", shadowOf(n).getContentText().toString());
		// The small icon is the application's own icon resource.
		assertEquals(activity.getApplicationInfo().icon, n.getSmallIcon().getResId());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens AndroidPlugin.
		assertEquals(AndroidPlugin.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void cancelRemovesThatNotificationAndAlarm() throws Exception {
		fire(1, "one");
		fire(2, "two");

		// Only id 1 is removed; notification 2 and its alarm remain.
		DailyNotifyService.CancelNotification(1);

		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(2, alarmIntent(shadowOf(alarms).getNextScheduledAlarm()).getIntExtra("ID", -1));
	}

	@Test
	public void cancelAllRemovesNotificationsAndAlarms() throws Exception {
		fire(0, "zero");
		fire(39, "last");

		// Must remove both the posted notifications and every scheduled alarm.
		DailyNotifyService.CancelAllNotifications();

		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void applicationNameIsManifestLabel() {
		assertEquals(label(), DailyNotifyService.GetApplicationName());
	}
}
