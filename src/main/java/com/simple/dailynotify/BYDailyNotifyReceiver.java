/*
 * Turns an alarm broadcast into a status-bar notification. It reads the ID, Title, Content and
 * packageName extras that DailyNotifyService.ScheduleNotification puts on the intent. Tapping the
 * notification opens that package's launch activity, and the notification is posted under the same
 * ID.
 */
package com.simple.dailynotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class BYDailyNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// ID is both the PendingIntent request code and the notification id. A later broadcast
		// with the same ID therefore replaces the notification already shown instead of adding a
		// second one.
		int ID = bundle.getInt("ID");
		String Title = bundle.getString("Title");
		String Content = bundle.getString("Content");
		String packageName = bundle.getString("packageName");
		Log.d("AndroidNative", "packageName:" + packageName);

		Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		PendingIntent contentIntent = PendingIntent.getActivity(context, ID, notifyIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon).setContentText(Content);

		builder.setTicker(Content);
		builder.setContentTitle(Title);
		builder.setContentIntent(contentIntent);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		// Tapping the notification dismisses it as well as launching the app.
		builder.setAutoCancel(true);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.getNotification();
		manager.notify(ID, notification);
		Log.d("AndroidNative", "BYDailyNotifyReceiver onReceive with id:" + ID);
	}
}
