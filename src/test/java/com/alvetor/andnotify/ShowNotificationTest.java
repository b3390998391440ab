/*
 * Tests the ShowNotification receiver under Robolectric: an activity is registered as the launcher
 * of package com.host, and fire sends a repeating alarm broadcast carrying title, content, package
 * and an optional count. The tests check the posted notification's text and tap target, and that
 * the alarm stays scheduled with a far-future count but not with a past or absent one.
 */
package com.alvetor.andnotify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ShowNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName launcher = new ComponentName("com.host", "com.host.Main");

	{
		// Matching ACTION_MAIN with CATEGORY_LAUNCHER lets the package manager resolve com.host's
		// launch activity, which the notification's tap must start.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	// Sets the alarm as an app does and lets it go off: is it still set?
	private boolean fire(Long count) throws Exception {
		Intent intent = new Intent(app, ShowNotification.class).putExtra("title", "Tea").putExtra("content", "Brew").putExtra("package", "com.host");
		// The cast selects the long overload; a boxed Long would be stored as a Serializable
		// extra.
		if (count != null) intent.putExtra("count", (long) count);
		// Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and
		// replaces its extras.
		PendingIntent alarm = PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, 0, 60000, alarm);
		alarm.send();
		// Draining the main looper runs the receiver before the alarm is checked.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(alarms).getNextScheduledAlarm() != null;
	}

	@Test
	public void showsNotificationThatOpensThePackage() throws Exception {
		fire(null);
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("Tea", shadowOf(notification).getContentTitle());
		assertEquals("Brew", shadowOf(notification).getContentText());
		notification.contentIntent.send();
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void cancelsAlarmOnceCountHasPassed() throws Exception {
		assertTrue(fire(Long.MAX_VALUE));
		assertFalse(fire(System.currentTimeMillis() - 1));
		assertFalse(fire(null));
	}
}
