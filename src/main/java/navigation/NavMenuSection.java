package navigation;

/**
 * The section header.
 */
public class NavMenuSection implements NavDrawerItem
{
	/**
	 * Section headers are drawn by NavDrawerAdapter.getSectionView for type 0.
	 */
	public static final int SECTION_TYPE = 0;

	private int id;
	private String label;

	/**
	 * Constructor
	 *
	 * @param id The current id.
	 * @param label The current label.
	 */
	public NavMenuSection(int id, String label)
	{
		this.id = id;
		this.label = label;
	}

	public int getType()
	{
		return SECTION_TYPE;
	}

	public int getId()
	{
		return this.id;
	}

	public String getLabel()
	{
		return this.label;
	}
}
