/*
 * Wraps one storage-layer Nomenclature behind PkNomenclature, forwarding its external id, code,
 * description and vocabulary. Getters read straight through. Each setter calls checkWriteAccess
 * before forwarding, so a failed check leaves the wrapped entry untouched.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkNomenclature;

public class DefPkNomenclature extends ObjectBase implements PkNomenclature {

    /**
     * The single storage object every accessor uses; it is final, so it cannot be swapped after
     * construction.
     */
    final Nomenclature nomenclature;

    public DefPkNomenclature(Nomenclature nomen,
                             Session asession,
                             PkAccessPolicy policy) {
        super(asession, policy);
        this.nomenclature = nomen;
    }

    /**
     * Package-private; returns the wrapped nomenclature itself, not a copy.
     */
    Nomenclature fromPk() {
        return nomenclature;
    }

    /**
     * Returns the same object as fromPk, typed as PKSyncObject.
     */
    protected PKSyncObject getPKSyncObject() {
        return nomenclature;
    }

    public Session getSession() {
        return asession;
    }

    public long getExternalId()
            throws com.peltero.central.PelteRoException {
        long _result=  nomenclature.getExternalId();
        return _result;
    }

    public void setExternalId(long externalId)
            throws com.peltero.central.PelteRoException {
        // As in every setter here, the check runs first, so a throw stops the value from reaching
        // the nomenclature.
        checkWriteAccess();
        nomenclature.setExternalId( externalId);
    }

    public java.lang.String getCode()
            throws com.peltero.central.PelteRoException {
        java.lang.String _result=  nomenclature.getCode();
        return _result;
    }

    public void setCode(java.lang.String code)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        nomenclature.setCode( code);
    }

    public java.lang.String getDescription()
            throws com.peltero.central.PelteRoException {
        java.lang.String _result=  nomenclature.getDescription();
        return _result;
    }

    public void setDescription(java.lang.String description)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        nomenclature.setDescription( description);
    }

    public long getVocabulary()
            throws com.peltero.central.PelteRoException {
        long _result=  nomenclature.getVocabulary();
        return _result;
    }

    public void setVocabulary(long vocabulary)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        nomenclature.setVocabulary( vocabulary);
    }

    /**
     * The comparison is left entirely to the wrapped nomenclature; this wrapper only passes the
     * vocabulary number through.
     */
    public boolean isVocabulary(long vocabulary)
            throws com.peltero.central.PelteRoException {
        boolean _result=  nomenclature.isVocabulary(vocabulary);
        return _result;
    }
}
