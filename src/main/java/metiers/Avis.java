/*
 * Serializable holder for one review shown by AvisAdapter. Pseudo and date are displayed as stored
 * text, note feeds a RatingBar, and a null or empty message hides the message line.
 */
package metiers;

import java.io.Serializable;

/**
 * Un avis laissé sur un organisateur. La note va de 1 à 5.
 */
public class Avis implements Serializable {

	private String pseudo;
	private String date;
	private String message;
	private float note;

	public String getPseudo() {
		return pseudo;
	}

	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public float getNote() {
		return note;
	}

	public void setNote(float note) {
		this.note = note;
	}
}
