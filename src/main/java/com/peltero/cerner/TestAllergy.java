/*
 * Logs in and fetches allergy data in two-step pairs: first ids for a one-patient list, then the
 * full allergies for those ids; then ids for all allergy definitions, then their details. Every
 * result is printed, along with the definition found by the meaning "NOTENTERED" and each
 * definition on its own line.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.FieldInstance;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.SetInstance;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

public class TestAllergy extends MobilizerTestCase {
	public TestAllergy(String name) {
		super(name);
	}

	public static void main(String[] args) {
		// The class is loaded by name once and cached in the static field below; a missing class
		// becomes a NoClassDefFoundError.
		MobilizerRunner.run(args, testAllergyClass == null ? (testAllergyClass = loadClass("com.peltero.cerner.TestAllergy")) : testAllergyClass);
	}
	static Class testAllergyClass;

	public void testMedOrders() throws Exception {
		Session session = defaultLogin();
		final Backend beData = BERepository.getInstance().createBackend(session);
		final User user = session.getUser();

		Log.rawDebugln("Retrieving Id List");
		PatientList pList = new PatientList();
		// Only the id is set on this patient, so the backend gets nothing but id 146 with which to
		// find allergies.
		Patient p = new Patient();
		p.setId(146L);
		pList.add(p);

		AllergyList allergyIdList = beData.getAllergyIdList(session.getUser(), pList, session.getLog().getStack());
		// The list itself is concatenated, so the output is its string form and not a number.
		outputln(" number of allergy id :"  + allergyIdList);
		Log.rawDebugln("getting the allergy data.. ");
		// The id list from the previous call is passed back so that only those allergies are
		// fetched in full.
		AllergyList allergyList = beData.getAllergyList(session.getUser(), allergyIdList, session.getLog().getStack());
		outputln("number of allergy def data  :" +  allergyList);
		outputln("Trying for allergy definitions..");
		// Definitions are requested by user alone; unlike the allergies, they are not tied to the
		// patient list.
		AllergyDefinitionList allergyDefIds = beData.getAllergyDefinitionIdList(user, session.getLog().getStack());
		outputln("number of allergy definitions :" + allergyDefIds);
		AllergyDefinitionList allergyDefDetails = beData.getAllergyDefinitionList(user, allergyDefIds, session.getLog().getStack());
		outputln("allergy def details: " + allergyDefDetails);
		outputln("Notentered: " + allergyDefDetails.getByMeaning("NOTENTERED"));
		for (final Iterator iter = allergyDefDetails.iterator(); iter.hasNext();) {
			outputln("code: " + iter.next());
		}
	}

	/**
	 * Prints a set instance's id, date and definition id, then one indented "id:value" line for
	 * each field in its field list.
	 */
	private void dumpInstance(SetInstance inst) throws PelteRoException {
		System.out.println("----Inst:" + inst.getId() + " " + inst.getDate() + " SetDefId:" + inst.getSetDefId());
		for (Iterator iter = inst.getFieldList().iterator(); iter.hasNext();){
			FieldInstance field = (FieldInstance)iter.next();
			System.out.println("   " + field.getId() + ":" + field.getValue());
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
