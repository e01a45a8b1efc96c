/*
 * Assembles notes through the generic BESastHandler logic with the Note class and PNoteClient.
 * When the BERepository singleton reports that the backend supplies viewed status, it then has the
 * session's backend data query viewed records for the result under the "ClinicalNotes" category.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.persistencemodel.PNoteClient;
import com.peltero.repository.Transaction;

public class BENoteHandler extends BESastHandler {
    

    /**
     * Filled with the Note class the first time a handler is constructed.
     */
    static Class noteClass;

    /**
     * Constructor
     */
    public BENoteHandler() {
        super(noteClass == null ? noteClass = classForName("com.peltero.datamodel.Note") : noteClass, new PNoteClient());
    }
 
    /**     
     * @param trans Transaction
     * @param session Session
     * @param beLists BELists
     * @param assembled PKLists
     * @param compIds PKList
     * @param ss SemanticStack
     * @throws PelteRoException
     * @return PKList 
     */
    public PKList assembleList(Transaction trans, Session session, BELists beLists, PKLists assembled, PKList compIds, SemanticStack ss) throws PelteRoException {
        PKList populated = super.assembleList(trans, session, beLists, assembled, compIds, ss);
        
        // if the backend implementation provides the viewed status information, query it
        if (BERepository.getInstance().useViewedStatusFromBackend()) {
        	populated = assembleUsingBackend(session, populated, ss);        	
        }
        
        return populated;
    }

	/**
	 * Returns the same list it received, so the result carries whatever queryViewedRecords did to
	 * it; subclasses can override this method to use another query.
	 */
	protected PKList assembleUsingBackend(Session session, PKList populated, SemanticStack ss) throws PelteRoException {     	
    		session.getBEData().queryViewedRecords(populated, "ClinicalNotes", ss);
    	return populated;
	}
	
	 /**
	  * Converts ClassNotFoundException to NoClassDefFoundError for the constructor's class lookup.
	  */
	 static Class classForName(String className) {
	        try {
	          return Class.forName(className);
	        } catch (ClassNotFoundException ex) {
	          throw new NoClassDefFoundError(ex.getMessage());
	        }
	    }
}
