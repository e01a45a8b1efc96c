package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.handheldutils.SubmitStream;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * When called, compares the modules reported by the handheld in registry.bin
 * with the modules assigned to the user on the server, and populates the
 * SyncSession's WorkOrder with the modules in the handheld that need to be
 * installed, updated or deleted.
 */
class AuthenticationWorkOrder extends AuthenticationSegment {    
    /**
     * A handheld version starting with this prefix zeroes both counts for that module, so it is
     * only counted as ignored, whether or not the server assigns it.
     */
    private static final String IGNORE_VERSION = "XXXX";

    /**
     * The version check runs before the next segment; if it throws, the rest of the chain never
     * runs.
     */
    protected void invoke(PKRequest request, AuthenticationDetails details) throws PelteRoException {

        /* Figure out which apps need to be updated, based on the registry.bin file.
         * Set the xml header files with the XML fragments from the server modules
         */
        checkHHVersions(details);

        invokeNext(request, details);
    }
    
    /**
     * Examines the versions of software on the handheld and on the server and determines what (if anything) needs to be
     * updated (or is OK as-is).  Puts information about the handheld and server's versions into the 
     * WorkOrder of the passed-in details.  
     * 
     * @param details
     * @throws PelteRoException
     */
    private void checkHHVersions(AuthenticationDetails details) throws PelteRoException {
        // get handheld info
        SyncSession session = details.session;
        Transaction trans = session.getUpdateTransaction();
        Log log = details.log; 

        // The bin files were stored in the session by AuthenticationXml; the map may lack
        // registry.bin.
        Hashtable hashTableForBin = session.getBinFiles();
        byte[] registry = (byte[]) hashTableForBin.get("registry.bin"); 
        // On a relogin with app updates suppressed, registry.bin is neither read nor required. In
        // every other case its absence aborts authentication.
        if (session.getSuppressAppUpdate() && session.isRelogin()) {
        	log.debugln(Log.CONTROL, 4, "Skipping registry.bin processing");
        	
        } else if (registry != null) {
        	log.debugln(Log.CONTROL, 4, "Processing registry.bin");
            ArrayList xmlFragments = determineAppsToUpdate(trans, registry, details);
            // Set the "raw" xml data into session-wide storage, so it's available for submission
            // back to the handheld
            if (session.getXmlHeaderFiles().size() == 0) {
            	Hashtable newHash = HHXmlController.parseXML(xmlFragments);
            	session.setXmlHeaderFiles(newHash);
            }
       }  else {
            throw new PelteRoException("Handheld did not send registry.bin");
        }
    }

    /**
     * Given a transaction, retrieve from the server database the list of modules of the
     * session's user for the client's platform.
     * 
     * @param trans
     * @param clientos
     * @param session
     * @return
     * @throws PelteRoException
     */
    private ModuleList obtainModuleList(Transaction trans, ClientType clientos, SyncSession session)
            throws PelteRoException {
        PModuleClient pmc = new PModuleClient();
        return pmc.getIdList(trans, session.getUser(), clientos.getPlatform().toString());
    }
    
    /**
     * Per creator id, counts are 0 or 1 on each side, and the pair picks the action. The module is
     * the server's when the server has the id, otherwise the handheld's.
     */
    private static class ModuleEntry {
        Module module;
        int serverCount;
        int hhCount;
        String handheldVersion;
        ModuleEntry(Module module, int serverCount, int hhCount) {
            this.module = module;
            this.serverCount = serverCount;
            this.hhCount = hhCount;
        }
    }

