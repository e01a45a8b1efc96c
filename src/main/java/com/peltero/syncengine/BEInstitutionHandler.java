/*
 * Resolves each institution in the incoming id list to the instance held under the "PERSISTENT"
 * source of the BELists, returning only those found, in input order. The Institution class object
 * is loaded on the first call through classForName and cached in a static field for later calls.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEInstitutionHandler implements BEClassHandler {
    
    

    /**
     * Null until the first assembleList call, which loads and stores the Institution class.
     */
    static Class institutionClass;

    /**     
     * @param trans Transaction
     * @param session Session
     * @param beLists BELists
     * @param assembled PKLists
     * @param institutions PKList
     * @param ss SemanticStack
     * @throws PelteRoCriticalException
     * @return PKList 
     */
    public PKList assembleList(Transaction trans, Session session,
    		BELists beLists, PKLists assembled, PKList institutions, SemanticStack ss)
    		throws PelteRoCriticalException {
    	
    	PKList persist = beLists.getLists("PERSISTENT")
    	.getList(institutionClass == null ? institutionClass = classForName("com.peltero.datamodel.Institution") : institutionClass);
    	InstitutionList populated = new InstitutionList();
    	Iterator i = institutions.iterator();
    	while(i.hasNext()){
    		Institution p = (Institution) i.next();
    		try {
    			// The lookup is by object id; an institution with no persistent match is skipped
    			// silently, so the result can be shorter than the input.
    			Institution persistInstitution = (Institution) persist.getObjectById(p.getObjectId());
    			if(persistInstitution != null) {
    				populated.add(persistInstitution);
    			}
    			} catch(PelteRoException e) {
    				throw new PelteRoCriticalException("BEAssembler.assembleInstitutionList : Could not add Institution to list.\n" , e); 
    			}
    	}        
    	return populated;
	}

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * call can sit inside the field-caching ternary without a throws clause.
     */
    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
