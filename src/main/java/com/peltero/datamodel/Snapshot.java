package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.web.WebUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 
 * Container class used to contain instance data.
 */
public class Snapshot extends PKAdminObjectStock implements PKAdmin {

	/** The object's name attribute. */
	private String Name;

	/**
	 * The list of component definitions associated with this snapshot.
	 */
	private ComponentDefinitionList CompDefList = new ComponentDefinitionList();

	/**
	 * Returns null rather than an empty array when there are no definitions. IDs are ordered by
	 * the sort-order comparator, not by list order.
	 */
	public long[] getComponentDefinitionIdsArray() throws PelteRoException {
		if (CompDefList.isEmpty()) {
			return null;
		}
		long ids[] = new long[CompDefList.size()];

		int i = 0;
		ArrayList order = CompDefList
				.toSortedArray(PKClinicalEventSetDefinition.COMPARATOR_SORTORDER);
		for (Iterator iter=order.iterator(); iter.hasNext() ; ) {
			ComponentDefinition compDef = (ComponentDefinition) iter.next();
			ids[i] = compDef.getId();
			i++;
		}
		return ids;
	}

	/**
	 * Get the ComponentDefinitionList.
	 * @return the ComponentDefinitionList of this object.
	 * @see #setComponentDefinitionList
	 */
	public ComponentDefinitionList getComponentDefinitionList() {
		// Returns the live list, so changes made through it change this snapshot.
		return CompDefList;
	}
	
	public ArrayList getComponentDefinitions() {
		return CompDefList.toArrayList();
	}	

	public PKTimestamp getCreatedTime() {
		return getSyncCreatedTime();
	}

	/**
	 * Get the name of the snapshot definition.
	 * @return String
	 */
	public String getName() {
		return Name;
	}

	/**
	 * Adds a component definition to this snapshot.
	 *
	 * @param compdef The CompenentDefinition to add to this object.
	 * @exception PelteRoIllegalArgumentException if compdef is null.
	 */
	public void setComponentDefinition(ComponentDefinition compdef)
			throws PelteRoException {

		// A null definition is rejected with an exception; otherwise it is appended.
		if (compdef != null)
			CompDefList.add(compdef);
		else
			throw new PelteRoIllegalArgumentException("PanelDefinition.setComponentDefinition: ComponentDefinition can't be null");
	}

	/**
	 * Set the list of ComponentDefinitions of this snapshot.
	 * @param newCompDefList
	 * @exception PelteRoIllegalArgumentException if newCompDefList is null.
	 */
	public void setComponentDefinitionList(
			ComponentDefinitionList newCompDefList) throws
			PelteRoIllegalArgumentException {

		// Stores the given list itself, so the caller and this snapshot share it afterwards.
		if (newCompDefList != null)
			CompDefList = newCompDefList;
		else
			throw new PelteRoIllegalArgumentException("Snapshot.setComponentDefinitionList: ComponentDefinitionList can't be null");
	}

	/**
	 * Set the name of the snapshot definition.
	 * @param newName String Must be non-null.
	 * @exception PelteRoIllegalArgumentException If newName is null
	 */
	public void setName(String newName) throws
			PelteRoIllegalArgumentException {

		// Null is rejected, but Name is still null until the first successful call.
		if (newName != null)
			Name = newName;
		else
			throw new PelteRoIllegalArgumentException("Snapshot.setName: Name can't be null");
	}

	public String toString() {
		return new StringBuffer().append("Snapshot with:  Name: ").append(
				Name).append(super.toString()).append(
				" ComponentDefinitionList: ").append(CompDefList).toString();
	}

	/**
	 * 
	 * Comparator for ordering Snapshot objects by name.
	 *
	 */
	public static final Comparator COMPARATOR_NAME = new Comparator() {
		/**
		 * Method for comparing two Snapshot objects.
		 * @param first	The first object to be compared
		 * @param second The second object to be compared
		 * @return a negative, zero or positive value based on whether names
		 * are less than, equal to or greater than each other respectively
		 */
		public int compare(Object first, Object second) {
			// Compares names ignoring case, after WebUtils.trimInitialUnderscore is applied to
			// both.
			return PKUtils.safeCompareIgnoreCase(
					WebUtils.trimInitialUnderscore(((Snapshot) first).getName()),
					WebUtils.trimInitialUnderscore(((Snapshot) second)
							.getName()));
		}
	};

}
