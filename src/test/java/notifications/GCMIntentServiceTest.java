/*
 * Checks that a GCM message broadcast to the app ends in a notification only when it matches the
 * stored notification settings. settings writes the on/off switch plus the region, event-theme and
 * promo-theme lists as ids each followed by @separator@. receive broadcasts the message, idles the
 * main looper so the receiver runs, checks that a wake lock is held and that GCMIntentService was
 * started, runs onHandleIntent directly, checks that the locks are released, and returns every
 * posted notification. No network is involved.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.lordenex.EventFicheActivity;
import com.lordenex.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	/**
	 * Robolectric gives each test a fresh application, so preferences and posted notifications
	 * start empty.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Réglages : région 2, thèmes de sorties 1 et 3, thème de promos 5. */
	private void settings(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.notifications_key_notifs_state), on)
				.putString(app.getString(R.string.notifications_key_regions), "2@separator@")
				.putString(app.getString(R.string.notifications_key_themes_sorties), "1@separator@3@separator@")
				.putString(app.getString(R.string.notifications_key_themes_promos), "5@separator@").commit();
	}

	/** Diffuse le message comme l'hôte GCM, fait tourner le service démarré, rend les notifications. */
	private List<Notification> receive(String type, String proprietes) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lordenex")
				.putExtra("titre", "Soirée jazz").putExtra("organisateur", "Le Comptoir").putExtra("ticker", "Nouvel évènement")
				.putExtra("type", type).putExtra("id", "7").putExtra("couverture", "http://www.app.example/img/c.png")
				.putExtra("proprietes", proprietes));
		// Idling delivers the broadcast to the app's receiver, which must take the wake lock and
		// start the service.
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// onHandleIntent is called on the test thread, so the notification is posted before the
		// method returns.
		Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
		// Both the lock taken by the receiver and the latest lock must be released once the
		// message is handled.
		assertFalse(lock.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aMatchingMessagePostsANotificationThatOpensTheEvent() throws Exception {
		settings(true);
		// Region 2 is the stored region and theme 3 is one of the chosen event themes 1 and 3, so
		// one shared theme is enough even though theme 4 is not chosen.
		List<Notification> posted = receive("event", "{\"region\":2,\"themes\":[{\"id\":4},{\"id\":3}]}");
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Nouvel évènement", n.tickerText.toString());
		assertEquals("Le Comptoir", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Soirée jazz", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_notification, n.icon);
		// Auto-cancel and default sound are tested as bits, since flags and defaults may carry
		// other bits.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0 && (n.defaults & Notification.DEFAULT_SOUND) != 0);

		// Sending contentIntent acts as the tap; the activity it starts receives the type, the id
		// parsed to the int 7 and the cover URL.
		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(EventFicheActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("event", open.getStringExtra("event_type"));
		assertEquals(7, open.getIntExtra("eid", 0));
		assertEquals("http://www.app.example/img/c.png", open.getStringExtra("couverture"));
	}

	@Test
	public void nothingIsPostedWhenTheSettingsDoNotMatchOrThePayloadIsMalformed() throws Exception {
		settings(true);
		// Region 1 is not the stored region 2, so nothing is posted.
		assertTrue(receive("event", "{\"region\":1,\"themes\":[{\"id\":1}]}").isEmpty());
		// For a promo only theme 5 is chosen, so theme 1 does not match.
		assertTrue(receive("promo", "{\"region\":2,\"themes\":[{\"id\":1}]}").isEmpty());
		// Truncated JSON and a missing proprietes extra must post nothing, without a crash.
		assertTrue(receive("event", "{\"region\":2,\"themes\":[{\"id\":1}").isEmpty());
		assertTrue(receive("event", null).isEmpty());
		settings(false);
		// With the switch off, a payload that would otherwise match still posts nothing.
		assertTrue(receive("event", "{\"region\":2,\"themes\":[{\"id\":1}]}").isEmpty());
	}
}
