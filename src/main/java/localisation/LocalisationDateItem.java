package localisation;

/**
 * Un choix de période de R.array.search_date_items. L'id (de 1 à 5) choisit le cas de
 * LocalisationDateFragment.createDates.
 */
public class LocalisationDateItem {

	private int id;
	private String label;

	public LocalisationDateItem(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
