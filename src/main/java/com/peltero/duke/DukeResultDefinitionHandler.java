/*
 * Reads result definitions as event sets, using the event set handler it extends with
 * DukeResultDefinition.xml as the query file. Each id-list reply becomes one ResultDefinition for
 * the given event set name, with an id mapped from that name and one event code carrying that id.
 * After a detail translation, each event set gets an event code with its own id. The hierarchy is
 * then collapsed with a root inserted, and each set's event codes are printed.
 */
package com.peltero.duke;

import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventSet;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ResultDefinition;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Collection;
import java.util.Iterator;

public class DukeResultDefinitionHandler extends DukeEventSetHandler {

    /**
     * Holds the list class. It is loaded by the constructor on first use and reused after that.
     */
    static Class resultDefinitionListClass;

    /** Constructs the handler. */
    public DukeResultDefinitionHandler() throws PelteRoException {
        super(
            "ResultDefinition",
            			resultDefinitionListClass == null ?
            			(resultDefinitionListClass = classForName("com.peltero.datamodel.ResultDefinitionList")):					
            		resultDefinitionListClass,
            "DukeResultDefinition.xml");

        // The handler registers itself as its own id iterator creator.
        setIdIteratorCreator(this);
    }
    
    /**
     * Prints each name from ResultKeeper and returns the array unchanged. An empty array prints
     * nothing.
     */
    protected String[] getEventSetNames()    {
      String[] eventSetNames = ResultKeeper.getInstance().getEventSetNames();
      for (int i = 0; i < eventSetNames.length; i++) {
    	  String eventSetName = eventSetNames[i];
    	  System.out.println("DukeResultDefinitionHandler : " + eventSetName);
      }
      return eventSetNames;
    }
    
    @Override
	protected void translated(BackendSession bsess, BackendArgs args, PKList l) throws PelteRoException {
    	// Add event codes, collapse the hierarchy and output the result
    	// definition ids and their children event codes
          SemanticStack ss = bsess.getLog().getStack();

    	  // For id requests this only closes the stack entry. Everything below runs for detail
    	  // requests alone.
    	  if (!args.isDetailRequest()) {
    		  ss.end();
    		  return;
    	  }
    	  EventSetList outList =(EventSetList) l;
    	  // Event codes are added before collapsing, so collapseAndInsertRoot works on sets that
    	  // already carry a code with their own id.
    	  addEventCodes(outList);
          SemanticStack ssp = ss.start("collapse Hierarchy size " + outList.size());
          outList.collapseAndInsertRoot();
          ssp.end("After collapsing " + outList.size());
	      for(Iterator iterator = outList.iterator(); iterator.hasNext();) {
	    	  EventSet eventSet = (EventSet) iterator.next();
	    	  Collection eventCodes = eventSet.getEventCodes();
	    	  StringBuffer buff = new StringBuffer();
	    	  for(Iterator iterator1 = eventCodes.iterator(); iterator1.hasNext();) {
	    		  EventCode ec = (EventCode) iterator1.next();
	    		  buff.append(", " + ec.getId());
	    	  }
	    	  System.out.println("EventSet " + eventSet.getId() + " Eventcodes " + buff.toString());
	    	  
	      }
         ss.end();
    }
    
    
    void addEventCodes(EventSetList outList) throws PelteRoInvalidIdException {
       for (Iterator iterator= outList.iterator(); iterator.hasNext();) {
   		EventSet es = (EventSet) iterator.next();
   		// An event set with id 42, for example, gets an EventCode whose id is also 42.
   		es.addEventCode(new EventCode(es.getId()));
   		System.out.println("Adding event code for eventset " + es.getDefinitionCode() + " id  " + es.getId());
   	}
    	
    }
    
    @Override
	protected void translateIdList(BackendResponse response, BackendSession bsess, String eventSetName, PKList outList) throws PelteRoException {
 		// create ResultDefinition object and add it to the output list
		String syncKey = DOMHelper.getElementValue(response.getElement(), "Payload/EventSetHierarchy/Key") ;
 		// The key read from Payload/EventSetHierarchy/Key becomes this definition's sync key.
 		ResultDefinition rd = new ResultDefinition();
 		rd.setSyncKey(syncKey);
        bsess.getLog().debugln(Log.BACKEND, 4, "ResultDef Id List.Key " + syncKey);

 		rd.setDefinitionCode(eventSetName);
 		// The id is derived from the definition code, so setDefinitionCode has to run first. Its
 		// single event code then reuses that id.
 		rd.setId(UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(), DukeBackend.remapType(rd), rd.getDefinitionCode()));
 		rd.setName(eventSetName);
 		rd.addEventCode(new EventCode(rd.getId()));
 		outList.add(rd);
 	}
    /**
     * Rethrows a missing class as NoClassDefFoundError, so the constructor that calls it need not
     * declare ClassNotFoundException.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	


}
