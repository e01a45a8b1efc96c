/*
 * Resolves each nomenclature in the incoming list to the instance held under the backend source
 * key named in the code, not "PERSISTENT", and returns the ones found in input order. The
 * Nomenclature class is loaded once through classForName and cached in a static field.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BENomenclatureHandler implements BEClassHandler {
	

	/**
	 * Cached Nomenclature class, loaded on the first call.
	 */
	static Class nomenclatureClass;

	/**     
	 * @param trans Transaction
	 * @param session Session
	 * @param beLists BELists
	 * @param assembled PKLists
	 * @param hss PKList
	 * @param ss SemanticStack
	 * @throws PelteRoCriticalException
	 * @return PKList 
	 */
	public PKList assembleList(Transaction trans, Session session,
			BELists beLists, PKLists assembled, PKList hss, SemanticStack ss)
			throws PelteRoCriticalException {
		PKList persistList = beLists.getLists("CERNER").
			getList(nomenclatureClass == null ? nomenclatureClass = classForName("com.peltero.datamodel.Nomenclature") : nomenclatureClass);
		
		NomenclatureList populated = new NomenclatureList();
		Iterator i = hss.iterator();
		while(i.hasNext()){
			Nomenclature nom = (Nomenclature) i.next();
			try {
				// A null lookup result just skips the entry, while an illegal-argument or
				// invalid-id failure from the lookup is rethrown as a PelteRoCriticalException
				// with its own message, ending the loop.
				Nomenclature persistNom = (Nomenclature) persistList.getObjectById(nom.getObjectId());
				if(persistNom != null) {
					populated.add(persistNom);
				}
			} catch(PelteRoIllegalArgumentException e) {
				throw new PelteRoCriticalException("BEAssembler.assembleNomenclatureList : Could not add Nomenclature to list.\n" , e); }
		     catch(PelteRoInvalidIdException e) {
		    	 throw new PelteRoCriticalException("BEAssembler.assembleNomenclatureList : Could not find Nomenclature.\n" , e);
			}	
		}	
   
		return populated;
	}  

	 /**
	  * ClassNotFoundException becomes NoClassDefFoundError, so a missing class fails as an Error
	  * when the field is first filled.
	  */
	 static Class classForName(String className) {
	        try {
	          return Class.forName(className);
	        } catch (ClassNotFoundException ex) {
	          throw new NoClassDefFoundError(ex.getMessage());
	        }
	    }
}
