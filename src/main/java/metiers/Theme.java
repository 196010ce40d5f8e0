package metiers;

/**
 * Un thème, stocké en base par DAOTheme. Le type vaut "event" ou "promo", l'icône est une URL et
 * la couleur une chaîne "#RRGGBB".
 */
public class Theme {

	private int id;
	private String name;
	private String type;
	private String icon;
	private String color;

	public Theme() {
	}

	public Theme(int id, String name, String type, String icon, String color) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.icon = icon;
		this.color = color;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
