package com.peltero.datamodel;

import com.peltero.apps.AllergyKeeper;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.Iterator;

	/**
	 * An allergy list.
	 *  
	 */
public class AllergyList extends SetInstanceList {
	
	// Store the system code and look up the def at runtime. 
	private static String notEntered =   
	  Configuration.AppAllergyKeeperCodeSetNotEntered.getValue();
	/**
	 * Filled on the first allergy that needs it and shared by every AllergyList instance.
	 */
	private static SetDefinition notEnteredDef = null;
	/**
	 * @param trans query transaction can be null
	 * @param session user session 
	 * @param asm context
	 * @param applied
	 * @param ss (not used)
	 */
	public void applyBizLogic(
	  Transaction trans, Session session, 
	  PKLists asm, PKLists applied, SemanticStack ss) 
	  throws PelteRoException {
		// Both definition lists are fetched first, because the NOT ENTERED lookup in the loop
		// needs allergyDefinitionList.
		AllergyDefinitionList allergyDefinitionList =
			(AllergyDefinitionList)getList(
				allergyDefinitionListClass == null
				? allergyDefinitionListClass = loadClass("com.peltero.datamodel.AllergyDefinitionList")
				: allergyDefinitionListClass,
				session, asm, applied);
		AllergyFieldDefinitionList allergyFDList =
			(AllergyFieldDefinitionList)getList(
				allergyFieldDefinitionListClass == null
				? allergyFieldDefinitionListClass = loadClass("com.peltero.datamodel.AllergyFieldDefinitionList")
				: allergyFieldDefinitionListClass,
				session, asm, applied);

   // postprocessing to handle missed combination of data
  BERepository.getInstance().postprocessBackendAllergies(session, this);

		// Set NOT ENTERED on allergies without a valid setDefId.
		// The NOT ENTERED definition is looked up once and shared
		// across threads.
		for (Iterator iter = iterator(); iter.hasNext();) {
			Allergy allergy = (Allergy)iter.next();
			if (!allergy.isSetDefIdValid()) {
				// Locks on the configured code string, so the null check and the lookup happen as
				// one step across threads.
				synchronized(notEntered) {
					if (notEnteredDef == null) {
						// If the lookup finds nothing, notEnteredDef stays null and the exception
						// ends the loop. Allergies already visited keep their new definition, and
						// the next call retries the lookup.
						if ((notEnteredDef = 
						  allergyDefinitionList.getByMeaning(notEntered)) == null) {
             throw new PelteRoException(
               "Code set value with NOTENTERED meaning not found. "
               + "Try setting " 
               + Configuration.AppAllergyKeeperCodeSetNotEntered.getShortName());
						}
					}
				}
				// The type also receives the label, so backend handlers see the NOT ENTERED
				// description.
				allergy.setSetDefId(notEnteredDef.getId());
				allergy.setType(notEnteredDef.getLabel());
			}
		}
		// Set the reviewed status on objects.
		PKFlaggedUtils.recalculateViewedStatus(this);

		/*
		 * Call superclass to implement
		 * generic/high-level BL.
		 */
		super.filterAndGenerate(
			session, asm, applied, 
			allergyFDList, allergyDefinitionList, 
			AllergyKeeper.MODULE_ID, null);
	}

	/**
	 * Elements of this list are Allergy objects, loaded by name once and cached.
	 */
	public AllergyList() {
		super(
			allergyClass == null
			? allergyClass = loadClass("com.peltero.datamodel.Allergy")
			: allergyClass
		);
	}
	static Class allergyClass;
	static Class allergyDefinitionListClass;
	static Class allergyFieldDefinitionListClass;

	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

} // end class AllergyList
