/*
 * Checks that failures of GCMManager's registration and unregistration reach the listener's
 * onError with the right register flag and message. manager builds a GCMManager on an activity,
 * with a listener that appends "success" or "error", the isRegister flag and the message to heard,
 * so each test compares the whole log as one string. The first test uses the test server and its
 * registeredDevices map. The second replaces the network with one that fails or answers with HTML.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.lordenex.FirstLaunchNotificationsActivity;
import com.lordenex.R;
import com.lordenex.ServerTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMManagerTest extends ServerTestCase {

	/**
	 * JUnit makes a new instance for each test, so the log starts empty every time.
	 */
	private final List<String> heard = new ArrayList<>();

	private GCMManager manager(Activity activity) {
		return new GCMManager(activity, activity, new GCMManager.OnRegistrationListener() {
			public void onStart() {}
			public void onSuccess(boolean isRegister, String success) { heard.add("success " + isRegister + " " + success); }
			public void onError(boolean isRegister, String error) { heard.add("error " + isRegister + " " + error); }
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aStoredIdOrTheServersErrorReachesOnError() throws Exception {
		// reset empties the server's devices, so the unregistration below is for a device it does
		// not know.
		server("reset");
		Activity activity = Robolectric.buildActivity(FirstLaunchNotificationsActivity.class).setup().get();

		// Déjà enregistré : erreur sans message, rien n'est envoyé
		NotificationsUtils.storeRegistrationId(activity, "ancien");
		manager(activity).registerDevice();
		// With an id already stored the error is reported at once, with an empty message.
		assertEquals("[error true ]", heard.toString());
		long until = System.currentTimeMillis() + 500;
		// Pumping the looper for half a second gives a late request time to complete; the log must
		// still hold the one error and the server no device.
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(1, heard.size());
		assertTrue(((Map<String, String>) server("registeredDevices")).isEmpty());

		// Le serveur ne connaît pas l'appareil : son erreur arrive à onError
		heard.clear();
		manager(activity).unregisterDevice();
		waitFor(() -> !heard.isEmpty());
		assertEquals("[error false Appareil inconnu]", heard.toString());
	}

	@Test
	public void aNetworkErrorOrAReplyThatIsNotJsonReachesOnError() throws Exception {
		Activity activity = Robolectric.buildActivity(FirstLaunchNotificationsActivity.class).setup().get();
		// A connection failure must be reported with the error_network text.
		useNetwork(request -> { throw new NoConnectionError(); });
		manager(activity).unregisterDevice();
		waitFor(() -> !heard.isEmpty());
		assertEquals("[error false " + activity.getString(R.string.error_network) + "]", heard.toString());

		heard.clear();
		// An HTML body is not JSON, so the error_data text must be reported.
		useNetwork(request -> new NetworkResponse("<html>Erreur</html>".getBytes()));
		manager(activity).unregisterDevice();
		waitFor(() -> !heard.isEmpty());
		assertEquals("[error false " + activity.getString(R.string.error_data) + "]", heard.toString());
	}
}
