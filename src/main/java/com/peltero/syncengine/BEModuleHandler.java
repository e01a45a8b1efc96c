/*
 * Resolves each module in the incoming id list to the instance held under the "PERSISTENT" source
 * of the BELists, keeping input order and dropping ids with no match. Any PelteRoException from
 * the lookup aborts the whole call as a PelteRoCriticalException.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEModuleHandler implements BEClassHandler {
	
	
	
	/**
	 * Null until first use, then holds the Module class loaded by classForName.
	 */
	static Class moduleClass;

	/**     
	 * @param trans Transaction
	 * @param session Session
	 * @param beLists BELists
	 * @param assembled PKLists
	 * @param moduleIds PKList
	 * @param ss SemanticStack
	 * @throws PelteRoCriticalException
	 * @return PKList 
	 */
	public PKList assembleList(Transaction trans, Session session,
			BELists beLists, PKLists assembled, PKList moduleIds, SemanticStack ss)
			throws PelteRoCriticalException {
		
		PKList persist = beLists.getLists("PERSISTENT")
    			.getList(moduleClass == null ? moduleClass = classForName("com.peltero.datamodel.Module") : moduleClass);
		ModuleList populated = new ModuleList(); 		 
        Iterator i = moduleIds.iterator();
        while(i.hasNext()){
        	Module m = (Module) i.next();
        	try {
        		// Looked up by object id; the persistent instance, not the incoming one, goes into
        		// the result.
        		Module persistModule = (Module) persist.getObjectById(m.getObjectId());
        		if(persistModule != null) {
        			populated.add(persistModule);
        		}
        	} catch (PelteRoException e) {
        		throw new PelteRoCriticalException("BEAssembler.assembleModuleList : Could not add Module to list.\n" , e); 
        	}	
        }	
        return populated;
	}

 	/**
 	 * Wraps ClassNotFoundException in NoClassDefFoundError so that the failure surfaces as an
 	 * Error on first use.
 	 */
 	static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
