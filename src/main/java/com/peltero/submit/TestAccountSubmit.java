package com.peltero.submit;

import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class TestAccountSubmit extends MobilizerTestCase {
	public TestAccountSubmit(String s) {
		super(s);
	}

	/**
	 * Queues one SUBMIT request for an account holding a single relationship. Each call adds a
	 * separate request to the engine.
	 */
	public void addRelationshipToList(final SubmitEngine engine,
			final long userId, final long accountId, final long txId,
			final long relTypeId) throws Exception {
		//
		// create an account
		//
		Account account = new Account();
		account.setSyncUserId(userId);
		account.setId(accountId);
		//
		// create a relationship
		//
		AccountPrsnlRelationship apr = new AccountPrsnlRelationship();
		apr.setId(txId);
		apr.setTypeId(relTypeId);
		//
		// add the relationship to the relationship list
		//
		AccountPrsnlRelationshipList aprl = new AccountPrsnlRelationshipList();
		aprl.add(apr);
		//
		// set the acct relationship to the one aforementioned
		//
		account.setAccountPrsnlRelationshipList(aprl);
		//
		// add request to queue
		//
		engine.addRequestToList(account, Action.SUBMIT);
	}

	public void testAccountSubmit() throws Exception {
		final Session session = defaultLogin();
		//
		// create submit engine
		//
		SubmitEngine engine = new SubmitEngine(session);
		//
		// add some requests
		addRelationshipToList(engine, session.getUser().getId(), 610098L, 1, 1121);
		addRelationshipToList(engine, session.getUser().getId(), 604602L, 2, 1121);
		addRelationshipToList(engine, session.getUser().getId(), 604491L, 3, 1121);
		addRelationshipToList(engine, session.getUser().getId(), 604485L, 4, 1121);
		//
		// process queue
		//
		Transaction trans = TransactionPool.getInstance().getTransaction();
		// Commit and end must both succeed before trans is cleared; otherwise the finally block
		// aborts it.
		try {
			engine.processRequestList(trans);
			// commit the transaction.
			trans.commit();
			// release the transaction.
			trans.end();
			// just to be quite certain, nullify trans
			trans = null;
		} finally {
			// if we had a problem, abort the transaction instead and return
			// to the pool.
			if (trans != null) {
				trans.abort();
			}
		}
	}

	/**
	 * Holds the test class once it has been resolved by name.
	 */
	static Class cachedClass;

	public static void main(final String[] args) {
		MobilizerRunner.run(args,
				(cachedClass == null) ? cachedClass = classForName("com.peltero.submit.TestAccountSubmit")
						: cachedClass);
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside an
	 * expression.
	 */
	static Class classForName(final String str) {
		try {
			return Class.forName(str);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
