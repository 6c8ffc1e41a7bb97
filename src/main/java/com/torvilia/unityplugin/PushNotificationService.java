/*
 * Posts one notification that shows the "jsText" text of the start intent, titled with the app's
 * label, and removes it when the service is destroyed. Every start uses the same NOTIFICATION_ID,
 * so a new start replaces the shown notification instead of adding another.
 */
package com.torvilia.unityplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushNotificationService extends Service {
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "com.torvilia.unityplugin.pns";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Started by SystemUtilsOperation with the PNS_ACTION intent; shows the "jsText" extra under the app's name.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String text = intent != null ? intent.getStringExtra("jsText") : null;
		CharSequence title = getApplicationInfo().loadLabel(getPackageManager());
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The channel is created on every start; creating a channel whose id already exists
		// updates its name rather than adding a second channel.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(getApplicationInfo().icon)
				.build();
		manager.notify(NOTIFICATION_ID, notification);
		// The service is not restarted with a null intent after being killed; a null intent still
		// gives a notification with no text.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		super.onDestroy();
	}
}
