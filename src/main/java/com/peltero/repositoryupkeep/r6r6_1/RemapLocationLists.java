/*
 * Rewrites each location set returned for the setup admin so that it lists only leaf locations of
 * the location tree. run loads the hierarchy once, then walks a copy of each set's location list.
 * Every location that has children is removed and replaced by all the leaves beneath it, which
 * findLeaves collects, with no duplicates added. All sets are saved in one transaction that is
 * ended only after every set has been processed.
 */
package com.peltero.repositoryupkeep.r6r6_1;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Configuration;

import java.util.Iterator;

/**
 * This class will recusively refactor Location Sets that reference locations other than leaves.
 * 
 */
public class RemapLocationLists {

    public RemapLocationLists() {
    }
    
    /**
     * Depth-first walk that looks up children by the location's sync id. A location whose child
     * list is null or empty is itself a leaf; otherwise each child is searched in turn. For
     * example, with A over B and C, and C over D, findLeaves on A collects B and then D.
     */
    private void findLeaves(LocationHierarchyList heirarchy, LocationList leaves, Location loc) throws PelteRoException {
        LocationHierarchyList children = heirarchy.getChildren(loc.getSyncId());
        if (null == children || children.size() < 1) {
            leaves.add(loc);
            return;
        }
        
        for(Iterator i = children.iterator(); i.hasNext();) {
            Location l = (Location)i.next();
            findLeaves(heirarchy, leaves, l);
        }
    }

    public void run() throws PelteRoException {
        Session session = defaultLogin();
        // beData is needed only to fetch the hierarchy below.
        BEData beData = BERepository.getInstance().createBEData(session);

        LocationAccess accessor = Accessors.getInstance().getLocationAccess(session);
        
        // pull the location tree
        LocationHierarchyList heirarchy =
            accessor.findLocationHierarchy(beData,
                                           session.getLog().getStack());
        Transaction trans = null;
        try {
            // pull all Location Sets for this user
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Only the sets found for the logged-in admin user are processed.
            LocationSetList sets =
                accessor.findLocationSetsForUser(trans, session.getUser(),
                                                 session.getLog().getStack());

            // for each Location Set in the list
            for(Iterator i = sets.iterator(); i.hasNext();) {
                LocationSet set = (LocationSet)i.next();
                LocationList locations = set.getLocationList();
                Log.systemDebugln("Remapping Location Set: " + set.getName() + " with " + locations.size() + " locations.");

                // for each Location in the Location Set
                // determine if the location is a leaf or not
                LocationList listcopy = new LocationList();
                listcopy.addAll(locations);
                for(Iterator j = listcopy.iterator(); j.hasNext();) {
                    Location loc = (Location)j.next();
                    if (!heirarchy.hasChildren(loc.getId()))
                        continue;  // skip leaves

                    // we found a non-leaf
                    // recursively find all of this location's children and sub-children
                    Log.systemDebugln("\tRemoving non-leaf location: " + loc.getName());
                    // Edits go to the list taken from the set, not to the copy being iterated.
                    locations.remove(loc);
                    LocationList leaves = new LocationList();
                    findLeaves(heirarchy, leaves, loc);
                    Log.systemDebugln("\tAdding " +leaves.size() + " leaves replacing: " + loc.getName());
                    // if they are not in the Location Set add them
                    for(Iterator k = leaves.iterator(); k.hasNext();) {
                        Location leaf = (Location)k.next();
                        // The contains check stops a leaf that is already in the set, or shared by
                        // two removed parents, from being added twice.
                        if (!locations.contains(leaf)) 
                            locations.add(leaf);
                    }
                }
                // persist the modified set
                Log.systemDebugln("Saving location set: " + set.getName());
                // Each save joins the shared transaction, so an exception on any set rolls back
                // the saves of all sets.
                accessor.saveLocationSet(trans, set);
            }
            Log.systemDebugln("Done remapping locations.  Success.");
            trans.end();
            trans = null;
        } finally {
        	if (null != trans)
        		trans.abort();
        }
    }

    private Session defaultLogin() throws PelteRoException {
        String user = Configuration.SetupAdminUser.getValue();
        String password = Configuration.SetupAdminPassword.getValue();
        String domain = Configuration.BackendDomain.getValue();

        Session session = Mobilizer.getInstance().createSession(user);
        session.login(user, password, domain, session.getLog().getStack());
        session.getLog().setUser(session.getUser());
        session.setType("RemapLocationLists");

        return session;
    }

    /**
     * Only PelteRoException is caught and logged; other exceptions escape main.
     */
    public static void main(String[] args) {
        try {
            Mobilizer.getInstance().initialize(args,
                                               16405L);
            new RemapLocationLists().run();
        } catch (PelteRoException e) {
            Log.systemDebugln("Error remapping location lists: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
