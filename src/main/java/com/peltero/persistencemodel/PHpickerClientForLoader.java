/*
 * Variant of the branch and leaf lookups of PHpickerClient used when loading, which also accepts
 * personnel owners by matching SYNCUSERID against the owner id. When built from a kind number it
 * keeps that number and writes it into each match. When built from a class, the KIND preset by
 * generatePersistentObject is used instead.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.Owner;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PHpicker;

public class PHpickerClientForLoader extends PHpickerClient {
    /**
     * Holds 0 and is unused unless the int constructor ran; kindGiven records which constructor
     * was used.
     */
    private int kind;
    private boolean kindGiven;

    public PHpickerClientForLoader(Class cl)
    throws PelteRoException {
        super(cl);
    }

    public PHpickerClientForLoader(int kind)
    throws PelteRoException {
        super(kind);
        this.kind = kind;
        this.kindGiven = true;
    }


    public Hpicker getBranch(Transaction trans, long parentId, String description, int ownerType, long ownerId)
            throws PelteRoException {
        PHpicker match = (PHpicker) generatePersistentObject();
        // When a kind was given, overwrites the KIND value already set by generatePersistentObject.
        if (kindGiven) {
            match.setValue("KIND", kind);
        }
        match.setValue("PARENTID", parentId);
        match.setValue("DESCRIPTION", description);
        match.setValue("OWNERTYPE", ownerType);
        match.setValue("ISBRANCH", 1L);
        switch (ownerType) {
            case Owner.TYPE_DEPARTMENT:
                match.setValue("DEPARTMENTID", ownerId);
                break;
            // Personnel owners are matched on SYNCUSERID; the base class rejects this owner type.
            case Owner.TYPE_PERSONNEL:
                match.setValue("SYNCUSERID", ownerId);
                break;
            default:
                throw new PelteRoException("Type not handled: " + ownerType);
        }
        return (Hpicker) getByMatch(trans, match, false);
    }


    public Hpicker getLeaf(Transaction trans, long parentId, String description, int ownerType, long ownerId)
            throws PelteRoException {
        PHpicker match = (PHpicker) generatePersistentObject();
        // Same KIND override as in getBranch.
        if (kindGiven) {
            match.setValue("KIND", kind);
        }
        match.setValue("PARENTID", parentId);
        match.setValue("DESCRIPTION", description);
        match.setValue("OWNERTYPE", ownerType);
        // ISBRANCH 0 is the only difference from getBranch.
        match.setValue("ISBRANCH", 0L);
        switch (ownerType) {
            case Owner.TYPE_DEPARTMENT:
                match.setValue("DEPARTMENTID", ownerId);
                break;
            case Owner.TYPE_PERSONNEL:
                match.setValue("SYNCUSERID", ownerId);
                break;
            default:
                throw new PelteRoException("Type not handled: " + ownerType);
        }
        return (Hpicker) getByMatch(trans, match, false);
    }
}
