/*
 * A blackboard task that turns one PKList per call into handheld response content. process uses
 * the parent chain's empty list flagged failed when the input is an exception, derives the
 * handheld tables for the list, runs HHAssemblerNew against the session's update state, and
 * records the response by list class along with every table seen. getResponse and getTables expose
 * that gathered state, and purge drops it when no lists are to be retained.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.blackboard.Task;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.PKResponse;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.handheld.HHUpdateState;
import com.peltero.utils.PKUtils;

import java.util.HashMap;
import java.util.Iterator;

public class ConvertToHHTask extends Task
{
    private HashMap responses = new HashMap();
    private HashMap allProcessedTables = new HashMap();
    
    /**
     * Opting into exception handling matches process, which turns a PelteRoException input into a
     * failed empty list.
     */
    public ConvertToHHTask(BlackBoard parent)
    {
        super(parent);
        setHandlesExceptions(true);
    }

    public Result process(Input toProcess, Link link, SemanticStack ss)
            throws PelteRoException
    {
        // Calls that hold the same mutex object run one at a time.
        synchronized (mutex)
        {
        	long start = System.currentTimeMillis();
            PKLists lists = new PKLists();
            PKList list = null ;
            
            if ( toProcess.getObject() instanceof PelteRoException ) {
                // A failed chain still yields a list of the expected class, so the assembler can
                // mark it failed and produce a response for it.
                list = link.getParentChain().getEmptyList();
                Log.systemDebugln( "Chain failure: " + list );
                list.setFailed( true );
            }
            else {
                list = (PKList) toProcess.getObject();
            }
            
            lists.insertList(list);
            
            SemanticStack stack = ss.start("Converting list: "+list.getClass().toString());
            
            SemanticStack s = stack.start("Generate Tables");
            HashMap tables = new HashMap();
            // lists holds just the one input list; the loop gathers the handheld tables it maps
            // to.
            for (Iterator i = lists.iterator();i.hasNext();)
            {
                PKList l = (PKList)i.next();
                tables.putAll(HHAssemblerNew.tablesForList(l, parentBlackBoard.getParentSession().getHandheldTables()));
            }
            s.end();
         
            s = stack.start("Creating Assembler");
            HHAssemblerNew assembler = new HHAssemblerNew(parentBlackBoard.getParentSession(), tables);
            if ( list.getFailed() ) {
                assembler.setFailed();
            }
            s.end();
            
            s = stack.start("Creating HHUpdateResponse for link " + link.toShortString());
            HHUpdateState hus = parentBlackBoard.getParentSession().getUpdateState();
            HHUpdateEmitter.HHUpdateResponse r = null ;
            // Without an update state no response is built, nothing is stored in responses and the
            // result carries null.
            if(hus != null) {
                r = assembler.getContent(lists, false, false, hus);
            }
            s.end();
            
            s = stack.start("Adding to responses");
            
            if(r != null)
                addToResponses(list.getClass(), r.getResponse());
            
            s.end();
            stack.end();
        
            parentBlackBoard.getLog().entry("Changed PKObjects", PKUtils.stripDataModel(list.getClass().getName()) + ": " + assembler.getStatusString());
            
            // Locked separately because tables from every call accumulate in this shared map.
            synchronized (allProcessedTables)
            {
                allProcessedTables.putAll(tables);
            }
            
            Result result = new PKResponsesResult(toProcess.getList(), r != null ? r.getResponse() : null); 
            
            result.setStartTime(start);
            
            return result;
        }
    }

    /**
     * Keyed by list class, so a later conversion of the same class replaces the earlier response.
     */
    private synchronized void addToResponses(Class klass, PKResponse r) {
        responses.put(klass, r);
    }
    
    public synchronized PKResponse getResponse(Class klass) {
        return (PKResponse) responses.get(klass);
    }
    
    public HashMap getTables() {
        return allProcessedTables;
    }
    
    
    /**
     * Clears state only when no lists are to be retained; otherwise everything is kept.
     */
    public synchronized void purge( HashMap retainLists ) throws PelteRoException
    {
        if ( retainLists.size() == 0 )
        {
            responses = null;
            allProcessedTables = null;
        }
    }
}
