/*
 * Exercises location lookups for the logged-in user through the LocationAccess obtained from
 * Accessors. setUp logs in, attaches the user to the session log, and takes a transaction from the
 * pool and the access object, storing them in fields every test shares. tearDown ends that
 * transaction if one is held and clears the field. The one method named with a plain test prefix
 * builds the location hierarchy from backend data and checks that every non-facility location has
 * a parent. The x-prefixed methods list locations and location sets.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

import junit.framework.Assert;

public class TestDefLocationAccess extends MobilizerTestCase {
    /**
     * setUp reassigns every one of these fields before each test.
     */
    Session session;
    User user;
    LocationAccess access;
    Transaction trans;
    Log log;

    public TestDefLocationAccess(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        session = defaultLogin();
        log = session.getLog();
        user = session.getUser();
        log.setUser(user);
        // The transaction is taken from the pool here but not started, and the location set
        // methods receive it as it is.
        trans = TransactionPool.getInstance().getTransaction();
        access = Accessors.getInstance().getLocationAccess(session);
    }

    public void tearDown() throws Exception {
        if (trans != null) {
            // trans is ended only when set and then cleared, so a repeated tearDown would not end
            // the same transaction twice.
            trans.end();
        }
        trans = null;
    }

    /**
     * Test get all locations
     *
     * @throws Exception
     */
    public void xtestFindBELocations() throws Exception {
        // Prints every backend location's name and requires at least two of them, since the size
        // must exceed 1.
        LocationList locationList = access.findBELocationsAll(session.getLog().getStack());
        Assert.assertTrue("locationlist null", locationList != null);
        Assert.assertTrue("size<1", locationList.size() > 1);
        Iterator iter = locationList.iterator();
        while (iter.hasNext()) {
            Location loc = (Location) iter.next();
            System.out.println(loc.getName());
        }

    }

    public void testFindLocationHierarchy() throws Exception {
        // Backend data is created for this session and passed, together with the log's semantic
        // stack, to build the hierarchy list.
        BEData beData = BERepository.getInstance().createBEData(session);
        LocationHierarchyList locationHierList = access.findLocationHierarchy(beData, session.getLog().getStack());
        Assert.assertTrue("locationHierlist null", locationHierList != null);
        Assert.assertTrue("size<1", locationHierList.size() > 1);

        // The times printed before and after the loop bracket how long the printing and child
        // lookups take.
        System.out.println("time: " + PKTimestamp.newInstance().toTimeString());
        Iterator iter = locationHierList.iterator();
        while (iter.hasNext()) {
            Location loc = (Location) iter.next();
            System.out.println(loc.getName() + " type: " + loc.getType() + " Id: " +
                               loc.getId() + " parent: " + loc.getHierarchyParentId());
            // Rule checked for every entry: a location whose hierarchy parent id is 0 must be a
            // facility. A non-facility with parent 0 fails the test at once, with that location in
            // the message.
            if (!loc.isFacility() && loc.getHierarchyParentId() == 0) {
                fail("location with no parent, not facility: " + loc);
            }
            LocationHierarchyList children =
            locationHierList.getChildren(loc.getSyncId(), false);
            System.out.println("Children size: " + children.size());
        }
        System.out.println("time: " + PKTimestamp.newInstance().toTimeString());

    }


    /**
     * Test to save a location set
     *
     * @throws Exception
     */
    public void xtestSaveLocationSetsForUser() throws Exception {
        System.out.println(" ***********testSaveLocationSetsForUser()********");
        LocationSetList locSetList = null;
        locSetList = new LocationSetList();
        // Creates a location set for the user with the shared transaction. Nothing is asserted, so
        // the test passes unless a call throws.
        LocationSet locSet = access.createLocationSetForUser(trans, user);

        LocationList locList = locSet.getLocationList();
    }

    /**
     * Test to get all accessible Location Sets for a user.
     *
     * @throws Exception
     */
    public void xtestFindLocationSetsForUser() throws Exception {
            System.out.println(" ***********testFindLocationSetsForUser()********");
        System.out.println(" User: " + user);
        // Requires at least one location set, each with a name and a non-null location list, and a
        // name on every location in that list.
        LocationSetList locSetList = access.findLocationSetsForUser(trans, user,
                                                                    session.getLog().getStack());
        Assert.assertTrue("no location sets", locSetList.size() > 0);
        Iterator iter = locSetList.iterator();
        while (iter.hasNext()) {
            LocationSet locSet = (LocationSet) iter.next();
            Assert.assertTrue("name null: " + locSet, locSet.getName() != null);
            LocationList locList = locSet.getLocationList();
            Assert.assertTrue("location list null: " + locSet, locList != null);
            Iterator locIter = locList.iterator();
            while (locIter.hasNext()) {
                Location loc = (Location) locIter.next();
                Assert.assertTrue("location name null: " + loc, loc.getName() != null);
            }
        }
    }

    /**
     * The following static code allows this testCase to be run independent
     * of the Mobilizer infrastructure.
     */
    static Class testClass;

    public static void main(String[] args) {
        // Standalone launch as in the other storage tests, caching the loaded class in testClass.
        MobilizerRunner.run(args,
                            (testClass == null ? (testClass = loadClass("com.peltero.storage.TestDefLocationAccess"))
                             : testClass));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
