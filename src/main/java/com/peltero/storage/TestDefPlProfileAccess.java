/*
 * Exercises patient-list profile data for the default user. setUp logs in, binds the user to the
 * session log, creates BEData through BERepository and attaches it to the session. It also takes a
 * pooled Transaction and fetches the location, profile and data-filter accessors, and tearDown
 * ends that transaction. The fields hold this state per test, so test methods read from them
 * instead of logging in again.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.accessmodel.PlDataFilterAccess;
import com.peltero.accessmodel.PlProfileAccess;
import com.peltero.accessmodel.ProviderGroupAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import junit.framework.Assert;

public class TestDefPlProfileAccess extends MobilizerTestCase {
	Session session;
	User user;
	PlProfileAccess profAccess;
	LocationAccess locAccess;
	PlDataFilterAccess filtAccess;
	BEData beData;
	Transaction trans;
	Log log;

	public TestDefPlProfileAccess(String name) {
		super(name);
	}
	public void setUp() throws Exception {
		session = defaultLogin();
		log = session.getLog();
		user = session.getUser();
		log.setUser(user);
		beData = BERepository.getInstance().createBEData(session);
		session.setBEData(beData);
		trans = TransactionPool.getInstance().getTransaction();
		locAccess = Accessors.getInstance().getLocationAccess(session);
		profAccess = Accessors.getInstance().getPlProfileAccess(session);
		filtAccess = Accessors.getInstance().getPlDataFilterAccess(session);
	}
	/**
	 * tearDown calls end on the transaction whether the test passed or failed, then clears the
	 * field so a second call does nothing.
	 */
	public void tearDown() throws Exception {
		if (trans!=null) trans.end();
		trans = null;
	}
	public void testUserPlProfile() throws Exception {
		PlProfile profile = user.getPlProfile();
		LocationSet roundOrder = profile.getRoundingOrder();
		// Prints the rounding-order location set's name and its location count; there are no
		// assertions, so only an exception fails this test.
		System.out.println("r name: " + roundOrder.getName());
		System.out.println("locs: "+roundOrder.getLocationList().size());
	}
	public void xtestPopulateFilters() throws Exception {
		System.out.println(" **********test PopulateFilters ********** ");
		PlProfile profile = user.getPlProfile();
		// Assert.fail throws, so the code below never runs with a null profile.
		if (profile == null) Assert.fail("No profile for user");
		PlDataFilter filter = profile.getHplFilter();
		// When the profile has no HPL filter, the first HUPL filter is used instead.
		if (filter == null) filter = profile.getHuplFilters().getPlDataFilterByIndex(0);
		// Names are populated from the session before the first criterion's name is read on the
		// next line.
		filter.populateNames(session,session.getLog().getStack());
		String critName = filter.getCriteria().getReferenceDataValueByIndex(0).getName();
		System.out.println("Criteria name: "+critName);
	}
	public void xtestSaveProfileForUser() throws Exception {
		System.out.println(" ***********testSavePlProfileForUser()********");
		new LocationSetList();
		// The location set is created for the user inside the transaction taken in setUp.
		LocationSet locSet = locAccess.createLocationSetForUser(trans,user);
		locSet.getLocationList();
		ProviderGroupAccess groupAccess = Accessors.getInstance().getProviderGroupAccess(session);
		groupAccess.findProviderGroupsForPKPersonnel(user,session.getLog().getStack());
		Assert.fail("uncomment the rest of the test to actually do something");
	}
	// --- basic test infrastructure
	public static void main(String[] args) {
		// Resolves the test class on first run, caches it in testClass, and passes it to
		// MobilizerRunner.
		MobilizerRunner.run(
			args,
			testClass == null
				? (testClass =
					classForName("com.peltero.storage.TestDefPlProfileAccess"))
				: testClass);
	}
	static Class testClass;
	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError so main needs no checked-exception
	 * clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException t) {
			throw new NoClassDefFoundError(t.getMessage());
		}
	}

}
