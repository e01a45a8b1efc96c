/*
 * Logs in, fetches the charge transaction id list and prints each entry's id and sync key. It then
 * fetches the full transactions for those ids and prints, for each one, its id, sync key and
 * referring provider, followed by the id, sync key and nomenclature id of each of its charges.
 * Dashed lines separate transactions ("---") and charges ("--------").
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

public class TestCharges extends MobilizerTestCase {

	public TestCharges(String name) {
		super(name);
	}

	public void testCharges() throws Exception {
		Session session = defaultLogin();
		BEData beData = BERepository.getInstance().createBEData(session);

		// This first pass prints only what the id list carries, so its output can be compared with
		// the same fields after the full fetch.
		ChargeTransactionList idList = beData.getChargeTransactionIdList(session.getUser(), session.getLog().getStack());
		for (Iterator iter = idList.iterator(); iter.hasNext();) {
			ChargeTransaction item = (ChargeTransaction)iter.next();
			outputln(item.getId());
			outputln(item.getSyncKey());
			outputln("---");
		}

		// The id list from above is passed back, so the full fetch covers exactly the transactions
		// already printed.
		ChargeTransactionList list = beData.getChargeTransactionList(session.getUser(), idList, session.getLog().getStack());
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			ChargeTransaction item = (ChargeTransaction)iter.next();
			outputln(item.getId());
			outputln(item.getSyncKey());

			outputln("  " + item.getReferringProvider());

			// Charge lines are indented below their transaction, so each charge can be matched to
			// its transaction in the output.
			for (Iterator citer = item.getCharges().iterator(); citer.hasNext();) {
				Charge charge = (Charge)citer.next();
				outputln("     " + charge.getId());
				outputln("     " + charge.getSyncKey());
				outputln("     " + charge.getNomenclatureId());
				outputln("     --------");
			}
			outputln("---");
		}
	}


	public static void main(String[] args) {
		// The class is loaded by name once, cached in the static field below and handed to
		// MobilizerRunner with the arguments.
		MobilizerRunner.run(args, testChargesClass == null ? (testChargesClass = loadClass("com.peltero.cerner.TestCharges")) : testChargesClass);
	}
	static Class testChargesClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
