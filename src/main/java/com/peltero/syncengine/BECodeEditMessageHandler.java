/*
 * Builds the CodeEditMessage list by copying every message held in the PERSISTENT lists into a new
 * CodeEditMessageList. The messageIds argument is never read, so the result does not depend on it.
 * The Class used as the lookup key is resolved once by name and then cached in a static field.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.datamodel.CodeEditMessageList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/*
    This handler assumes that base data the data for CodeEditMessage has already been fetched.
*/


public class BECodeEditMessageHandler implements BEClassHandler {
	
    /**
     * Set on the first call to assembleList and reused by later calls.
     */
    static Class codeEditMessageClass;

	public BECodeEditMessageHandler() {
		super();
	}

	public com.peltero.datamodel.PKList assembleList(
	            Transaction trans,
	            Session session,
	            BELists beLists, 
	            PKLists assembled, 
	            com.peltero.datamodel.PKList messageIds,
	            SemanticStack ss) throws PelteRoCriticalException {
	    
	    PKList plist = beLists.getLists("PERSISTENT").getList(codeEditMessageClass != null ? codeEditMessageClass : (codeEditMessageClass = classForName( "com.peltero.datamodel.CodeEditMessage" )));
	    CodeEditMessageList populated = new CodeEditMessageList();
	    try {
		    for (Iterator i = plist.iterator(); i.hasNext(); ) {
				// Any object in the persistent list that is not a CodeEditMessage fails here with
				// ClassCastException. A PelteRoIllegalArgumentException from add is rethrown below
				// as a critical failure, so no partial list is returned.
				populated.add((CodeEditMessage)i.next());
			}
		} catch (PelteRoIllegalArgumentException e) {
			throw new PelteRoCriticalException("BEAssembler: Could not add CodeEditMessage to list.", e);
		}
        return populated;
	}

	/**
	 * Looks up a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try { 
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// An Error is unchecked, so assembleList does not need to declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
