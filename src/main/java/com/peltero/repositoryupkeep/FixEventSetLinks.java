/*
 * Relinks stored snapshots and custom panel definitions to the component and panel definitions
 * held by the back end. It runs as a MobilizerTestCase, either through main, where setUp logs in
 * and creates the back-end data handle, or through runFixEventSetLinks with an existing session;
 * both fill the fields that testFixEventSetIds reads. That method fetches both reference lists,
 * then fixes snapshots and custom panels, each in its own transaction. A stored link is kept when
 * its id, name and abbreviated name match a reference entry, and otherwise is looked up again by
 * the key chosen in searchby.
 */
package com.peltero.repositoryupkeep;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PCustomPanelDefinitionClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PPositionClient;
import com.peltero.persistencemodel.PSnapshotClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

import junit.framework.Assert;

/**
 * Helper for loading event set ids for Snapshots and CustomPanelDefinitions
 * in the event that the loading of the events sets during Setup was skipped
 * Loads the master list of event sets from the Cerner server and these
 */
public class FixEventSetLinks extends MobilizerTestCase {
    
    /**
     * Chooses the fallback lookup key when a stored id no longer matches; it starts as NAME, and
     * only NAME and ABBREVNAME lead to a lookup.
     */
    private String searchby = NAME;
    
    private static final String NAME = "name";
    private static final String ABBREVNAME = "abbrevname";
    
    /**
     * Set by either setUp or runFixEventSetLinks; testFixEventSetIds and the fix methods read
     * them, so one of those two must run first.
     */
    private User user;
    /**
     * Reference lists filled by testFixEventSetIds and handed to the fix methods as arguments.
     */
    private ComponentDefinitionList refCompDefList;
    private PanelDefinitionList refPanelDefList;
    private BEData beData;
    private Session session;
    private Log log;
    
    /**
     * Entry point
     * @param args
     */
    public static void main(String[] args) {
        // MobilizerRunner runs this class as a test case with the command-line arguments, which
        // leads through setUp before testFixEventSetIds.
        MobilizerRunner.run(args, FixEventSetLinks.class);
    }
    
    /**
     * Constructor
     * @param name
     * @exception PelteRoException
     */
    public FixEventSetLinks(String name) throws PelteRoException {
        super(name);
    }
    
    /**
     * Set up
     */
    public void setUp() throws Exception {
        // A login or back-end failure is turned into a test failure instead of an exception, and
        // the new BEData is attached to the session as well as kept in the field.
        try {
            // get a test user
            session = defaultLogin();
            user = session.getUser();
            log = session.getLog();
            log.setUser(user);
    
            beData = BERepository.getInstance().createBEData(session);
            session.setBEData(beData);
            
        } catch (PelteRoException e) {
            e.printStackTrace();
            Assert.fail("Error in fix event set links: " + e);
        }
    }
    
    /**
     * 
     * @param session
     * @exception PelteRoException
     */
    public void runFixEventSetLinks(Session session) throws PelteRoException {
        // Replaces all four fields from the caller's session, so that session must already carry
        // its BEData; unlike setUp, no login is made and no BEData is created.
        this.session = session;
        this.beData = session.getBEData();
        this.user = session.getUser();
        this.log = session.getLog();
        this.testFixEventSetIds();
        
    }
    
    /**
     * Method to load the component definition and panel definition list (master list) 
     * then rehash the Snapshots and CustomPanelDefinitions with the updated info
     * @exception PelteRoException
     */
    public void testFixEventSetIds() throws PelteRoException {
        
        // Each fix method commits on its own, so if the custom panel pass fails, snapshot changes
        // already committed stay in place.
        log.entry("Repository Upkeep", "Resolving EventSetIds for Snapshots and CustomPanelDefinitions");

        // load our lookup tables
        log.debugln(Log.BACKEND, 7, "Retrieving ComponentDefinitionList from Cerner" );
        // Both reference lists are loaded before either transaction starts.
        refCompDefList = this.getComponentDefinitionList(user, beData);
        log.debugln(Log.BACKEND, 7, "Retrieved ComponentDefinitionList list with size:" + refCompDefList.size());
        
        log.debugln(Log.BACKEND, 7, "Retrieving PanelDefinitionList from Cerner");
        refPanelDefList = this.getPanelDefinitionList(user, beData);
        log.debugln(Log.BACKEND, 7, "Retrieved PanelDefinitionlist with size:" + refPanelDefList.size());

        log.entry("Repository Upkeep", "Resolving Snapshots event set ids");
        fixSnapshots(refCompDefList);
        
        log.entry("Repository Upkeep", "Resolving CustomPanelDefinitions event set ids");
        fixCustomPanelDefinitions(refPanelDefList, refCompDefList);
    }
    
