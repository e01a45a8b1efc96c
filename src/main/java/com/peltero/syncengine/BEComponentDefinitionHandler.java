package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEComponentDefinitionHandler implements BEClassHandler {

	static Class componentDefinitionClass;

	/**
	 * Replaces each object in olist with the full definition from the base-data list, keeping
	 * olist's order.
	 */
	public PKList assembleList( Transaction trans,
                                Session session,
                                BELists beLists, 
                                PKLists assembled, 
                                PKList olist,
                                SemanticStack ss) throws PelteRoCriticalException
    {
	    // get the PKList needed to fill from the Base Data PKList.
	    PKList cernerList = beLists.getLists("CERNER").getList(
                componentDefinitionClass != null
                    ? componentDefinitionClass 
                    : (componentDefinitionClass = classForName( "com.peltero.datamodel.ComponentDefinition" ))
        );
        
	    // create new ComponentDefinitionList
	    ComponentDefinitionList populated = new ComponentDefinitionList();
	    
	    // for each Component from the original list
	    for (Iterator i = olist.iterator(); i.hasNext(); ) {        
            ComponentDefinition compDef = (ComponentDefinition) i.next();
	        
	        // get the Full Component out of the list, based on the id of the old object.
	        try {
	            // Lookup is by the incoming object's id. Any failure aborts the whole list rather
	            // than skipping one entry.
	            ComponentDefinition cernerCompDef = (ComponentDefinition)cernerList.getObjectById(compDef.getObjectId());
	            
	            // add the new Component to our list.
	            populated.add(cernerCompDef);
			} catch (PelteRoException e) {
				throw new PelteRoCriticalException("BEAssembler.assembleComponentDefinitionList: Could not add ComponentDefinition to list. ", e);
			}
	    }
	    
	    // return the new ComponentList
		return populated;
	}

	/**
	 * Looks up a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try { 
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
