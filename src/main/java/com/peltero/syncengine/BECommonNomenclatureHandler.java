/*
 * Base for nomenclature handlers that need no per-object assembly; the session, transaction and
 * other lists are not consulted.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

/*
    Returns the list it is given unchanged.
*/
public abstract class BECommonNomenclatureHandler implements BEClassHandler {

    /**
     * Declared final, so subclasses cannot override this pass-through.
     */
    public final PKList  assembleList( Transaction trans,
	    						  	   Session session,           						
	            				  	   BELists beLists, 
	            				  	   PKLists alreadyAssembledLists,
	            				  	   PKList idList,
	            				  	   SemanticStack ss) throws PelteRoException {
	    return idList;
	}

}
