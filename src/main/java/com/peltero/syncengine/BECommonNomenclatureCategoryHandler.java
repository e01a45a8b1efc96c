/*
 * Narrows a list of nomenclature categories to those that hold at least one nomenclature. Each
 * subclass supplies the concrete list type through createNomenclatureCategoryList.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

abstract class BECommonNomenclatureCategoryHandler implements BEClassHandler {

    public BECommonNomenclatureCategoryHandler() {
    }
    
    public PKList assembleList( Transaction trans,
	    						Session session,           						
	            				BELists beLists, 
	            				PKLists alreadyAssembledLists,
	            				PKList idList,
	            				SemanticStack ss) throws PelteRoException {
	    // idList must be a NomenclatureCategoryList; any other PKList fails here with
	    // ClassCastException.
	    NomenclatureCategoryList all = (NomenclatureCategoryList) idList;
	    NomenclatureCategoryList filtered = createNomenclatureCategoryList();
	    for (Iterator iter = all.iterator(); iter.hasNext(); ) {
	        NomenclatureCategory cat = (NomenclatureCategory) iter.next();
	        // Categories with an empty nomenclature list are dropped. The kept ones stay in the
	        // order the input iterates them.
	        if (cat.getNomenclatureList().size() > 0) {
	            filtered.add(cat);
	        }
	    }
	    return filtered;
	}
    
    abstract NomenclatureCategoryList createNomenclatureCategoryList();
}
