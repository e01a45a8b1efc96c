package com.peltero.datamodel;

/**
 * Field Definition
 * 
 */

public class FieldDefinition extends PKSyncObject 
{
	private String label;
	/**
	 * Stored as given; no range is enforced here.
	 */
	private long displayOrder;
	private boolean inSetView;
	private boolean inSumView;
	/**
	 * The four view flags default to false until set.
	 */
	private boolean inSumViewTitle;
	private boolean inSummary;
	private String delimiter ;
	private String format ;
	/**
	 * filterBySetDefinitionId selects field definitions by this value.
	 */
	private long setDefinitionId;

	public FieldDefinition()
	{
	}

	/**
	 * @return Returns the setDefinitionId.
	 */
	public long getSetDefinitionId()
	{
		return setDefinitionId;
	}
	/**
	 * @param setDefinitionId The setDefinitionId to set.
	 */
	public void setSetDefinitionId( final long setDefinitionId )
	{
		this.setDefinitionId = setDefinitionId;
	}
	/**
	 * @param label The label to set.
	 */
	public void setLabel( final String label )
	{
		this.label = label;
	}
	public String getLabel()
	{
		return this.label;
	}
	/**
	 * @param displayOrder The displayOrder to set.
	 */
	public void setDisplayOrder( final long displayOrder )
	{
		this.displayOrder = displayOrder;
	}
	public long getDisplayOrder()
	{
		return this.displayOrder;
	}
	/**
	 * @param inSetView The inSetView to set.
	 */
	public void setInSetView( final boolean inSetView )
	{
		this.inSetView = inSetView;
	}
	public boolean isInSetView()
	{
		return this.inSetView;
	}
	/**
	 * @param inSumView The inSumView to set.
	 */
	public void setInSumView( final boolean inSumView )
	{
		this.inSumView = inSumView;
	}
	public boolean isInSumView()
	{
		return this.inSumView;
	}	
	/**
	 * @param inSumViewTitle The inSumViewTitle to set.
	 */
	public void setInSumViewTitle( final boolean inSumViewTitle )
	{
		this.inSumViewTitle = inSumViewTitle;
	}
	public boolean isInSumViewTitle()
	{
		return this.inSumViewTitle;
	}
	/**
	 * @param inSummary The inSummary to set.
	 */
	public void setInSummary( final boolean inSummary )
	{
		this.inSummary = inSummary;
	}
	public boolean isInSummary()
	{
		return this.inSummary;
	}	
    
	public String getFormat() {
		return format;
	}
	
	public void setFormat(final String format) {
		this.format = format;
	}
	
}
