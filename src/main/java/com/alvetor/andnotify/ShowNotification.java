/*
 * Turns a received broadcast into a notification whose title, text and target package come from
 * the intent's extras; tapping it opens that package's launch activity, and once the "count" time
 * has passed, any alarm that delivers this same intent is cancelled.
 */
package com.alvetor.andnotify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.R;

public class ShowNotification extends BroadcastReceiver {

	/**
	 * Never changed, so every notification is posted under id 0 and replaces the one before.
	 */
	private int mId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.app_banner)
		.setContentTitle(intent.getStringExtra("title"))
		.setContentText(intent.getStringExtra("content"))
		.setSound(alarmSound)
		.setOngoing(false);		

		
		PackageManager manager = context.getPackageManager();

		
		Intent openIntent = manager.getLaunchIntentForPackage(intent.getStringExtra("package"));
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
				openIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent).setAutoCancel(true);
		

		// A missing extra reads as 0, which is always at or before now, so the alarm is cancelled.
		long count = intent.getLongExtra("count",0);
		long now = System.currentTimeMillis();
		if ( count <= now )
		{
			Log.d("count2","ok");
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Rebuilt from the received intent with request code 0 so it can match a broadcast
			// alarm registered the same way, letting cancel remove it.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr.cancel(alarmIntent);
		}
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		Notification notification = mBuilder.build();
		mNotificationManager.notify(mId, notification);
	}
	}
