/*
 * Allergy module kept in a static instance and built on SastApplicationBase. The base receives the
 * module definition file name, MODULE_ID, an allergy field definition list, a null argument and
 * AK_BASE (2010) as its preference ID base. initialize runs the base setup before the two allergy
 * configuration checks. listsToUpdate extends MPI's lists with the three allergy lists.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyFieldDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.PKLists;
import com.peltero.utils.Configuration;

/** Top-level integration class for AllergyKeeper
 */
public class AllergyKeeper extends SastApplicationBase {

	public static final String MODULE_DEF = "AllergyKeeperModuleDef.xml";
	public static final long MODULE_ID = 1886085484L;
	
	private static AllergyKeeper instance = new AllergyKeeper();
	public AllergyKeeper() {
		super(MODULE_DEF, MODULE_ID, new AllergyFieldDefinitionList(), null, AK_BASE);
	}
	public static AllergyKeeper getInstance() { return instance; }
	/**
	 * @see com.peltero.apps.Application#initialize()
	 */
	public void initialize() throws PelteRoException {
		// Base setup runs first, so its work is already done even if a configuration check below
		// throws.
		super.initialize();
		Configuration.AppAllergyKeeper.checkRequiredSettings();
		Configuration.BackendServletAllergy.checkRequiredSettings();
	}
	/**
	 * @see com.peltero.apps.Application#listsToUpdate()
	 */
	public PKLists listsToUpdate() {
		// Builds on MPI's lists, so a sync for this module fetches everything MPI needs plus the
		// three allergy lists appended after them.
		PKLists toUpdate = MPI.getInstance().listsToUpdate();
		toUpdate.insertList(new AllergyList());
		toUpdate.insertList(new AllergyDefinitionList());
		toUpdate.insertList(new AllergyFieldDefinitionList());
	    return toUpdate;
	}
}
