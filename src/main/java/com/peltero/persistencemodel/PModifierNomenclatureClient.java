package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PModifierNomenclature;

/**
 * <p>
 * The PModifierNomenclatureClient is a transaction aware entry point for the ModifierNomenclature table.
 * It utilizes other PClients to pull the right data from the right tables or populate PersistentObjects.
 * It provides methods for adding, editing, removing, and getting ModifierNomenclatures.
 * </p>
 *
 * @see PClient
 *
 */

public class PModifierNomenclatureClient extends PNomenclatureClient {

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#removeChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException {
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#persistChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException {
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#populateChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException {
        // do nothing
    }

    /**
     * Return a ModifierNomenclature PKSyncObject
     * @return ModifierNomenclature
     */
    public PKSyncObject generatePKSyncObject() {
        // The child hooks above do nothing, so this type has no child rows to persist, remove or
        // populate.
        return new ModifierNomenclature();
    }

    /**
     * Return a ModifierNomenclatureList PKSyncList
     * @return ModifierNomenclatureList
     */
    public PKList generatePKList() {
        // Lists from this client hold ModifierNomenclature objects, and the casts below depend on
        // that.
        return new ModifierNomenclatureList();
    }

    /**
     * Returns a PModifierNomenclature PersistentObject
     * @return PModifierNomenclature
     */
    public PKPersistentObject generatePersistentObject() {
        // The persistent row type must correspond to ModifierNomenclature for the casts in getById
        // and getModifierNomenclatureByCode.
        return new PModifierNomenclature();
    }

    /**
     * Get a ModifierNomenclature by id
     * @param trans
     * @param nomenId
     * @return ModifierNomenclature or null
     * @throws PelteRoException
     */
    public ModifierNomenclature getById(Transaction trans, long nomenId) throws PelteRoException {
        // The nomenclature id is looked up as the sync ID. The result is null when nothing
        // matches.
        return (ModifierNomenclature) this.getBySyncID(trans, nomenId);
    }

    /**
     * Get a ModifierNomenclature by code
     * @param trans
     * @param code
     * @return ModifierNomenclature or null
     * @throws PelteRoException
     */
    public ModifierNomenclature getModifierNomenclatureByCode(Transaction trans, String code) throws PelteRoException {
        // The result is null when no entry has this code.
        return (ModifierNomenclature) this.getByCode(trans, code);
    }
}
