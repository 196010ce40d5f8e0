/*
 * Data holder for one event as received from the server: texts, image URLs, start and end dates
 * kept as unparsed strings, organiser name, address, an in-progress flag and coordinates. TYPE is
 * the value sent as eventType. Promotion extends this class and declares its own static TYPE and
 * getType. Static methods are bound at compile time, so Event.getType() returns "event" even when
 * the object at hand is a Promotion.
 */
package metiers;

/**
 * Un évènement tel que le renvoie le serveur. Les dates sont au format "yyyy-MM-dd HH:mm:ss".
 */
public class Event {

	/**
	 * Type envoyé au serveur (eventType) ; il doit rester égal au type des thèmes "event".
	 */
	private static final String TYPE = "event";

	private int id;
	private String titre;
	private String description;
	private String miniature;
	private String couverture;
	/**
	 * Expected as "yyyy-MM-dd HH:mm:ss", for example "2015-12-19 22:00:00". The setter stores the
	 * string without checking it.
	 */
	private String dateDebut;
	private String dateFin;
	private String organisateurName;
	private String adresse;
	/**
	 * EventListAdapterTest shows this flag decides whether the row's in-progress mark is visible.
	 */
	private boolean inProgress;
	private double latitude;
	private double longitude;

	public static String getType() {
		return TYPE;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMiniature() {
		return miniature;
	}

	public void setMiniature(String miniature) {
		this.miniature = miniature;
	}

	public String getCouverture() {
		return couverture;
	}

	public void setCouverture(String couverture) {
		this.couverture = couverture;
	}

	public String getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	public String getDateFin() {
		return dateFin;
	}

	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}

	public String getOrganisateurName() {
		return organisateurName;
	}

	public void setOrganisateurName(String organisateurName) {
		this.organisateurName = organisateurName;
	}

	public String getAdresse() {
		return adresse;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
