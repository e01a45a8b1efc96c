/*
 * Logs in, fetches the account id list and checks that every entry carries a sync key and a
 * key-modified time, counting those whose key is "-1". It then fetches the full accounts for those
 * ids, asserts that the two lists are the same size and checks the keys again. Finally it finds
 * the last account of the id list in the full list, logs its dynamic properties and personnel
 * fields, asserts that its medical service and financial class are present, and runs the list's
 * own sanity check.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

import junit.framework.Assert;

public class TestAccounts extends MobilizerTestCase {

	public TestAccounts(String name) {
		super(name);
	}

	public void testAccounts() throws Exception {
		Session session = defaultLogin();
		BEData beData = BERepository.getInstance().createBEData(session);

		int negCount = 0;
		int idSize = 0;

		Log.systemDebugln("Retrieving Id List");
		AccountList idList = beData.getAccountIdList(session.getUser(), session.getLog().getStack());
		idSize = idList.size();
		Log.systemDebugln("Checking Account Keys");
		Iterator iter = idList.iterator();
		while (iter.hasNext()) {
			Account account = (Account) iter.next();
			// Either missing value fails the test by throwing, not through an assertion, so the
			// failing account shows up in the exception message.
			if (account.getSyncKey() == null || account.getSyncKeyModifiedTime() == null) {
				throw new PelteRoCriticalException("Account key problem: " + account);
			} else if (account.getSyncKey().equals("-1")) {
				Log.systemDebugln("Account with key = -1" + account);
				negCount++;
			}
		}
		Log.systemDebugln("Retrieving Account List");

		AccountList shortIdList = new AccountList();
		// This needs at least one account in the id list; with an empty list the index passed is
		// -1.
		Account acct = idList.getAccountByIndex(idList.size()-1);
		long acctId = acct.getId();
		shortIdList.add(acct);
		// The full id list is requested here, so the size check below compares every requested id
		// with every returned account; for example 40 ids must yield 40 accounts.
		AccountList list = beData.getAccountList(session.getUser(), idList, session.getLog().getStack());
		Log.systemDebugln("IdSize: " + idSize + " list size: " + list.size());
		Assert.assertTrue("Id size = list size", idSize == list.size());
		Log.systemDebugln("Checking Account Keys");
		Iterator listIter = list.iterator();
		while (listIter.hasNext()) {
			Account account = (Account) listIter.next();
			if (account.getSyncKey() == null || account.getSyncKeyModifiedTime() == null) {
				throw new PelteRoCriticalException("Account key problem: " + account);
			}
		}

		Log.systemDebugln("Accounts with key = -1:  " + negCount);

		// The id was saved before the full fetch, so the same account is looked up in the newly
		// built list rather than reused from the id list.
		acct = list.getAccountById(acctId);
		Log.systemDebugln("Account" + acct);

		Log.systemDebugln("Account.dynprops");
		Iterator dynpropIter = acct.getDynamicPropertyList().iterator();
		while (dynpropIter.hasNext()) {
			DynamicProperty dynprop = (DynamicProperty) dynpropIter.next();
			Log.systemDebugln(dynprop.toString());
		}

		Log.systemDebugln("Medical Service: " + acct.getMedicalService(session, session.getLog().getStack()));
		Log.systemDebugln("Financial Class: " + acct.getFinancialClass(session, session.getLog().getStack()));
		// These assertions make a second call with a fresh stack, so they check that call's result
		// and not the value logged just above.
		Assert.assertTrue("MedicalService null", (acct.getMedicalService(session, session.getLog().getStack()) != null));
		Assert.assertTrue("FinancialClass null", (acct.getFinancialClass(session, session.getLog().getStack()) != null));

		Log.systemDebugln("Refer id: " + acct.getReferringPrsnlId());
		Log.systemDebugln("Admit id: " + acct.getAdmittingPrsnlId());
		Log.systemDebugln("Attend id: " + acct.getAttendingPrsnlId());
		Log.systemDebugln("Refer name: " + acct.getReferringPrsnlName());
		Log.systemDebugln("Admit name: " + acct.getAdmittingPrsnlName());
		Log.systemDebugln("Attend name: " + acct.getAttendingPrsnlName());
		list.sanityCheck();
	}

	public static void main(String[] args) {
		// The class is loaded by name only on the first run and cached in the static field below;
		// later runs reuse it.
		MobilizerRunner.run(args, testAccountsClass == null ? (testAccountsClass = loadClass("com.peltero.cerner.TestAccounts")) : testAccountsClass);
	}
	static Class testAccountsClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an Error, so it can't be caught as an ordinary
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
