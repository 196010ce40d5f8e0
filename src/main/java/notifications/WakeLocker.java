/*
 * Keeps at most one static wake lock. acquire releases any previous lock before taking a new one
 * that turns the screen on. release drops the lock and clears the reference, so a later acquire
 * starts afresh.
 */
package notifications;

import android.content.Context;
import android.os.PowerManager;

/**
 * Allume l'écran à l'arrivée d'une notification.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		// Un seul verrou à la fois
		if (wakeLock != null) {
			wakeLock.release();
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "lordenex:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
