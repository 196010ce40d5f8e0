package navigation;

/**
 * The menu item.
 */
public class NavMenuItem implements NavDrawerItem
{
	/**
	 * Must stay distinct from the section type 0 and below the adapter's view type count of 3.
	 */
	public static final int ITEM_TYPE = 1;

    private int id;
    private String label;

    /**
     * Defaults to false, so items built with the two-argument constructor show no icon.
     */
    private boolean isIcon = false;
    /**
     * Holds a URI when dynamicIcon is true, otherwise a drawable resource id written as a decimal
     * string.
     */
    private String icon;
    private boolean dynamicIcon;
    
    /**
     * Constructor
     * 
     * @param id The current id.
     * @param label The current label.
     */
    public NavMenuItem(int id, String label)
    {
    	this.id = id;
        this.label = label;
    }

    /**
     * Constructor
     */
    public NavMenuItem(int id, String label, boolean isIcon, String icon, boolean dynamicIcon)
    {
        this.id = id;
        this.label = label;
        this.isIcon = isIcon;
        this.icon = icon;
        this.dynamicIcon = dynamicIcon;
    }

    /**
     * Constructor
     */
    public NavMenuItem(int id, String label, boolean isIcon, String icon, boolean isCounterVisible, String counterValue)
    {
        // The counter arguments are not stored and dynamicIcon stays false, so the icon must be a
        // resource id.
        this.id = id;
        this.label = label;
        this.isIcon = isIcon;
        this.icon = icon;
    }
    
    
    /*================================================
     * 					Methods
     *================================================*/
     
    /**
     * Return the current type of the <code>MenuItem</code> -> NavMenuItem.ITEM_TYPE.
     */
	public int getType()
	{
		return ITEM_TYPE;
	}
	
    /**
     * Getter method for getId.
     *
     * @return The current id value.
     */
    public int getId()
    {
        return this.id;
    }

    /**
     * Setter method for setId.
     * @param id The current id.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Getter method for getLabel
     *
     * @return The current label value.
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * Setter method for setLabel.
     * @param label The current label.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }
    
    public boolean isIcon()
    {
    	return isIcon;
    }

    public boolean isDynamicIcon()
    {
        return dynamicIcon;
    }

    /**
     * Changing this also changes how the adapter reads icon: as a URI or as a resource id.
     */
    public void setDynamicIcon(boolean dynamicIcon)
    {
        this.dynamicIcon = dynamicIcon;
    }

    public String getIcon()
    {
    	return icon;
    }
    
    public void setIcon(String icon)
    {
    	this.icon = icon;
    }
    
}
