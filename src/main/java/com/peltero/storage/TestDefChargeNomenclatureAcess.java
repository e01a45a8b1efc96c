/*
 * Reads all charge nomenclature through the access layer and, for each entry up to a limit, prints
 * it and looks it up again by id. Each lookup is expected to return a distinct object with the
 * same id. main runs this class through MobilizerRunner, loading the class by name and caching it
 * in a static field.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

import junit.framework.Assert;

/**
 * Tests the charge nomenclature access.
 */
public class TestDefChargeNomenclatureAcess extends MobilizerTestCase {
	public TestDefChargeNomenclatureAcess(String name) {
		super(name);
	}
	
	
	static Class testDefChargeNomenclatureAcessClass;
	
	public static void main(String[] args) {
		MobilizerRunner.run(args, (testDefChargeNomenclatureAcessClass != null) ? testDefChargeNomenclatureAcessClass : (testDefChargeNomenclatureAcessClass = loadClass("com.peltero.storage.TestDefChargeNomenclatureAcess")));
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			// A missing class becomes a NoClassDefFoundError, so main needs no checked-exception
			// handling.
			throw new java.lang.NoClassDefFoundError(exc.getMessage());
		}
	}
	
	/**
	 * Test the loading of all Nomenclature from the database.
	 */
	public void testRead() throws Exception {
		
		Session session = null;
		
		ChargeNomenclatureAccess access = Accessors.getInstance().getChargeNomenclatureAccess(session);
		ChargeNomenclatureList list = (ChargeNomenclatureList) access.findNomenclatureAll();
		int count = 0;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			ChargeNomenclature nomen = (ChargeNomenclature)iter.next();
			outputln(nomen.toString());
			ChargeNomenclature copy = (ChargeNomenclature)access.findNomenclatureById(nomen.getId());
			Assert.assertTrue(copy != null);
			// The identity check confirms that the id lookup returns a separate object rather than
			// the instance taken from the list.
			Assert.assertTrue(nomen != copy);
			Assert.assertTrue(nomen.getId() == copy.getId());
			// count++ compares before it increments, so the loop breaks after the entry checked
			// while count was 10, which is the eleventh entry.
			if (count++ == 10) break;
		}
	}
}
