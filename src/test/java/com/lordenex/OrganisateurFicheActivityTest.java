/*
 * Drives the organiser fiche and its reviews screen against the test server, which is reset before
 * each test. open starts the fiche with an id and a cover, then waits until the content view turns
 * visible after the answer is shown. openAvisDialog taps the rating menu item and waits for the
 * dialog, and shows searches a view tree for a text. The tests cover adding a review and finding
 * it first in the reviews list, contacts, blocks hidden for missing fields, dialog checks, null or
 * empty notes, reloading after leaving mid-request, and parcelling an organiser.
 */
package com.lordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import metiers.Avis;
import metiers.Organisateur;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrganisateurFicheActivityTest extends ServerTestCase {

	@Before
	public void resetServer() throws Exception {
		server("reset");
	}

	/** Opens the fiche as the organisers list does, and waits until it is filled. */
	private static OrganisateurFicheActivity open(int id, String couverture) throws Exception {
		Intent intent = new Intent().putExtra("id_organisateur", id).putExtra("couverture", couverture);
		final OrganisateurFicheActivity fiche = Robolectric.buildActivity(OrganisateurFicheActivity.class, intent).setup().get();
		waitFor(() -> fiche.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		return fiche;
	}

	private static AlertDialog openAvisDialog(OrganisateurFicheActivity fiche) throws Exception {
		shadowOf(fiche).clickMenuItem(R.id.note);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static boolean shows(View view, String text) {
		// Depth-first search: a TextView matches on its exact text, and a ViewGroup is searched
		// child by child. The loop condition stops at views that are not groups, which ends the
		// recursion.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void addedReviewIsInTheReviewsScreen() throws Exception {
		final OrganisateurFicheActivity fiche = open(1, "http://www.app.example/img/couv_cabanon.png");
		assertEquals("Le Cabanon bleu", ((TextView) fiche.findViewById(R.id.nom)).getText().toString());

		AlertDialog dialog = openAvisDialog(fiche);
		assertEquals("Le Cabanon bleu", ((TextView) dialog.findViewById(R.id.nom)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_pseudo)).setText("Toto");
		((EditText) dialog.findViewById(R.id.edit_message)).setText("Très bon concert");
		((RatingBar) dialog.findViewById(R.id.rating_note)).setRating(4);
		// The positive button sends the review and closes the dialog at once. The success text
		// must then appear somewhere under the window's decor view.
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> shows(fiche.getWindow().getDecorView(), fiche.getString(R.string.org_avis_success)));

		// The reviews screen is built from the intent the fiche started. It must list five reviews
		// with the one just added first: the four the server holds after reset plus the new one.
		fiche.findViewById(R.id.bloc_more_avis).performClick();
		Intent avisIntent = shadowOf(fiche).getNextStartedActivity();
		final ListView list = (ListView) Robolectric.buildActivity(OrganisateurAvisActivity.class, avisIntent)
				.setup().get().findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 5);
		Avis avis = (Avis) list.getAdapter().getItem(0);
		assertEquals("Toto", avis.getPseudo());
		assertEquals("Très bon concert", avis.getMessage());
		assertEquals(4f, avis.getNote(), 0f);
	}

	@Test
	public void ficheShowsThreeReviewsAndContacts() throws Exception {
		OrganisateurFicheActivity fiche = open(1, null);
		// The fiche shows three reviews inline, and the more-reviews block stays visible to reach
		// the rest.
		assertEquals(3, ((ViewGroup) fiche.findViewById(R.id.layoutAvis)).getChildCount());
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.bloc_more_avis).getVisibility());
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.bloc_offres).getVisibility());

		// The email button starts ACTION_SEND with the organiser's address first in EXTRA_EMAIL;
		// the phone button starts an intent whose data is a tel: uri.
		fiche.findViewById(R.id.btn_email).performClick();
		Intent mail = shadowOf(fiche).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@cabanon-bleu.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		fiche.findViewById(R.id.btn_phone).performClick();
		assertEquals("tel:04 95 00 00 01", shadowOf(fiche).getNextStartedActivity().getData().toString());
	}

	@Test
	public void emptyFieldsHideTheirBlocks() throws Exception {
		// The server knows no organiser 99: its answer holds none of the fiche's fields
		OrganisateurFicheActivity fiche = open(99, null);
		// Each block bound to a field must be GONE when the answer lacks that field, and avis_none
		// shows in place of the reviews.
		for (int id : new int[] {R.id.rating, R.id.adresse, R.id.desc, R.id.bloc_contact, R.id.bloc_offres,
				R.id.bloc_images, R.id.layoutAvis, R.id.bloc_more_avis}) {
			assertEquals(View.GONE, fiche.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.avis_none).getVisibility());
	}

	@Test
	public void dialogKeepsARatingOfOneAndRefusesAnEmptyPseudo() throws Exception {
		OrganisateurFicheActivity fiche = open(3, null);
		AlertDialog dialog = openAvisDialog(fiche);
		RatingBar note = (RatingBar) dialog.findViewById(R.id.rating_note);
		// Setting 3 then 0 must leave 1, so the dialog's bar keeps a floor of one.
		note.setRating(3);
		note.setRating(0);
		assertEquals(1f, note.getRating(), 0f);

		((EditText) dialog.findViewById(R.id.edit_pseudo)).setText("   ");
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	/** An organiser without ratings: its note comes as null, its reviews' notes empty or null. */
	@Test
	public void notesSentNullOrEmptyShowNoRating() throws Exception {
		// useNetwork's lambda ignores the request and returns this body, so the fiche and the
		// reviews screen both receive it. Although the organiser's note is null and the reviews'
		// notes are "" and null, both reviews must still appear on the fiche and in the list.
		final byte[] answer = ("{\"id\":9,\"nom\":\"Chez Lea\",\"note\":null,\"avis\":["
				+ "{\"pseudo\":\"Lea\",\"date\":\"01/12/2026\",\"message\":\"Bien\",\"note\":\"\"},"
				+ "{\"pseudo\":\"Paul\",\"date\":\"02/12/2026\",\"message\":\"Top\",\"note\":null}]}").getBytes(StandardCharsets.UTF_8);
		useNetwork(request -> new NetworkResponse(answer));
		OrganisateurFicheActivity fiche = open(9, null);
		assertEquals(View.GONE, fiche.findViewById(R.id.rating).getVisibility());
		assertEquals(2, ((ViewGroup) fiche.findViewById(R.id.layoutAvis)).getChildCount());

		fiche.findViewById(R.id.bloc_more_avis).performClick();
		final ListView list = (ListView) Robolectric.buildActivity(OrganisateurAvisActivity.class,
				shadowOf(fiche).getNextStartedActivity()).setup().get().findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/** Left while loading, then reopened: the fiche and the reviews screen send their cancelled request again. */
	@Test
	public void screensLeftWhileLoadingLoadOnReturn() throws Exception {
		// Answers are held while the fiche is paused, stopped and resumed, so its first request is
		// still outstanding across the stop. Once released, the content must still appear.
		Semaphore answers = holdAnswers();
		final OrganisateurFicheActivity fiche = Robolectric.buildActivity(OrganisateurFicheActivity.class,
				new Intent().putExtra("id_organisateur", 1)).setup().pause().stop().restart().resume().get();
		answers.release();
		waitFor(() -> fiche.findViewById(R.id.content).getVisibility() == View.VISIBLE);

		fiche.findViewById(R.id.bloc_more_avis).performClick();
		Intent avisIntent = shadowOf(fiche).getNextStartedActivity();
		// The same hold is repeated for the reviews screen, which must end with the four reviews
		// the server holds after reset.
		answers = holdAnswers();
		final ListView list = (ListView) Robolectric.buildActivity(OrganisateurAvisActivity.class, avisIntent)
				.setup().pause().stop().restart().resume().get().findViewById(R.id.list);
		answers.release();
		waitFor(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void organisateurParcelKeepsItsReviews() {
		Organisateur org = new Organisateur();
		org.setId(6);
		org.setName("Ferme");
		org.setLatitude(41.9);
		Avis avis = new Avis();
		avis.setPseudo("Claire");
		avis.setNote(5);
		org.setListAvis(new ArrayList<Avis>());
		org.getListAvis().add(avis);

		Parcel parcel = Parcel.obtain();
		org.writeToParcel(parcel, 0);
		// Rewinding to position 0 lets CREATOR read what writeToParcel wrote. The review list must
		// come back intact, and the photo list, never set, comes back null.
		parcel.setDataPosition(0);
		Organisateur back = Organisateur.CREATOR.createFromParcel(parcel);
		assertEquals(6, back.getId());
		assertEquals("Ferme", back.getName());
		assertEquals(41.9, back.getLatitude(), 0);
		assertEquals("Claire", back.getListAvis().get(0).getPseudo());
		assertEquals(5f, back.getListAvis().get(0).getNote(), 0f);
		assertEquals(null, back.getListPhotos());
	}
}
