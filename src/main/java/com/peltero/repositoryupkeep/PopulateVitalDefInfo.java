/*
 * Reads the vital definition groups from the comma-separated vitaldefinfo.txt file in the dbinit
 * directory and saves them as VitalDefinitionInfo records in the caller's transaction. run signs
 * in through initialize, which must come first because it sets the shared fields. It then loads
 * the backend definitions and the persisted groups, and passes each file line to process. process
 * reuses a persisted group with the same name, or creates one with a new id, and resolves each
 * definition name to its backend id. main runs everything in one transaction: it commits on
 * success and aborts if an exception escapes.
 */
package com.peltero.repositoryupkeep;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoConfigException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionInfo;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.persistencemodel.PVitalDefinitionInfoClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *        This utility sets or updates the VitalDefinitionInfo list
 *        from this file: <br>
 *        <pre>
 *        Name, Abbrev, DefinitionNames ...
 *        
 *        "Name" - the user visible name of the group
 *        "Abbrev" - the abbreviated name
 *        any other field is considered to be the name of a VitalDefinition
 *    </pre>
 *        If there is more than one definition in the line then the
 *        group is considered to be a summary (all VitalDefinitions are
 *        added in the order they occure on the line and a summary group is created).
 */

public class PopulateVitalDefInfo
{
    /**
     * Set by initialize and read by run and process; until initialize has run they are null.
     */
    protected Session session;
    protected Log log;
    protected User user;
    protected BEData beData;
    protected Transaction trans;
    /**
     * Supplies new group ids, the persisted groups and the final persist.
     */
    protected PVitalDefinitionInfoClient infoClient;
    
    /**
     * Signs in as the setup admin user from the configuration and throws
     * PelteRoConfigException if the backend rejects it.
     */
    void initialize(Transaction trans) throws PelteRoException
    {
         // Kept so that process can draw unique ids in the same transaction that run later
         // persists into.
         this.trans = trans;
         user = new User(Configuration.SetupAdminUser.getValue(),
                         Configuration.SetupAdminPassword.getValue(),
                         Mobilizer.getInstance().getDomain());
         log  = new Log(true, user);
         session = Mobilizer.getInstance().createSession(log, user);               
         beData = BERepository.getInstance().createBEData(session);
         // verify "main" user
         Status status = beData.getAuthenticationStatus(user, session.getLog().getStack());
         if (!status.isSuccess())
         {
            throw new PelteRoConfigException("invalid setup user or password");
         }
         // Replaces the user built from the configured credentials with the backend's full record,
         // and points the log at it.
         user = beData.getUserInfo(user, session.getLog().getStack());
         log.setUser(user);
         infoClient = new PVitalDefinitionInfoClient();
    }
    public void run(Transaction trans) throws Exception
    {
         initialize(trans);
         // Two steps: fetch the id list, then the full definitions. process looks names up in the
         // full list.
         VitalDefinitionList idList = beData.getVitalDefinitionIdList(user, session.getLog().getStack());
         VitalDefinitionList beDefList = beData.getVitalDefinitionList(user, idList, session.getLog().getStack());
         // Groups already stored. process looks them up by name to choose update or create, and by
         // definition id to find definitions claimed by another group.
         VitalDefinitionInfoList persistList = (VitalDefinitionInfoList)infoClient.getAll(trans);
         
         String filesep = System.getProperty("file.separator");
         String fileName = new StringBuffer().append(Const.path).append("dbinit").append(filesep).toString();
         fileName = new StringBuffer().append(fileName).append("vitaldefinfo.txt").toString();
         
         // The reader is opened before the try, so a failed open leaves nothing to close.
         BufferedReader reader = new BufferedReader(new FileReader(fileName));
         String s;
         VitalDefinitionInfoList infoList = new VitalDefinitionInfoList();
         try
         {
         while ((s = reader.readLine()) != null)
         {
             String name = null;
             String abbrevname = null;
            
             // StringTokenizer skips empty fields and does not trim, so "Vitals, V, Pulse" yields
             // name "Vitals", abbreviation " V" and definition " Pulse" with its leading space. A
             // blank line, or a line with only a name, throws NoSuchElementException at the next
             // two calls.
             StringTokenizer tokenizer = new StringTokenizer(s, ",");
             name = tokenizer.nextToken();                  
             abbrevname = tokenizer.nextToken();
             ArrayList defNames = new ArrayList();
             while (tokenizer.hasMoreElements())
             {
                 String defName = tokenizer.nextToken();
                 defNames.add(defName);                 
             }
             // A line with only a name and an abbreviation is rejected, so every group holds at
             // least one definition.
             if (defNames.size() == 0)
             {                 
                    throw new PelteRoIllegalArgumentException(new StringBuffer().append("No VitalDefinitions found for: ").append(name).toString());
             }
             Log.rawDebugln(new StringBuffer().append("Loading: ").append(name).toString());
             // infoList is passed in as the load list, so process can see the groups from earlier
             // lines. The current group is added only after process returns.
             infoList.add(process(name, abbrevname, defNames, beDefList, persistList, infoList));
         }
         }
         finally
         {
             reader.close();
         }
         // Everything is persisted in one call after the whole file is read, so an error on any
         // line leaves no groups persisted by this method.
         infoClient.persistIt(trans, infoList);
    }
    