    /**
     * @param user
     * @param beData
     * @return the list of complete Component Definitions from Cerner
     * @exception PelteRoException
     */
    private ComponentDefinitionList getComponentDefinitionList(User user, BEData beData) throws PelteRoException {
        // Two back-end calls: the first returns the list of definition ids, the second expands
        // those ids into complete definitions; getPanelDefinitionList follows the same two steps.
        ComponentDefinitionList compdefidlist = beData.getComponentDefinitionIdList(user, session.getLog().getStack());
        return beData.getComponentDefinitionList(user, compdefidlist, session.getLog().getStack());
    }
    
    /**
     * @param user
     * @param beData
     * @return The list of complete Panel Definitions from Cerner
     * @exception PelteRoException
     */
    private PanelDefinitionList getPanelDefinitionList(User user, BEData beData) throws PelteRoException {
        PanelDefinitionList pandefidlist = beData.getPanelDefinitionIdList(user, session.getLog().getStack());
        return beData.getPanelDefinitionList(user, pandefidlist, session.getLog().getStack());
    }
    
    /**
     * Fix Snapshots event set ids
     * @param refCompDefList
     * @exception PelteRoException
     */
    public void fixSnapshots(ComponentDefinitionList refCompDefList) throws PelteRoException {
    	
        PPositionClient pClient = new PPositionClient();
        PPKPersonnelClient ppkpClient = new PPKPersonnelClient();
        PSnapshotClient snapClient = new PSnapshotClient();
        SnapshotList snapList = new SnapshotList();
        
        Transaction trans = null;
        
        try {
    		trans = new Transaction();
    		trans.start();
            
            // collect the snapshots of owner types 1, 2, 7 and 3
            snapList = (SnapshotList) snapClient.getListForOwnerType(trans, Owner.TYPE_INSTITUTION);
            // Lists for the other owner types are appended to the first query's list, so every
            // snapshot is processed and then saved in one call.
            snapList.addAll((SnapshotList) snapClient.getListForOwnerType(trans, Owner.TYPE_POSITION));
            snapList.addAll((SnapshotList) snapClient.getListForOwnerType(trans, Owner.TYPE_DEPARTMENT));
            snapList.addAll((SnapshotList) snapClient.getListForOwnerType(trans, Owner.TYPE_PERSONNEL));
            
            log.debugln(Log.BACKEND, 7, "SnapshotList with size: " + snapList.size());
            for (Iterator snapIter = snapList.iterator(); snapIter.hasNext();) {

                Snapshot snap = (Snapshot) snapIter.next();
                log.entry("Repository Upkeep", "Processing snapshot " + snap.getName() + " Id: " + snap.getId());
                ComponentDefinitionList snapcompdeflist = snap.getComponentDefinitionList();
                // Each component definition is corrected in place, so the snapshot needs no
                // reassignment before it is saved.
                for (Iterator compIter = snapcompdeflist.iterator(); compIter.hasNext();) {

                    ComponentDefinition compdef = (ComponentDefinition) compIter.next();
                    fixComponentDefinitionLink(compdef, refCompDefList);
                }
                // Ids in this list may have just changed, so it is rehashed after its entries are
                // fixed and before the snapshots are persisted.
                snapcompdeflist.rehash();   
            }

            log.debugln(Log.BACKEND, 7, "Saving snapshots to persistence" );
            // Every collected snapshot is persisted, changed or not, and the transaction ends only
            // after all of them are saved.
            snapClient.persistIt(trans, snapList);
                	
            trans.end();
            trans = null;
        } finally {
         	if (trans != null)
                trans.abort();
        }
    }
    
