package commons;

/**
 * Un choix du spinner de type d'objet (évènements, promotions, établissements).
 */
public class SpinnerObjectTypeItem {

	private String title;

	public SpinnerObjectTypeItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
