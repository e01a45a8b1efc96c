/*
 * Backend factory that supplies definition lists after clinical-event ids are fetched.
 * applyFilterLogicAfterGetIdsForClinicalEventsList first flags each event instance the client
 * marked important. It then chooses where to read the matching definition list by comparing the
 * requested list class's name. Result and note definitions come from the session's backend data,
 * and any other type comes from the assemble task's output on the sync blackboard. A missing list
 * raises an exception rather than returning null.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BackendFactory;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.ClinicalEventList;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.SetInstance;
import com.peltero.datamodel.SetInstanceList;
import com.peltero.persistencemodel.PClientFlagged;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class SiemensBackendFactory extends BackendFactory {


    public SiemensBackendFactory
        (Class backendClass)
    {
        super(backendClass);
    }

    public void personalizeAccountList
        (Session session,
         AccountList accountList,
         BEData beData)
       throws  PelteRoException
    {
        // Doing nothing could be a reasonable choice.
    }

    static Class resultDefinitionListClass;
    static Class noteDefinitionListClass;
    static Class assembleTaskClass;
    
     
    public EventSetList applyFilterLogicAfterGetIdsForClinicalEventsList(
                                                     ClinicalEventList currentList,
                                                     Transaction trans,
                                                     Session session,
                                                     long moduleId,
                                                     SetInstanceList.FilterType filterType,
                                                     Class defListType,
                                                     PClientFlagged client
                                                     ) throws  PelteRoException
       {  
        // Important ids are looked up for the current user; an instance is flagged only when its
        // id is in that list, and other instances are left as they are rather than cleared.
        PKList importIds  = client.getImportantIdList(trans, session.getUser());
        
        for (Iterator iter = currentList.iterator(); iter.hasNext(); ) {
            SetInstance inst  = (SetInstance) iter.next();
            if (importIds.getObjectById( inst.getId()) != null)
                 inst.setImportant(true);                       
        }
        // The cast happens before the branch, so the session passed here must be a SyncSession
        // even when the blackboard is not used.
        SyncSession ss =(SyncSession) session;
        BlackBoard bb = ss.getBlackBoard();
        EventSetList setDefs = null;
        
        // Classes are compared by name, and each class is looked up once and cached in a static
        // field.
        if (defListType.getName().equals((resultDefinitionListClass == null ? 
                resultDefinitionListClass = classForName("com.peltero.datamodel.ResultDefinitionList"): resultDefinitionListClass).getName()))
        {
            setDefs = (EventSetList) session.getBEData().getResultDefinitionIdList( session.getUser(),   session.getLog().getStack());
            
        }
        else if (defListType.getName().equals((noteDefinitionListClass == null? 
                noteDefinitionListClass = classForName("com.peltero.datamodel.NoteDefinitionList"): noteDefinitionListClass).getName()))
        {
            setDefs = (EventSetList) session.getBEData().getNoteDefinitionIdList( session.getUser(),   session.getLog().getStack());
        }

        else
        {
            // Any other list type is taken from what the assemble task left on the blackboard for
            // that type.
            setDefs = (EventSetList) bb.getPKListFromTask( assembleTaskClass == null ? 
                    assembleTaskClass = classForName("com.peltero.syncengine.AssembleTask") : assembleTaskClass, defListType);   
            
        }
        
         // Null from any of the three sources ends in the same exception, which names the
         // requested type.
         if (setDefs == null )
             throw new PelteRoException("Unable to retrieve assembled " + defListType + " from black board");
         return setDefs;
           
       }

        
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