    /**
     * Util method for resolving component definitions
     * @param compdef
     * @param compdefList
     * @exception PelteRoException
     */
    private void fixComponentDefinitionLink(ComponentDefinition compdef, ComponentDefinitionList compdefList) throws PelteRoException {
        
        ComponentDefinition refcompdef;
        // The stored id is tried first; that reference entry is kept only if its name and
        // abbreviated name both equal the stored ones.
        refcompdef = (ComponentDefinition)compdefList.getObjectById(compdef.getId());
        String abbrevname = compdef.getAbbrevName();
        String name = compdef.getName();
        // For example, a stored entry with id 42, name Weight and abbreviation WT, checked against
        // a reference whose id 42 is named Height, fails this test; searching by NAME then finds
        // the reference named Weight, say with id 57, and the stored entry takes id 57 and that
        // reference's names.
        if (refcompdef == null || refcompdef.getName().equals(name) == false || refcompdef.getAbbrevName().equals(abbrevname) == false) {
            refcompdef = null;
            if (searchby.equals(ABBREVNAME)) {
                if (abbrevname != null) {
                    refcompdef = compdefList.getComponentDefinitionByAbbrevName(abbrevname);
                }
                else {
                    log.error(null, "Error resolving Component Definition Id for snapshot", "ComponentDefinition abbrev name is null - cannot resolve- SyncRepositoryId:" + compdef.getSyncRepositoryId());
                }
            }
            else if (searchby.equals(NAME)) {
                if (name != null) {
                    refcompdef = compdefList.getComponentDefinitionByName(name);
                }
                else {
                    log.error(null, "Error resolving Component Definition Id for snapshot", "ComponentDefinition name is null - cannot resolve- SyncRepositoryId:" + compdef.getSyncRepositoryId());
                }
            }
            else {
                // Any other searchby value throws here, which ends fixSnapshots and aborts its
                // transaction.
                throw new PelteRoIllegalArgumentException("FixEventSetLinks: Invalid search criteria - must be name or abbrev name");
            }
            if (refcompdef != null) {
                compdef.setId(refcompdef.getId());
                compdef.setAbbrevName(refcompdef.getAbbrevName());
                compdef.setName(refcompdef.getName());
                log.entry("Repository Upkeep", "Exchanging Id for ComponentDefinition with Name: " + name + ", AbbrevName: " + abbrevname );
            }
            else {
                // An unresolved definition keeps its old id and names; the error is logged and the
                // remaining definitions are still processed.
                log.error(null, "Can't resolve Component Definition", "Can't resolve Component Definition with Name: " + name + ", AbbrevName: " + abbrevname + " Id: " + compdef.getId());
            }
        }
        
    }
    
