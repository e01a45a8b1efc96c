/*
 * Final sequencing task that builds the index tables response. It calls getPKListsFromTask for
 * SubmitBizLogicTask, collects the table definitions from the session's XML header files that have
 * a merge type, sorts them by descending table id, and emits them with the tables the
 * ConvertToHHTask gathered. The response is kept for getResponse until purge clears it.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.SequencingTask;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.PKResponse;
import com.peltero.control.SyncSession;
import com.peltero.handheld.HHTable;
import com.peltero.handheld.HHUpdateEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreateIndexTablesTask extends SequencingTask
{
    private PKResponse response = null;
    
    public CreateIndexTablesTask(BlackBoard parent) throws PelteRoException
    {
        super(parent);
    }

    public Object process(Object in, SemanticStack ss) throws PelteRoException
    {
        BlackBoard bb = parentBlackBoard;

        Session session = bb.getParentSession();
        
        bb.getPKListsFromTask(
            submitBizLogicTaskClass != null
                ? submitBizLogicTaskClass
                : (submitBizLogicTaskClass =
                    classForName(
                        "com.peltero.syncengine.SubmitBizLogicTask")));

        List tables = new ArrayList();

        // Each header file value is loaded as a table definition; definitions with no merge type
        // are skipped.
        for (Iterator i = session.getXmlHeaderFiles().values().iterator();i.hasNext();)
        {
            HHTable table = new HHTable(session);
            table.setDefinition((String)i.next());
            if (table.getDefinition().getMergeType() == null) continue;
            tables.add(table);
        }
        ConvertToHHTask convert = (ConvertToHHTask)bb.getTask(
            convertToHHTaskClass != null
                ? convertToHHTaskClass
                : (convertToHHTaskClass =
                    classForName(
                        "com.peltero.syncengine.ConvertToHHTask")));

        // sort the definitions in reverse order of table id
        Collections.sort(tables,new Comparator()
        {
            // Arguments are reversed for descending order: table ids 3, 7, 5 sort to 7, 5, 3.
            public int compare(Object o1, Object o2)
            {
                HHTable t1 = (HHTable)o1;
                HHTable t2 = (HHTable)o2;
                return t2.getDefinition().getTableId().compareTo(t1.getDefinition().getTableId());
            }
        });
                         
        
        // If there is no ConvertToHHTask, response keeps its current value, null unless an earlier
        // call set it.
        if(convert != null) {
            HashMap componentTables = convert.getTables();
            
            HHUpdateEmitter e = new HHUpdateEmitter(1L,session,false);

            HHXlatorNew x = new HHXlatorNew((SyncSession)session,componentTables);

            x.populateEmitterWithTables(e,tables,false);

            // The response is built from the session's current update state.
            HHUpdateEmitter.HHUpdateResponse resp = e.getResponse(session.getUpdateState(),false);

            response = resp.getResponse();
        }

        return response;
    }

    public PKResponse getResponse() 
    {
        return response;
    }
    
    /**
     * Drops the response only when no lists are to be retained.
     */
    public synchronized void purge( HashMap retainLists )
        throws PelteRoException
    {
        if ( retainLists.size() == 0 )
            response = null;
    }
    /**
     * Static caches for the task Class keys, filled lazily by classForName.
     */
    static Class submitBizLogicTaskClass;
    static Class convertToHHTaskClass;

    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage( ) );
        }
    }
}
