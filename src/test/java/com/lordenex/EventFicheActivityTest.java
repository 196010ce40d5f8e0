/*
 * Robolectric tests of the event detail screen, using waitFor from ServerTestCase. Each test opens
 * EventFicheActivity with the extras a list tap sends and waits until the content view is visible.
 * It then checks texts, the intents started by taps and share menu items, and the gallery and map
 * screens those intents open. Two tests cover a screen stopped before the answer arrives and
 * answers with missing or differently formatted dates.
 */
package com.lordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class EventFicheActivityTest extends ServerTestCase {

	/**
	 * Prefix of the image URLs in the expected data. The cover extras and the expected gallery
	 * lists are built from it.
	 */
	private static final String IMG = "http://www.app.example/img/";

	/** The detail's controller, with the extras of a list tap (event_type, eid, couverture). */
	private static ActivityController<EventFicheActivity> fiche(String type, int id, String couverture) {
		return Robolectric.buildActivity(EventFicheActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventFicheActivity.class)
				.putExtra("event_type", type).putExtra("eid", id).putExtra("couverture", couverture));
	}

	/** Opens the detail as a list tap does, and waits for the server's answer. */
	private static Activity open(String type, int id, String couverture) throws Exception {
		final Activity fiche = fiche(type, id, couverture).setup().get();
		// The tests treat a visible content view as the sign that the answer has been displayed.
		waitFor(() -> fiche.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		return fiche;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text of the view and its children, one a line. */
	private static String texts(View v) {
		// Depth-first walk: a view's own text comes before its children's texts, each followed by
		// a newline.
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private static Intent click(Activity a, View v) {
		v.performClick();
		// The shadow records started activities, so a null result means the tap started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent share(Activity a, int item) {
		// Same as click, but for a menu item; used for the share entries.
		shadowOf(a).clickMenuItem(item);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void eventOpensWithItsFieldsMapAndEmailSharing() throws Exception {
		Activity fiche = open("event", 2, IMG + "jazz.png");
		assertEquals("Concert jazz « Nuit bleue »", text(fiche, R.id.titre));
		assertEquals("Le Cabanon bleu", text(fiche, R.id.organisateur));
		assertEquals("Région : Pays ajaccien", text(fiche, R.id.organisateur_region));
		// The date part is only matched as two two-digit numbers, so the check does not depend on
		// the date the data holds; the time is exact.
		assertTrue(text(fiche, R.id.date_debut).matches("\\d\\d/\\d\\d 21:00"));
		assertTrue(text(fiche, R.id.date_fin).matches("\\d\\d/\\d\\d 23:30"));
		assertEquals(View.GONE, fiche.findViewById(R.id.progressBar).getVisibility());

		Intent org = click(fiche, fiche.findViewById(R.id.bloc_organisateur));
		assertEquals(OrganisateurFicheActivity.class.getName(), org.getComponent().getClassName());
		// The organiser block passes organiser id 1 under "id_organisateur".
		assertEquals(1, org.getIntExtra("id_organisateur", 0));

		Intent map = click(fiche, fiche.findViewById(R.id.btn_map));
		// The map intent is replayed into a real MyMapActivity to read what its marker shows.
		ActivityController<MyMapActivity> carte = Robolectric.buildActivity(MyMapActivity.class, map).setup();
		String marker = texts(carte.get().findViewById(R.id.map));
		// The marker shows the coordinates with five decimals and a comma as decimal separator,
		// along with the event's title.
		assertTrue(marker, marker.contains("41,91920 ; 8,73860") && marker.contains("Concert jazz « Nuit bleue »"));
		// Après une rotation, la carte garde un seul marqueur
		assertEquals(marker, texts(carte.recreate().get().findViewById(R.id.map)));

		Intent mail = share(fiche, R.id.share_email);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Concert jazz « Nuit bleue »", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the title, a capitalised weekday, a day number and an abbreviated
		// capitalised month, then a fixed closing sentence.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("Concert jazz « Nuit bleue », [A-Z][a-zé]+ \\d{1,2} [A-Z][a-zéû]+\\. Découvert sur Corsica Move !"));
	}

	@Test
	public void onlyPromotionsShowTheirPhotosWhichOpenTheGallery() throws Exception {
		// The same id opened as an event hides the photo block, so only the promo type shows
		// photos.
		assertEquals(View.GONE, open("event", 17, "").findViewById(R.id.bloc_images).getVisibility());

		Activity fiche = open("promo", 17, "");
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.bloc_images).getVisibility());
		ViewGroup strip = (ViewGroup) fiche.findViewById(R.id.gallery);
		// Two photos give two thumbnails. Tapping the second must open the gallery on index 1,
		// with every high-size URL in order.
		assertEquals(2, strip.getChildCount());
		Intent gallery = click(fiche, strip.getChildAt(1));
		assertEquals(Arrays.asList(IMG + "lisula_vitrine_high.png", IMG + "lisula_rayon_high.png"), gallery.getStringArrayListExtra("listImages"));
		ViewPager pager = (ViewPager) Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get().findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aCoverBecomesTheFadingHeaderThatOpensTheGallery() throws Exception {
		Activity plain = open("event", 2, "");
		// Without a cover, the screen's first child holds the progress bar and the theme has no
		// action bar overlay.
		assertTrue(((ViewGroup) plain.findViewById(android.R.id.content)).getChildAt(0).findViewById(R.id.progressBar) != null);
		assertFalse(plain.getTheme().obtainStyledAttributes(new int[] {R.attr.windowActionBarOverlay}).getBoolean(0, false));

		Activity fiche = open("event", 2, IMG + "jazz.png");
		assertTrue(fiche.getTheme().obtainStyledAttributes(new int[] {R.attr.windowActionBarOverlay}).getBoolean(0, false));
		// With a cover, the first child of the scrolling column is the header image.
		ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) fiche.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ImageView header = (ImageView) column.getChildAt(0);
		// The header height is 30 percent of the screen height in integer pixels: on an 800-pixel
		// screen, 800 * 30 / 100 = 240.
		assertEquals(fiche.getResources().getDisplayMetrics().heightPixels * 30 / 100, header.getLayoutParams().height);
		Intent gallery = click(fiche, header);
		// Tapping the header opens the gallery with the cover URL as its only image.
		assertEquals(Arrays.asList(IMG + "jazz.png"), gallery.getStringArrayListExtra("listImages"));
	}

	@Test
	public void leftBeforeTheAnswerOrRecreatedUnderTheLoginScreenTheFicheStillLoads() throws Exception {
		// The activity is only created and started, not resumed, so the result below arrives
		// before the first onResume.
		ActivityController<EventFicheActivity> controller = fiche("event", 2, "").create().start();
		// Résultat de l'écran de connexion Facebook reçu avant onResume
		controller.get().onActivityResult(64206, Activity.RESULT_OK, null);
		// Quittée avant la réponse, puis revenue
		controller.stop().restart().start().resume();
		final Activity fiche = controller.get();
		// After the stop, restart and resume, the screen must still fill in its content.
		waitFor(() -> fiche.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("Concert jazz « Nuit bleue »", text(fiche, R.id.titre));
	}

	@Test
	public void anAnswerWithoutAnEndDateOrWithAnotherDatePatternIsADataError() throws Exception {
		// A one-slot array lets the lambda record the last request added to the queue, which is
		// the detail's request.
		final Request<?>[] sent = new Request<?>[1];
		((CustomApplication) RuntimeEnvironment.getApplication()).getVolleyRequestQueue().addRequestEventListener((request, event) -> sent[0] = request);
		// Aucun évènement 0 : la réponse du serveur, sans titre, est ignorée
		Activity fiche = fiche("event", 0, "").setup().get();
		// deliverResponse is protected, so reflection is used to feed hand-made answers to that
		// same request.
		Method deliver = Request.class.getDeclaredMethod("deliverResponse", Object.class);
		deliver.setAccessible(true);
		// This answer has no date_fin.
		deliver.invoke(sent[0], new JSONObject("{\"titre\": \"Fête\", \"date_debut\": \"2015-12-19 21:00:00\"}"));
		// This answer's dates use a pattern other than yyyy-MM-dd HH:mm:ss.
		deliver.invoke(sent[0], new JSONObject("{\"titre\": \"Fête\", \"date_debut\": \"19/12/2015 21:00\", \"date_fin\": \"19/12/2015 23:00\"}"));
		assertEquals(View.GONE, fiche.findViewById(R.id.content).getVisibility());
		// Neither answer is displayed, and the message share entry starts no activity.
		assertNull(share(fiche, R.id.share_message));
	}

	@Test
	public void withoutAnAppForItSharingStartsNothingAndTwitterGoesOnlyToItsApp() throws Exception {
		Activity fiche = open("event", 2, "");
		// The share entry for tweets starts nothing even before activity checking is turned on.
		assertNull(share(fiche, R.id.share_twitter));
		// From here on, the shadow application checks that a started intent resolves to an
		// installed activity, so message and email sharing must also start nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(share(fiche, R.id.share_message));
		assertNull(share(fiche, R.id.share_email));

		// Registers a component that accepts text/plain ACTION_SEND, after which the share entry
		// must target exactly that component.
		ComponentName tweet = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
		ShadowPackageManager pm = shadowOf(fiche.getPackageManager());
		pm.addActivityIfNotPresent(tweet);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(tweet, filter);
		Intent intent = share(fiche, R.id.share_twitter);
		assertEquals(tweet, intent.getComponent());
		// The shared text begins with the title followed by a comma and a space.
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Concert jazz « Nuit bleue », "));
	}
}