    private VitalDefinitionInfo process(String name, String abbrevname, ArrayList defNames, 
                                         VitalDefinitionList beDefList, VitalDefinitionInfoList persistList, VitalDefinitionInfoList loadList) throws PelteRoException
    {
        // An existing group with the same name keeps its id and is updated in place.
        VitalDefinitionInfo info = (VitalDefinitionInfo)persistList.getDefinitionByName(name);
        if (info == null)
        {
              Log.rawDebugln(new StringBuffer().append("    New Info: ").append(name).toString());
              info = new VitalDefinitionInfo();
              info.setId(infoClient.getUniqueId(trans));
              info.setName(name);
        }
        else
        {
            Log.rawDebugln(new StringBuffer().append("   Updating: ").append(name).toString());
            // remove existing definitions
            info.getVitalDefinitionList().removeAll();
        }
        info.setAbbrevName(abbrevname);
        // Two or more names make a composite group and exactly one makes a single group. Zero
        // names never get here because run rejects them.
        if (defNames.size() > 1)
        {
             info.setType(VitalDefinitionInfo.TYPE_COMPOSITE);  // summary info    
        }
        else
        {
             info.setType(VitalDefinitionInfo.TYPE_SINGLE);  // non-summary info
        }
        for (int i = 0; i < defNames.size(); i++)
        {
            // An unknown name throws and ends the whole run, so main rolls the transaction back.
            VitalDefinition beDef = (VitalDefinition)beDefList.getDefinitionByName((String)defNames.get(i));
            if (beDef == null)
            {
                throw new PelteRoIllegalArgumentException(new StringBuffer().append("Unknown vital definition: ").append(defNames.get(i)).toString());
            }
            // A fresh entry that carries only the backend id and the sort order.
            VitalDefinition def = new VitalDefinition();
            long defId = beDef.getId();
            VitalDefinitionInfo load = loadList.getVitalDefinitionInfo(defId);
            VitalDefinitionInfo persist = persistList.getVitalDefinitionInfo(defId);
            // A definition is rejected if an earlier line of this file used it, or if a stored
            // group with a different id holds it. Example: Pulse is stored in group 7 and the file
            // now lists Pulse under group 9, so this throws. Listing it again under group 7
            // passes.
            if ((load != null) || ((persist != null) && (persist.getId() != info.getId())))
            {
                throw new PelteRoIllegalArgumentException(new StringBuffer().append("VitalDefinition already in VitalDefInfo: [").append(defNames.get(i)).append("] ").append("\nload: ").append(load).append("\npersist: ").append(persist).toString());
            }
            def.setId(defId);
            // Sort order is the position on the line, starting at 1.
            def.setSortOrder(i+1);
            info.setDefinition(def);
        }
        return info;
    }
    
    
	public static void main(String[] args)
    {
        Transaction trans = null;
        try
        {                        
            Mobilizer.getInstance().initialize(args, 16405L);
            trans = new Transaction();
            trans.start();
            new PopulateVitalDefInfo().run(trans);
            trans.end();
            // Cleared only after a successful end, so the finally block aborts exactly when start,
            // run or end has thrown.
            trans = null;
            Log.systemDebugln("Changes commited");
        } catch (Exception ex) {
            ex.printStackTrace();					
        } finally {
            if (trans != null) {
                trans.abort();
                Log.systemDebugln("Errors detected; changes rolled back");
            }
        }
    }    
}
