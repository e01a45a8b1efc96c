package com.peltero.submit;

import com.peltero.central.Session;
import com.peltero.datamodel.Alert;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class TestASubmit extends MobilizerTestCase {
	public TestASubmit(String s) {
		super(s);
	}

	public void testAlertSubmit() throws Exception {
		final Session session = defaultLogin();
		//
		// create submit engine
		//
		SubmitEngine engine = new SubmitEngine(session);
		//
		// create an alert
		//
		Alert alert = new Alert();
		alert.setSyncUserId(session.getUser().getId());
		alert.setId(875836468L);
		alert.setPriority(Alert.ALERT_PRIORITY_LOW);
		alert.setSeen(false);
		// The alert links to itself: the link id is its own id and the link type its class name.
		alert.setLinkId(alert.getId());
		alert.setLinkType(alert.getClass().getName());
		//
		// add request to queue
		//
		engine.addRequestToList(alert, Action.SUBMIT);
		//
		// process queue
		//
		Transaction trans = TransactionPool.getInstance().getTransaction();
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
				cachedClass == null ? cachedClass = classForName("com.peltero.submit.TestASubmit")
						: cachedClass);
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside an
	 * expression.
	 */
	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
