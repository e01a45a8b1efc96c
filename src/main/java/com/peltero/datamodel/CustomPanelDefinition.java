/*
 * Holds one custom panel of an institution: the institution and panel definition ids, a PK name,
 * the definition's full and abbreviated names, and a list of custom component definitions. Both
 * ids reject zero or below in their setters and throw from their getters while still unset at 0.
 * The component list starts empty and its setter refuses null, so getCustomComponentDefinitions
 * and setCustomComponentDefinition can use it without a null check. Entries are added through the
 * list's own add, which goes to addReplaceExisting. Two comparators sort panels, one by full and
 * one by abbreviated definition name.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A custom panel of an institution, naming the site's panel definition. It holds its custom
 * component definitions, which are linked to it through their sync parent id.
 */
public class CustomPanelDefinition extends PKSyncObject {

	private long institutionId;
	private long panelDefinitionId;
	private String pkName;
	private String panelDefinitionName;
	private String panelDefinitionAbbrevName;
	/**
	 * Created with the object, so a new panel returns an empty list rather than null.
	 */
	private CustomComponentDefinitionList customComponentDefinitionList = new CustomComponentDefinitionList();

	/**
	 * Orders by the user defined panel name, ignoring case.
	 */
	public static final Comparator COMPARATOR_NAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Compares panelDefinitionName; pkName plays no part in this ordering.
			return PKUtils.safeCompareIgnoreCase(((CustomPanelDefinition)o1).getPanelDefinitionName(),
			                                     ((CustomPanelDefinition)o2).getPanelDefinitionName());
		}
	};

	/**
	 * Same as COMPARATOR_NAME but keyed on panelDefinitionAbbrevName, still ignoring case.
	 */
	public static final Comparator COMPARATOR_ABBREV = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((CustomPanelDefinition)o1).getPanelDefinitionAbbrevName(),
			                                     ((CustomPanelDefinition)o2).getPanelDefinitionAbbrevName());
		}
	};

	/**
	 * Zero or negative ids throw, so an unset id cannot be read.
	 */
	public long getInstitutionId() throws PelteRoInvalidIdException {
		if (institutionId > 0) {
			return institutionId;
		}
		throw new PelteRoInvalidIdException(institutionId + " CustomPanelDefinition.getInstitutionId: InstitutionId must be >0");
	}

	/**
	 * The check runs before the assignment, so a rejected id such as 0 or -5 throws and leaves the
	 * old value.
	 */
	public void setInstitutionId(long newInstitutionId) throws PelteRoInvalidIdException {
		if (newInstitutionId > 0) {
			institutionId = newInstitutionId;
		} else {
			throw new PelteRoInvalidIdException(newInstitutionId + " CustomPanelDefinition.setInstitutionId: InstitutionId must be >0");
		}
	}

	public long getPanelDefinitionId() throws PelteRoInvalidIdException {
		if (panelDefinitionId > 0) {
			return panelDefinitionId;
		}
		throw new PelteRoInvalidIdException(panelDefinitionId + " CustomPanelDefinition.getPanelDefinitionId: PanelDefinitionId must be >0");
	}

	/**
	 * Same rule as the institution id: zero or below throws and nothing is stored.
	 */
	public void setPanelDefinitionId(long newPanelDefinitionId) throws PelteRoInvalidIdException {
		if (newPanelDefinitionId > 0) {
			panelDefinitionId = newPanelDefinitionId;
		} else {
			throw new PelteRoInvalidIdException(newPanelDefinitionId + " CustomPanelDefinition.setPanelDefinitionId: PanelDefinitionId must be >0");
		}
	}

	public String getPKName() {
		return pkName;
	}

	public void setPKName(String pkName) {
		this.pkName = pkName;
	}

	public String getPanelDefinitionName() {
		return panelDefinitionName;
	}

	public void setPanelDefinitionName(String panelDefinitionName) {
		this.panelDefinitionName = panelDefinitionName;
	}

	public String getPanelDefinitionAbbrevName() {
		return panelDefinitionAbbrevName;
	}

	public void setPanelDefinitionAbbrevName(String panelDefinitionAbbrevName) {
		this.panelDefinitionAbbrevName = panelDefinitionAbbrevName;
	}

	public CustomComponentDefinitionList getCustomComponentDefinitionList() {
		return customComponentDefinitionList;
	}

	/**
	 * Stores the given list object itself rather than merging into the old one, so the previous
	 * entries are no longer reachable from this panel and later changes made through the caller's
	 * reference show up here.
	 */
	public void setCustomComponentDefinitionList(CustomComponentDefinitionList list) throws PelteRoIllegalArgumentException {
		if (list != null) {
			customComponentDefinitionList = list;
		} else throw new PelteRoIllegalArgumentException("CustomPanelDefinition.setCustomComponentDefinitionList: list can't be null");
	}

	public ArrayList getCustomComponentDefinitions() {
		return customComponentDefinitionList.toArrayList();
	}

	/**
	 * Adds a component definition; the list replaces one already held with the same id.
	 */
	public void setCustomComponentDefinition(CustomComponentDefinition compdef) throws PelteRoException {
		if (compdef != null) {
			// Despite the set name this adds: two definitions with ids 4 and 7 both stay in the
			// list, while a second one with id 4 takes the place of the first.
			customComponentDefinitionList.add(compdef);
		} else throw new PelteRoIllegalArgumentException("CustomPanelDefinition.setCustomComponentDefinition: definition can't be null");
	}

}
