package metiers;

import java.io.Serializable;

/**
 * Une offre d'un organisateur : un titre et l'URL de son icône.
 */
public class Offre implements Serializable {

	private String title;
	private String icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
