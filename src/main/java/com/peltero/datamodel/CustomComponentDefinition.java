/*
 * Holds one component entry of a custom panel: the institution and component definition ids, a PK
 * name and order, and the definition's full and abbreviated names. Both ids are guarded on both
 * sides: their setters reject values of zero or below, and their getters throw while the id is
 * still at its default of 0, so a new object exposes neither id until it is set. The names and the
 * order are plain fields with no checks. COMPARATOR_NAME lets lists of these entries be sorted by
 * definition name.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * A component chosen for a custom panel of an institution, naming the site's component
 * definition and its place in the panel. Its sync parent is the custom panel definition.
 */
public class CustomComponentDefinition extends PKSyncObject {

	private long institutionId;
	private long componentDefinitionId;
	private String pkName;
	/**
	 * Plain int with no range check; zero, negative or duplicate orders within a panel are all
	 * accepted here.
	 */
	private int pkOrder;
	private String componentDefinitionName;
	private String componentDefinitionAbbrevName;

	/**
	 * Orders by the user defined component name, ignoring case.
	 */
	public static final Comparator COMPARATOR_NAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Compares componentDefinitionName, so pkName and pkOrder play no part in this
			// ordering.
			return PKUtils.safeCompareIgnoreCase(((CustomComponentDefinition)o1).getComponentDefinitionName(),
			                                     ((CustomComponentDefinition)o2).getComponentDefinitionName());
		}
	};

	/**
	 * Zero or negative ids throw, so an unset id cannot be read.
	 */
	public long getInstitutionId() throws PelteRoInvalidIdException {
		if (institutionId > 0) {
			return institutionId;
		}
		throw new PelteRoInvalidIdException(institutionId + " CustomComponentDefinition.getInstitutionId: InstitutionId must be >0");
	}

	/**
	 * The check runs before the assignment, so a rejected value such as 0 throws and leaves the
	 * previous id in place.
	 */
	public void setInstitutionId(long newInstitutionId) throws PelteRoInvalidIdException {
		if (newInstitutionId > 0) {
			institutionId = newInstitutionId;
		} else {
			throw new PelteRoInvalidIdException(newInstitutionId + " CustomComponentDefinition.setInstitutionId: InstitutionId must be >0");
		}
	}

	/**
	 * An id that was never set is still 0 and throws here rather than being returned as 0.
	 */
	public long getComponentDefinitionId() throws PelteRoInvalidIdException {
		if (componentDefinitionId > 0) {
			return componentDefinitionId;
		}
		throw new PelteRoInvalidIdException(componentDefinitionId + " CustomComponentDefinition.getComponentDefinitionId: ComponentDefinitionId must be >0");
	}

	/**
	 * As with the institution id, a value of zero or below throws and keeps the old id.
	 */
	public void setComponentDefinitionId(long newComponentDefinitionId) throws PelteRoInvalidIdException {
		if (newComponentDefinitionId > 0) {
			componentDefinitionId = newComponentDefinitionId;
		} else {
			throw new PelteRoInvalidIdException(newComponentDefinitionId + " CustomComponentDefinition.setComponentDefinitionId: ComponentDefinitionId must be >0");
		}
	}

	public String getPKName() {
		return pkName;
	}

	public void setPKName(String pkName) {
		this.pkName = pkName;
	}

	public int getPKOrder() {
		return pkOrder;
	}

	public void setPKOrder(int pkOrder) {
		this.pkOrder = pkOrder;
	}

	public String getComponentDefinitionName() {
		return componentDefinitionName;
	}

	public void setComponentDefinitionName(String componentDefinitionName) {
		this.componentDefinitionName = componentDefinitionName;
	}

	public String getComponentDefinitionAbbrevName() {
		return componentDefinitionAbbrevName;
	}

	public void setComponentDefinitionAbbrevName(String componentDefinitionAbbrevName) {
		this.componentDefinitionAbbrevName = componentDefinitionAbbrevName;
	}

}
