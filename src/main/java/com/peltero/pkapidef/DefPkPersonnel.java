/*
 * Wraps a storage Personnel record as a PkPersonnel bound to a session and access policy. Every
 * getter reads the record's value directly. The two setters run checkWriteAccess before changing
 * the record, and getPKSyncObject gives the base class the same record.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Personnel;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPersonnel;

public class DefPkPersonnel extends ObjectBase implements PkPersonnel {

    /**
     * The wrapped record; reads and writes go straight to it, and fromPk returns it to package
     * code.
     */
    final Personnel personnel;

    public DefPkPersonnel(Personnel personnel, Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.personnel = personnel;
    }

    Personnel fromPk() {
        return personnel;
    }

    /**
     * Hands the same record to ObjectBase as its sync object, so both views refer to one
     * Personnel.
     */
    protected PKSyncObject getPKSyncObject() {
        return personnel;
    }

    public Session getSession() {
        return asession;
    }


    public String getFirstName () throws PelteRoException {
        String firstName = personnel.getFirstName();
        
        return firstName;
    }

    public String getUPIN () throws PelteRoException {
        String upin = personnel.getUPIN();
        
        return upin;
    }

    public String getHospitalIdentifier () throws PelteRoException {
        String hospitalIdentifier = personnel.getHospitalIdentifier();
        
        return hospitalIdentifier;
    }

    public String getFullName () throws PelteRoException {
        String fullName = personnel.getFullName();
        
        return fullName;
    }

    public void setFullName (String newFullName) throws PelteRoException {
        // The access check runs before the write, so if it throws, the full name is left
        // unchanged.
        checkWriteAccess();
        personnel.setFullName(newFullName);
    }

    public String getLastName () throws PelteRoException {
        String lastName = personnel.getLastName();
        
        return lastName;
    }

    public void setLastName (String newLastName) throws PelteRoException {
        // Same order as setFullName: check first, then write the last name.
        checkWriteAccess();
        personnel.setLastName(newLastName);
    }

    public String getMiddleName () throws PelteRoException {
        String middleName = personnel.getMiddleName();
        
        return middleName;
    }

    public String getPrefix () throws PelteRoException {
        String prefix = personnel.getPrefix();
        
        return prefix;
    }

    public String getSuffix () throws PelteRoException {
        String suffix = personnel.getSuffix();
        
        return suffix;
    }


}
