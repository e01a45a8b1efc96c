/*
 * Exercises the charge and diagnosis nomenclature clients on a newly started transaction and
 * prints each match's id, code and description. Nothing is asserted, so results are judged by
 * reading the output.
 */
package com.peltero.persistencemodel;

import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class TestPNomenclature extends MobilizerTestCase {
	public TestPNomenclature(String name) {
		super(name);
	}
	public void xxtestChargeNomen() throws Exception{
		Transaction trans = new Transaction();
		trans.start();
		PChargeNomenclatureClient client = new PChargeNomenclatureClient();
		// The patterns use % as a wildcard: "99%" targets codes starting with 99, and the same
		// list variable is reused for the description search.
		ChargeNomenclatureList list = (ChargeNomenclatureList)client.getByCodeLike(trans, "99%");
		showList(list);
		list = (ChargeNomenclatureList)client.getByDescriptionLike(trans, "comp%");
		showList(list);
		trans.end();
	}
	public void testDiagnosisNomen() throws Exception{
		Transaction trans = new Transaction();
		trans.start();
		PDiagnosisNomenclatureClient client = new PDiagnosisNomenclatureClient();
		DiagnosisNomenclatureList list = (DiagnosisNomenclatureList)
			client.getByDescriptionLike(trans, "%traumatic%");
		showList(list);
		trans.end();
	}

	/**
	 * Prints three lines per entry: the id, then the code and the description indented beneath it;
	 * an empty list prints nothing.
	 */
	void showList(NomenclatureList list) throws Exception{
		Iterator iter = list.iterator();
		Nomenclature nomen;
		while(iter.hasNext()){
			nomen = (Nomenclature)iter.next();
			outputln("Id:" + nomen.getId());
			outputln("   Code:" + nomen.getCode());
			outputln("   Description:" + nomen.getDescription());
		} 
	}
	public static void main(String[] args) {
		// The Class is looked up on the first run and cached in the static field, so later calls
		// reuse it.
		MobilizerRunner.run(args,
				testPNomenclatureClass == null
				? testPNomenclatureClass =
				loadClass("com.peltero.persistencemodel.TestPNomenclature")
				: testPNomenclatureClass);
	}
	static Class testPNomenclatureClass;
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so main needs no throws
	 * clause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
