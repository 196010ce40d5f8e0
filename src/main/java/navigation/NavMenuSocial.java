package navigation;

/**
 * The social links row (Facebook, Twitter, contact).
 */
public class NavMenuSocial implements NavDrawerItem
{
	/**
	 * Any type other than 0 and 1 is drawn by NavDrawerAdapter.getSocialView. It must stay below
	 * the adapter's view type count of 3.
	 */
	public static final int SOCIAL_TYPE = 2;

	private int id;
	private String label;

	/**
	 * Constructor
	 *
	 * @param id The current id.
	 * @param label The current label.
	 */
	public NavMenuSocial(int id, String label)
	{
		this.id = id;
		this.label = label;
	}

	public int getType()
	{
		return SOCIAL_TYPE;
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
