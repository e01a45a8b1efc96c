/*
 * Rewrites each code edit aux so its items hold sync ids in place of code strings, using code maps
 * built from the assembled charge, modifier and diagnosis nomenclature lists. The edit kind picks
 * which map to use, and mapCodesToSyncId collects the matching sync ids into a reused buffer that
 * becomes the aux's item array.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.codeedit.LongArrayList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.CodeEditAuxList;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

//
//  class             : BECodeEditAuxHandler
//  purpose           : map the codes of each code edit aux to sync ids.
//
//
public class BECodeEditAuxHandler  implements BEClassHandler
{
    public PKList assembleList ( Transaction trans,
		Session session,
		BELists cernerBeLists, 
		PKLists cernerListsIn,
		PKList origAuxList, 
		SemanticStack tsi) throws PelteRoException
    {
	CodeEditAuxList retValue = new CodeEditAuxList();
	CodeEditAuxList auxList = (CodeEditAuxList)origAuxList;


	ChargeNomenclatureList cptList = 
		(ChargeNomenclatureList)cernerListsIn.getList(ChargeNomenclature.class);
	ModifierNomenclatureList modList = 
		(ModifierNomenclatureList)cernerListsIn.getList(ModifierNomenclature.class);
	DiagnosisNomenclatureList icdList = 
		(DiagnosisNomenclatureList)cernerListsIn.getList(DiagnosisNomenclature.class);

	// Each map is keyed by code string and looked up by mapCodesToSyncId, so it is built once here
	// rather than once per aux.
	Map cptCodeMap = cptList.createCodeMap();
	Map modCodeMap = modList.createCodeMap();
	Map icdCodeMap = icdList.createCodeMap();

	LongArrayList auxvals = new LongArrayList(); 

	Iterator i = origAuxList.iterator();
	while (i.hasNext()) {
	    CodeEditAux aux = (CodeEditAux) i.next();
	    // The buffer is shared by every aux, so clearing it keeps ids from one aux out of the
	    // next.
	    auxvals.clear();

	    // 2: modifier, 1: charge, 3: diagnosis
	    final int kind = aux.getEditKind();
	    if (kind == 2) {
		mapCodesToSyncId(auxvals, modCodeMap, aux);
	    }
	    else if (kind == 1) {
		mapCodesToSyncId(auxvals, cptCodeMap, aux);
	    }
	    else if (kind == 3) {
		mapCodesToSyncId(auxvals, icdCodeMap, aux);
	    }
	    else {
		// Any edit kind other than 1, 2 or 3 aborts the whole assembly rather than skipping that
		// aux.
		throw new IllegalStateException("Unknown aux type: " + kind);
	    }

	    aux.setItemsArray(auxvals.toLongArray());
	    // The aux objects are changed in place and placed in a new list.
	    retValue.add(aux);
	}

	return retValue;
    }

    private void mapCodesToSyncId(LongArrayList auxvals, Map codeMap, CodeEditAux aux) throws PelteRoException {
	for (Enumeration itemsEnum = aux.getItemsEnum(); itemsEnum.hasMoreElements();) {
	    String codestr = (String) itemsEnum.nextElement();
	    PKSyncObject obj = (PKSyncObject) codeMap.get(codestr);

	    // Codes missing from the map are skipped silently: for codes A, B and C where B is
	    // unknown, the item array holds two sync ids.
	    if (obj != null) {
		auxvals.add(obj.getSyncId());
	    }
	}
    }

}
