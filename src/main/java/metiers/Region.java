/*
 * Id-and-name pair for one region. The no-argument constructor leaves id at 0 and name null until
 * the setters fill them.
 */
package metiers;

/**
 * Une région, stockée en base par DAORegion.
 */
public class Region {

	private int id;
	private String name;

	public Region() {
	}

	public Region(int id, String name) {
		this.id = id;
		this.name = name;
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
}
