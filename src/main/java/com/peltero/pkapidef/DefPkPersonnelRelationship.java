/*
 * Wraps a storage PersonnelRelationship as a read-only PkPersonnelRelationship bound to a session
 * and access policy. Each getter reads from the record, and only getPersonnel converts its value,
 * turning the linked Personnel into a Pk object.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PersonnelRelationship;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPersonnel;
import com.peltero.pkapi.PkPersonnelRelationship;

public class DefPkPersonnelRelationship extends ObjectBase implements PkPersonnelRelationship {

    /**
     * The wrapped record; no method here writes to it, and getPKSyncObject and fromPk both return
     * it.
     */
    final PersonnelRelationship personnelrelationship;

    public DefPkPersonnelRelationship(PersonnelRelationship personnelrelationship, Session asession, PkAccessPolicy policy) {
        super(asession, policy);

        this.personnelrelationship = personnelrelationship;
    }

    PersonnelRelationship fromPk() {
        return personnelrelationship;
    }

    protected PKSyncObject getPKSyncObject() {
        return personnelrelationship;
    }

    public Session getSession() {
        return asession;
    }


    public String getAbbrevName () throws PelteRoException {
        String abbrevName = personnelrelationship.getAbbrevName();
        
        return abbrevName;
    }

    public String getName () throws PelteRoException {
        String name = personnelrelationship.getName();
        
        return name;
    }

    public com.peltero.pkapi.PkPersonnel getPersonnel () throws PelteRoException {
        // The linked Personnel is converted through DefPkUtil on every call, using this object's
        // session and policy.
        PkPersonnel personnel = DefPkUtil.toPkPersonnel(personnelrelationship.getPersonnel(), asession, policy);
        
        return personnel;
    }

    public long getPersonnelId () throws PelteRoException {
        // Read from the relationship record itself, so it needs no conversion of the linked
        // Personnel.
        long personnelId = personnelrelationship.getPersonnelId();
        
        return personnelId;
    }

    public String getPersonnelName () throws PelteRoException {
        // Read directly from the relationship rather than through getPersonnel.
        String personnelName = personnelrelationship.getPersonnelName();
        
        return personnelName;
    }

    public long getTypeId () throws PelteRoException {
        long typeId = personnelrelationship.getTypeId();
        
        return typeId;
    }


}
