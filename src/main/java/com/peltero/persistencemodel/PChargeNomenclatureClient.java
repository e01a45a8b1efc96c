/*
 * Binds charge nomenclature to the generic nomenclature client and adds lookups by id, by code and
 * by a list of codes. Each lookup delegates to an inherited query and casts the result to the
 * charge-specific type, so the generate methods decide what those queries build and return.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeNomenclature;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;
import java.util.Vector;

public class PChargeNomenclatureClient extends PNomenclatureClient
{
    public PKSyncObject generatePKSyncObject()
    {
        return new ChargeNomenclature();
    }
    
    public PKList generatePKList()
    {
        return new ChargeNomenclatureList();
    }
    
    public PKPersistentObject generatePersistentObject()
    {
        return new PChargeNomenclature();
    }

    /**
     * Builds one persistent template per code, each with only CODE set, and runs them together as
     * a single batch match; for codes A and B the match vector holds two templates.
     */
    public NomenclatureList getListByCodeList(Transaction trans,
      NomenclatureList codeList) throws PelteRoException 
    {
        // Build a match clause..
        Vector match = new Vector();
        // Ends up holding the last template built and is passed to the batch query; with an empty
        // code list it stays null.
        PKPersistentObject persistObj = null;
        
        // One condition per code in the list
        Iterator iter = codeList.iterator();
        while (iter.hasNext())
        {
            Nomenclature nomen = (Nomenclature)iter.next();
            persistObj = generatePersistentObject();
            persistObj.setValue("CODE", nomen.getCode());
            match.add(persistObj);
        }

        return (NomenclatureList) 
          getListByBatchMatch(trans, persistObj, match, 
            generatePersistentObject(), null);
    }
    
    public ChargeNomenclature getById(Transaction trans, long nomenId) 
        throws PelteRoException 
    {
      return (ChargeNomenclature) getBySyncID(trans, nomenId);
    }
    
    public ChargeNomenclature getChargeNomenclatureByCode(Transaction trans, 
        String code) throws PelteRoException
    {
        // Convert to type specific object
        return (ChargeNomenclature) getByCode(trans, code);
    }
}
