package metiers;

import java.util.ArrayList;

/**
 * Une promotion : un évènement avec en plus ses photos.
 */
public class Promotion extends Event {

	/**
	 * Type envoyé au serveur (eventType) ; il doit rester égal au type des thèmes "promo".
	 */
	private static final String TYPE = "promo";

	private ArrayList<Photo> listPhotos;

	public static String getType() {
		return TYPE;
	}

	public ArrayList<Photo> getListPhotos() {
		return listPhotos;
	}

	public void setListPhotos(ArrayList<Photo> listPhotos) {
		this.listPhotos = listPhotos;
	}
}
