/*
 * Merges retrieved back-end data into one PKList per class and assembles each through its class
 * handler. process accepts input carrying exactly one PK list and calls assemble. assemble
 * collects changes with getPKChanges, runs the handlers for ordered classes first and the rest
 * after, and records each result in assembledSoFar. That field persists across calls until purge
 * drops the lists not retained, and ApplyBizLogicTask reads copies of it through
 * getAssembledSoFar. Writes and copies synchronize on the field itself.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.blackboard.Task;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;

import java.util.HashMap;
import java.util.Iterator;

public class AssembleTask extends UpdateTask {
    
    /**
     * Handlers receive this, so each class can use the lists assembled before it.
     */
    private PKLists assembledSoFar = new PKLists();

    public AssembleTask(Transaction trans, Session session) 
            throws PelteRoException {
        super(trans, session);
    }
    
    public AssembleTask(BlackBoard b) throws PelteRoException {
        super(b);
    }
    
    public Task.Result process(Task.Input toProcess, Link link, 
            SemanticStack ss) throws PelteRoException {
        BELists prevBELists = (BELists)toProcess.getObject();
        PKLists pklists = prevBELists.getPKLists();
        // Any count other than one, including zero, is rejected.
        if (pklists.size() != 1) throw new PelteRoException(
            "Too many lists being processed."
        );
        return assemble(prevBELists, ss);
    }
    
    /**
     * Collects the changed PKSyncObjects from the retrieved data into 
     * PKLists, then assembles each list with the handler for its class. 
     * Classes with a fixed assembly order are handled first, the remaining 
     * lists afterwards. Each assembled list is added to assembledSoFar.
     */
    Task.PKListsResult assemble(BELists dataRetrievedSoFar, 
            SemanticStack ss)  throws PelteRoException {

        PKLists listsToAssemble = getPKChanges(dataRetrievedSoFar);
        PKList populatedList = null;
        PKLists newlyAssembled = new PKLists();
        
        BEClassHandlers handlers = BEClassHandlers.getInstance();
        
        //process the classes in priority order
        Iterator classiter = handlers.getOrderedClassesForAssembly();
        SemanticStack ssPointer;
        while (classiter.hasNext()) {
            Class clazz = (Class)classiter.next();
            BEClassHandler handler = 
                handlers.getHandlerByClassName(clazz.getName(),false);
            // Null means no changes of this class were retrieved, so the ordered pass skips it.
            PKList list = listsToAssemble.getList(clazz);
            populatedList = null;
            if (list != null) {
                ssPointer = (ss.start("Assembling ordered " + 
                        list.getAllowedClass()));
                populatedList = handler.assembleList(trans, session, 
                        dataRetrievedSoFar.getBELists(list), assembledSoFar,
                        list, ssPointer);
                // Inserts lock the field, as getAssembledSoFar and purge do.
                synchronized(assembledSoFar) {
                    assembledSoFar.insertList(populatedList);
                }
                newlyAssembled.insertList(populatedList);
                ssPointer.end(" " + 
                        populatedList.getAllowedClass() + 
                        " [" + populatedList.size() + "]");
            }
        }
        
        //process the remaining classes
        for (Iterator i = listsToAssemble.iterator(); i.hasNext();) {
            PKList list = (PKList) i.next();
            
            // Skips classes already in assembledSoFar, whether from the ordered pass above or from
            // an earlier call not yet purged; such a list is not assembled again.
            if (assembledSoFar.getList(list) == null) {
            
                String classname = list.getAllowedClassName();
                ssPointer = 
                    (ss.start("Assembling [" + classname + "]"));
                populatedList = null;
                try {
                    BEClassHandler handler = 
                        handlers.getHandlerByClassName(classname,true);
                    // Without a handler the list is left out of the result and the stack entry
                    // ends with "Did not Assemble".
                    if (handler != null) {
                        populatedList = handler.assembleList(trans, session, 
                                dataRetrievedSoFar.getBELists(list), 
                                assembledSoFar,list,ssPointer);
                        synchronized(assembledSoFar) {
                            assembledSoFar.insertList(populatedList);
                        }
                        newlyAssembled.insertList(populatedList);
                    }
                } catch (PelteRoException e) {
                    // The cause is appended as text rather than chained.
                    throw new PelteRoLogException(
                        "Couldn't get data List for " + classname + 
                        "\n" + e);
                }
                
                if (populatedList != null) 
                	ssPointer.end("<" + populatedList.getAllowedClass().toString() +
                		" " + populatedList.size() + ">");
                else
                	ssPointer.end("Did not Assemble");
            }
        }

        return new Task.PKListsResult(newlyAssembled);
    }

    public PKLists getPKChanges(BELists dataRetrievedSoFar) 
            throws PelteRoException, PelteRoCriticalException, 
                    PelteRoLogException {
        PKLists changes = new PKLists("PKLIST");

        for (Iterator i = dataRetrievedSoFar.iterator(); i.hasNext();) {
            PKLists listsToAssemble = (PKLists)i.next();
            
            for (Iterator j = listsToAssemble.iterator(); j.hasNext();) {
                PKList list = (PKList)j.next();
    
                try {
                    // A fresh empty list of the same concrete class, made through its no-argument
                    // constructor, is inserted for each source list so every class has a target
                    // before any objects are copied.
                    PKList emptyList = (PKList)list.getClass().newInstance();
                    changes.insertList(emptyList);
                } catch (IllegalAccessException e) {
                    throw new PelteRoCriticalException(
                            "Could not create empty list to populate\n", e);
                } catch (InstantiationException e) {
                    throw new PelteRoCriticalException(
                            "Could not create empty list to populate\n", e);
                }
            }
        }

        for (Iterator i = dataRetrievedSoFar.iterator(); i.hasNext();) {
            PKLists listsToAssemble = (PKLists)i.next();
    
            for (Iterator j = listsToAssemble.iterator(); j.hasNext();) {
                PKList list = (PKList)j.next();

                for (Iterator k = list.iterator(); k.hasNext();) {
                    PKSyncObject pkobj = (PKSyncObject)k.next();
                    
                    // An object is copied only if its id is not yet in the target, so the first
                    // source in iteration order wins; if two sources both hold id 7 for one class,
                    // only the earlier one is kept.
                    if (!changes.getList(list).contains(pkobj.getObjectId())) {
                        changes.getList(list).add(pkobj);
                    }
                }
            }
        }
        
        return changes;
    }
    
    PKLists getAssembledSoFar() {
        try {
            synchronized(assembledSoFar) {
                // The checked clone failure becomes an unchecked IllegalArgumentException.
                return (PKLists)assembledSoFar.shallowClone();
            }
        } catch (CloneNotSupportedException e) {
            throw new IllegalArgumentException("Trouble cloning list. " + e);
        }
    }
    
    
    public synchronized void purge(HashMap retainLists) 
            throws PelteRoException {
        super.purge(retainLists);
        
        //clear out assembledSoFar.
        synchronized(assembledSoFar) {
            for (Iterator i = assembledSoFar.iterator(); i.hasNext();) {
                PKList l = (PKList)i.next();
                // A list stays only when its class maps to a non-null value in retainLists;
                // anything else is removed through the iterator.
                if (retainLists.get(l.getClass()) == null) i.remove();
            }
        }
    }
}
