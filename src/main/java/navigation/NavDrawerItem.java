package navigation;

/**
 * Row types: 0 is a section, 1 is a menu entry, anything else is social. All types must stay below
 * 3.
 */
public interface NavDrawerItem
{
	
	/**
	 * Return the type for this item.
	 */
	public int getType();
	
	/**
	 * Return the id of this item.
	 */
    public int getId();
    
    /**
     * Return the label of this item.
     */
    public String getLabel();
}