    /**
     * Fixed CustomPanelDefinitions event set ids
     * @param paneldefList
     * @param compdefList
     * @exception PelteRoException
     */
    public void fixCustomPanelDefinitions(PanelDefinitionList paneldefList, ComponentDefinitionList compdefList) throws PelteRoException {
        Transaction trans = null;
    	try {
			trans = new Transaction();
			trans.start();
            
		    PCustomPanelDefinitionClient custPanelClient = new PCustomPanelDefinitionClient();
            CustomPanelDefinitionList custPanelList =
                (CustomPanelDefinitionList) custPanelClient.getAll(trans);
            for (Iterator panIter = custPanelList.iterator(); panIter.hasNext();) {
                CustomPanelDefinition custPanelDef = (CustomPanelDefinition) panIter.next();
                log.entry("Repository Upkeep", "Processing CustomPanelDefinition: " + custPanelDef.getPKName());
			    // The panel's stored link to its panel definition, checked against the reference
			    // list with the same id-then-name rule as component definitions.
			    long pandefid = custPanelDef.getPanelDefinitionId();
                String pandefabbrevname = custPanelDef.getPanelDefinitionAbbrevName();
                String pandefname = custPanelDef.getPanelDefinitionName();
                PanelDefinition refpandef = paneldefList.getPanelDefinitionById(pandefid);
                // Panels whose stored link already matches are neither changed nor persisted, and
                // their component links are not examined.
                if (refpandef == null || refpandef.getAbbrevName().equals(pandefabbrevname) == false || refpandef.getName().equals(pandefname) == false) {
                    refpandef = null;
				    // Unlike fixComponentDefinitionLink, a searchby value other than the two
				    // constants throws nothing here: refpandef stays null, and the panel is logged
				    // and skipped below.
				    if (searchby.equals(ABBREVNAME)) {
                        if (pandefabbrevname != null) {
                            refpandef = paneldefList.getPanelDefinitionByAbbrevName(pandefabbrevname);
                        }
                        else {
                            log.error(null, "Can't resolve CustomPanelDefinition: " + pandefname, "PanelDefinitonAbbrevName is null - can't resolve");
                            // This panel is skipped and not saved, and the remaining panels are
                            // still processed.
                            continue;
                        }
				    }
                    else if (searchby.equals(NAME)) {
                        if (pandefname != null) {
                            refpandef = paneldefList.getPanelDefinitionByName(pandefname);
                        }
                        else {
                            log.error(null, "Can't resolve CustomPanelDefinition: " + pandefabbrevname, "PanelDefinitonName is null - can't resolve");
                            continue;
                        }
                    }
                    // now resolve the new panel def
                    if (refpandef != null) {
                        log.entry("Repository Upkeep", "Exchanging Id for: " + refpandef.getName());
                        custPanelDef.setPanelDefinitionId(refpandef.getId());
                        custPanelDef.setPanelDefinitionAbbrevName(refpandef.getAbbrevName());
                        custPanelDef.setPanelDefinitionName(refpandef.getName());
                        // Component links are checked only for panels whose own link was just
                        // resolved, using the same id-then-name rule.
                        CustomComponentDefinitionList custcompdeflist = custPanelDef.getCustomComponentDefinitionList();
                        for (Iterator custcompiter = custcompdeflist.iterator(); custcompiter.hasNext();)
                        {
                            CustomComponentDefinition custcompdef = (CustomComponentDefinition) custcompiter.next();
                            long custcompid = custcompdef.getComponentDefinitionId();
                            String custcompabbrevname = custcompdef.getComponentDefinitionAbbrevName();
                            String custcompname = custcompdef.getComponentDefinitionName();
                            ComponentDefinition refcompdef = compdefList.getComponentDefinitionById(custcompid);
                            if (refcompdef == null || refcompdef.getName().equals(custcompname) == false || refcompdef.getAbbrevName().equals(custcompabbrevname) == false) {
                                refcompdef = null;
                                if (searchby.equals(ABBREVNAME)) {
                                    if (custcompabbrevname != null) {
                                        refcompdef = compdefList.getComponentDefinitionByAbbrevName(custcompabbrevname);
                                    }
                                    else {
                                        log.error(null, "Can't resolve CustomPanelDefinition: " + custcompname, "ComponentDefinitionAbbrevName is null - can't resolve Id: " + custcompdef.getId());
                                    }
                                } 
                                else if (searchby.equals(NAME)) {
                                    if (custcompname != null) {
                                        refcompdef = compdefList.getComponentDefinitionByName(custcompname);
                                    }
                                    else {
                                        log.error(null, "Can't resolve CustomPanelDefinition: " + custcompabbrevname, "ComponentDefinitionName is null - can't resolve Id: " + custcompdef.getId());
                                    }
                                }
                                // now resolve the new component def
                                if (refcompdef != null) {
                                    log.entry("Repository Upkeep", "Exchanging Id for: " + refcompdef.getName());
                                    custcompdef.setComponentDefinitionId(refcompdef.getId());
                                    custcompdef.setComponentDefinitionAbbrevName(refcompdef.getAbbrevName());
                                    custcompdef.setComponentDefinitionName(refcompdef.getName());
                                }
                                else {
                                    // An unresolved component keeps its old link, and the panel is
                                    // still persisted with its other changes.
                                    log.error(null, "Can't resolve ComponentDefinition", "Can't resolve Component Definition for " + custcompabbrevname + " Id: " + custcompid);
                                    continue;
                                }
                            }
                        }    
                        // now save the resolved custom panel def
                        custPanelClient.persistIt(trans, custPanelDef);
                    }
                    else {
                        // A panel whose panel definition cannot be found stays unchanged and is
                        // not saved.
                        log.error(null, "Can't find Panel Definition for " + pandefabbrevname, "Can't find Panel Definition for " + pandefabbrevname + " PanelDefinitionId: " + pandefid);
                        continue;
                    }
                }
            }
            
            // Commits every panel update at once; an exception before this point leaves trans set,
            // so the finally block aborts them all.
            trans.end();
            trans = null;
    	}
    	finally {
    		if (trans != null)
    			trans.abort();
    	}
    }

    /**
     * Prints the command-line syntax to standard output; the searchby choices shown match the NAME
     * and ABBREVNAME constants.
     */
    public void usage() {
        System.out.println("Usage:");
        System.out.println("FixEventSetLinks --configpath <configpath> [--domain <domain>] [-username <username>] [--password <password>] [--searchby <name|abbrevname>] ");
    }
    
}