    /**
     * Perform the logic required to determine which applications need to be updated, re-installed, or deleted, and 
     * perform some extra handling as necessary.
     * @param trans
     * @param registryFile
     * @param details
     * @return an ArrayList of the XML fragments of the server modules
     * @throws PelteRoException
     * @throws PelteRoLoginException
     */
    private ArrayList determineAppsToUpdate(Transaction trans, byte[] registryFile, AuthenticationDetails details) throws PelteRoException {
        SyncSession session = details.session;
        Log log = details.log; 
        ClientType clientOs = session.getClientType();

        // parse the registry.bin
        ModuleList hhList = extractHHModuleList(details, registryFile);

        // get list of server  versions
        ModuleList srvList = obtainModuleList(trans, clientOs, session);
        ArrayList xmlFragments = new ArrayList();
        
        // An empty server list aborts before any work order is built, even if the handheld reports
        // modules.
        if (srvList.size() == 0)
            throw new PelteRoLoginException(
                    "No applications are assigned to this user.  The synchronization has been aborted.");

		// Fragments come from every server module, including ones later ignored through the
		// ignore-version prefix.
		for(Iterator it = srvList.iterator(); it.hasNext();) {
			Module m = (Module)it.next();
			xmlFragments.addAll(m.getXmlFragments());
            log.debugln(Log.CONTROL,5,"Server module is: " + 
                    "Creator Id :" + m.getCreatorId() + "[" + m.getCreatorIdString() + "], "
                    + "Type: " + m.getType() + "," + " Version id " + m.getVersion());
		}
			

        WorkOrder workOrder = details.workOrder;
    
        HashMap entries = new HashMap();
        for(Iterator it = srvList.iterator(); it.hasNext(); ) {
           Module module = (Module)it.next();
           // Keyed by creator id string. A duplicate server id replaces the earlier entry and its
           // count stays 1.
           entries.put(module.getCreatorIdString(), new ModuleEntry(module, 1, 0));
        }
    
        for(Iterator it = hhList.iterator(); it.hasNext();) {
           Module module = (Module)it.next();
           // The same id reported twice by the handheld raises hhCount to 2, which ends in the
           // unexpected-combination exception below.
           ModuleEntry entry = (ModuleEntry)entries.get(module.getCreatorIdString());
           if (entry == null) {
               entry = new ModuleEntry(module, 0, 1);
               entries.put(module.getCreatorIdString(), entry);
           }
           else {
               entry.hhCount += 1;
           }
           // The last handheld record for an id supplies the version compared against the server.
           entry.handheldVersion = module.getVersion();
           
           if (entry.handheldVersion.startsWith(IGNORE_VERSION)) {
               entry.serverCount = 0;
               entry.hhCount = 0;
           }
        }
       
        // Set only for new installs and upgrades; deletions alone do not mark the session as
        // appupdate.
        boolean apupRequired = false;
        
        // HashMap iteration order is unspecified, so work order items do not follow server list
        // order.
        for(Iterator it = entries.values().iterator(); it.hasNext(); ) {
           ModuleEntry entry = (ModuleEntry)it.next();
           Module module = entry.module;
           if ((entry.hhCount == 0) && (entry.serverCount == 0)) {
               workOrder.incIgnoreCount(); 
           } 
           else if ((entry.hhCount == 0) && (entry.serverCount == 1)) {
               // New module creation! (becomes new_app)
               workOrder.addItem(module, 0);
               // Add [creatorId:0000000000000000] to the list of tableIds, and use ZERO as a timestamp
               // to signify new_module/first-install.
               TableId wildcard = TableId.makeWildcardForModule(module.getCreatorIdString());
               session.addSyncTable(wildcard, new Long(0l));
               apupRequired = true;
           }
           else if ((entry.hhCount == 1) && (entry.serverCount == 1)) {
               // Check if there is new version available in the server (becomes install_app)
               if(!entry.module.getVersion().equalsIgnoreCase(entry.handheldVersion)) {
                   // upgrade module (becomes install_app)
                   workOrder.addItem(module, 1);
                   // Add [creatorId:0000000000000000] to the list of tableIds, and use ZERO as a timestamp
                   // to signify new_module/first-install.
                   TableId wildcard = TableId.makeWildcardForModule(module.getCreatorIdString()); 
                   session.addSyncTable(wildcard, new Long(0l));
                   apupRequired = true;
               }
           }
           else if ((entry.hhCount == 1) && (entry.serverCount == 0)) {
               // A handheld-only module that is not enterprise is left installed and adds no work
               // order item.
               if (module.getEnterprise()) 
                   // Module must now be deleted (uninstall_app) only if it is an enterprise module
                   workOrder.addItem(module, 2);
           } 
           else  {
               // These cases should not be possible
               throw new PelteRoException("unexpected combination of server/handheld modules");
           }
        }
       
        if (apupRequired) { // Set session type to appupdate
            session.logSessionType("appupdate");
        }
        
        return xmlFragments; 
    }
    
    /**
     * Each registry record holds a long creator id, a string version, an int type and an int
     * enterprise flag (nonzero means true). Records are read until the stream is empty. A read
     * failure reports the partly filled module and aborts.
     */
    private ModuleList extractHHModuleList(AuthenticationDetails details, byte[] registryFile) throws PelteRoException {
        Log log = details.log;
        SubmitStream ssReg = new SubmitStream(registryFile);
        ModuleList hhList = new ModuleList();
        while (!ssReg.isEmpty()) {
            Module m = null;
            try {
                m = new Module();
                m.setCreatorId(ssReg.getSSLong());
                // The handheld module's id is its creator id.
                m.setId(m.getCreatorId());
                m.setVersion(ssReg.getSSString());
                m.setType(ssReg.getSSInt());
                m.setEnterprise(ssReg.getSSInt() != 0);
                hhList.add(m);
                log.debugln(Log.CONTROL,5,"Handheld module is: " + 
                        "Creator Id :" + m.getCreatorId() + "[" + PKUtils.getStringFromLong(m.getCreatorId()) + "], "
                        + "Type: " + m.getType() + "," + " Version id " + m.getVersion());
            } catch (PelteRoException e) {
                String err = "Problem with handheld module. " + m;
                log.error(e,"determineAppsToUpdate", err);
                throw new PelteRoException(err, e);
            }
        } 
        return hhList;
    }
    
}
