/*
 * Adds nomenclature lookups to the generic client. Each method builds a match object from the
 * subclass's generatePersistentObject, sets one column and, where needed, a match type, then hands
 * it to getByMatch or getListByMatch. Subclasses supply the concrete object, list and row types.
 * The child hooks are empty, so nomenclature records are saved and loaded without related objects.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PNomenclature;

/**
*
* This class implements a client side persistence manager, whose methods
* request and manipulate persistent nomenclature objects.
*/

public abstract class
PNomenclatureClient
    extends PClient
{
    /* ***********************************************************************
     * ********** F I N D   B Y   M A T C H   M E T H O D S ****************
     * *********************************************************************** */

    public Nomenclature
    getByCode (Transaction trans, String code)
        throws PelteRoException
    {
        // The cast requires a subclass's generatePersistentObject to return a PNomenclature; the
        // other finders rely on the same cast.
        PNomenclature match = (PNomenclature)generatePersistentObject();
        match.setValue("CODE", code);
        return (Nomenclature)getByMatch(trans, match, false);
    }
    
    public NomenclatureList
    getByVocabulary (Transaction trans, long type)
        throws PelteRoException
    {
        PNomenclature match = (PNomenclature)generatePersistentObject();
        // VOCABULARY is compared for equality with the given long.
        match.setValue("VOCABULARY", type);
        return (NomenclatureList)getListByMatch(trans, match);
    }

    public NomenclatureList
    getByCodeLike (Transaction trans, String like)
        throws PelteRoException
    {
        PNomenclature match = (PNomenclature)generatePersistentObject();
        // The code pattern is upper-cased before a LIKE match, whereas getByDescriptionLike keeps
        // the case and uses LIKEIGNORECASE. A null pattern throws NullPointerException here.
        match.setValue("CODE", like.toUpperCase());
        match.setMatchType("CODE", Const.LIKE);
        return (NomenclatureList)getListByMatch(trans, match);
    }

    public NomenclatureList
    getByDescriptionLike (Transaction trans, String like)
        throws PelteRoException
    {
        PNomenclature match = (PNomenclature)generatePersistentObject();
        match.setValue("DESCRIPTION", like);
        match.setMatchType("DESCRIPTION", Const.LIKEIGNORECASE);
        return (NomenclatureList)getListByMatch(trans, match);
    }

    /* ***********************************************************************
     * ********** O V E R R I D D E N   M E T H O D S *********************
     * *********************************************************************** */

    protected void
    removeChildObjects (Transaction trans,
                        PKSyncObject pkobj)
        throws PelteRoCriticalException
    {}

    protected void
    persistChildObjects (Transaction trans,
                         PKSyncObject pkobj)
        throws PelteRoCriticalException
    {}

    protected void
    populateChildObjects (Transaction trans,
                          PKSyncObject pkobject)
        throws PelteRoCriticalException
    {}
}  // PNomenclatureClient
