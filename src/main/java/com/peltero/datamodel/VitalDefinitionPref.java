package com.peltero.datamodel;

/**
 * Holds per-vital preferences: days of data, sort order, print and publish
 * flags.
 */
public class VitalDefinitionPref extends PKAdminObject {
	/**
	 * Plain values with no range checks; zero or negative days and sort orders are stored as
	 * given.
	 */
	private int daysData;
	private int sortOrder;
	private boolean print;
	private boolean publish;
	
	
	/**
	 * @return Returns the daysData.
	 */
	public int getDaysData() {
		return daysData;
	}

	/**
	 * @param daysData
	 *            The daysData to set.
	 */
	public void setDaysData(int daysData) {
		this.daysData = daysData;
	}

	/**
	 * @return Returns the sortOrder.
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * @param sortOrder
	 *            The sortOrder to set.
	 */
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @return Returns the printPref.
	 */
	public boolean getPrintPref() {
		// The print preference is kept in the field named print, exposed as getPrintPref and
		// setPrintPref.
		return print;
	}

	/**
	 * @param printPref The printPref to set.
	 */
	public void setPrintPref(boolean printPref) {
		this.print = printPref;
	}

	/**
	 * @return Returns the publish.
	 */
	public boolean getPublish() {
		return publish;
	}

	/**
	 * @param publish The publish to set.
	 */
	public void setPublish(boolean publish) {
		this.publish = publish;
	}
}
