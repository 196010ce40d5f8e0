package metiers;

import java.io.Serializable;

/**
 * Une photo en trois tailles (URL). Serializable pour voyager avec son Organisateur.
 */
public class Photo implements Serializable {

	private String miniature;
	private String medium;
	private String high;

	public void setMiniature(String miniature) {
		this.miniature = miniature;
	}

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}
}
