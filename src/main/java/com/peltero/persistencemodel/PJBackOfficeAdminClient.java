/*
 * Links departments with personnel through PJBackOfficeAdmin join rows. The PClientJoin base gets
 * the department client and the personnel client. isLhs tells the base which side an object
 * belongs to, and generateJoinObject supplies a new join row. Each lookup passes one side as the
 * match and casts the base's result to the list type of the other side.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJBackOfficeAdmin;

public class PJBackOfficeAdminClient extends PClientJoin {
    public PJBackOfficeAdminClient() {
        // The first client given is the side for which isLhs returns true, here Department.
        super(new PDepartmentClient(), new PPKPersonnelClient());
    }

    protected PKJoinObjectBase generateJoinObject() {
        return new PJBackOfficeAdmin();
    }

    protected boolean isLhs(PKSyncObject pks) {
        return (pks instanceof Department);
    }

    /****************************************
     * DEPARTMENT 
     ****************************************/
    public DepartmentList getDepartmentList(Transaction trans, PKPersonnel match) throws PelteRoException {
        // A PKPersonnel match is not a Department, so isLhs is false for it, and the result is
        // cast to DepartmentList.
        return (DepartmentList) super.getListByMatch(trans, match);
    }

    /****************************************
     * PKPERSONNEL 
     ****************************************/
    public PKPersonnelList getPKPersonnelList(Transaction trans, Department match) throws PelteRoException {
        return (PKPersonnelList) super.getListByMatch(trans, match);
    }

    public PKPersonnelList getPKPersonnelIdList(Transaction trans, Department match) throws PelteRoException {
        // Uses the base's id lookup, getIdListByMatch, in place of getListByMatch, and still casts
        // the result to PKPersonnelList.
        return (PKPersonnelList) super.getIdListByMatch(trans, match);
    }
}
