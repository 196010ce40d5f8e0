/*
 * Holds one organiser with contact details, location and three lists (photos, offers, reviews),
 * and implements Parcelable so the whole object can be put into an Intent. writeToParcel writes
 * the fields in one fixed order, and the private Parcel constructor, reached through CREATOR,
 * reads them back in exactly that order. The Parcel carries no field names, so adding, removing or
 * reordering a field must be done the same way in both places. The lists are written with
 * writeList, which stores each element as a generic value; Photo, Offre and Avis can be stored
 * this way because they implement Serializable.
 */
package metiers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Un organisateur (établissement). Parcelable pour passer l'objet entier, listes comprises, à
 * OrganisateurAvisActivity et au dialog d'ajout d'avis.
 */
public class Organisateur implements Parcelable {

	private int id;
	private String name;
	private String logo;
	private String couverture;
	private String themes;
	private float note;
	private String description;
	private String email;
	private String tel;
	private String webSite;
	private String region;
	private String cp;
	private String ville;
	private String adresse;
	private double latitude;
	private double longitude;
	private ArrayList<Photo> listPhotos;
	private ArrayList<Offre> listOffres;
	private ArrayList<Avis> listAvis;

	/**
	 * Builds an empty instance that the setters then fill. The list fields stay null until they
	 * are set.
	 */
	public Organisateur() {
	}

	/**
	 * Relit les champs dans l'ordre où writeToParcel les a écrits.
	 */
	@SuppressWarnings("unchecked")
	private Organisateur(Parcel in) {
		id = in.readInt();
		name = in.readString();
		logo = in.readString();
		couverture = in.readString();
		themes = in.readString();
		note = in.readFloat();
		description = in.readString();
		email = in.readString();
		tel = in.readString();
		webSite = in.readString();
		region = in.readString();
		cp = in.readString();
		ville = in.readString();
		adresse = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		// The class loaders let the Parcel resolve each list's element class when it reads the
		// values back.
		listPhotos = in.readArrayList(Photo.class.getClassLoader());
		listOffres = in.readArrayList(Offre.class.getClassLoader());
		listAvis = in.readArrayList(Avis.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(logo);
		dest.writeString(couverture);
		dest.writeString(themes);
		// note is a float placed between themes and description. It must stay at the same position
		// as the readFloat in the constructor.
		dest.writeFloat(note);
		dest.writeString(description);
		dest.writeString(email);
		dest.writeString(tel);
		dest.writeString(webSite);
		dest.writeString(region);
		dest.writeString(cp);
		dest.writeString(ville);
		dest.writeString(adresse);
		// Latitude is written before longitude, which is the order the constructor reads them
		// back.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeList(listPhotos);
		dest.writeList(listOffres);
		dest.writeList(listAvis);
	}

	@Override
	public int describeContents() {
		// 0 means none of the written fields holds special contents such as a file descriptor.
		return 0;
	}

	/**
	 * The framework rebuilds Organisateur objects through this field. It must be public, static
	 * and named CREATOR.
	 */
	public static final Parcelable.Creator<Organisateur> CREATOR = new Parcelable.Creator<Organisateur>() {
		@Override
		public Organisateur createFromParcel(Parcel in) {
			return new Organisateur(in);
		}

		@Override
		public Organisateur[] newArray(int size) {
			// The array is filled with nulls; the framework uses it when it reads arrays of this
			// Parcelable.
			return new Organisateur[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCouverture() {
		return couverture;
	}

	public void setCouverture(String couverture) {
		this.couverture = couverture;
	}

	public String getThemes() {
		return themes;
	}

	public void setThemes(String themes) {
		this.themes = themes;
	}

	public float getNote() {
		return note;
	}

	public void setNote(float note) {
		this.note = note;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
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

	public ArrayList<Photo> getListPhotos() {
		return listPhotos;
	}

	public void setListPhotos(ArrayList<Photo> listPhotos) {
		this.listPhotos = listPhotos;
	}

	public ArrayList<Offre> getListOffres() {
		return listOffres;
	}

	public void setListOffres(ArrayList<Offre> listOffres) {
		this.listOffres = listOffres;
	}

	public ArrayList<Avis> getListAvis() {
		return listAvis;
	}

	public void setListAvis(ArrayList<Avis> listAvis) {
		this.listAvis = listAvis;
	}
}
