/*
 * Links institutions to reference data values through PJMPIColumn3Field rows, which carry their
 * own sort order. When a join row is filled, the right-hand value's sort order is written to the
 * row's SORTORDER field. When objects are read back, the row's sort order is copied onto each
 * ReferenceDataValue. The order is stored per join row, not only on the value.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJMPIColumn3Field;

public class PJMPIColumn3FieldClient extends PClientJoin {
    public PJMPIColumn3FieldClient() {
        super(new PInstitutionClient(), new PHHMappableFieldsClient());
    }

    protected PKJoinObjectBase generateJoinObject() {
        return new PJMPIColumn3Field();
    }

    protected boolean isLhs(PKSyncObject pks) {
        return (pks instanceof Institution);
    }

    protected void populateJoinFromObject(PKJoinObjectBase pkJoin, PKSyncObject left, PKSyncObject right) throws PelteRoException {
        PJMPIColumn3Field join = (PJMPIColumn3Field) pkJoin;
        // The right object is cast to ReferenceDataValue, so a right side of any other type throws
        // ClassCastException here.
        ReferenceDataValue value = (ReferenceDataValue) right;
        join.setValue("SORTORDER", value.getSortOrder());
    }

    protected void populateObjectFromJoin(PKSyncObject pks, PKJoinObjectBase join) throws PelteRoException {
        // The type check passes over objects that are not ReferenceDataValue, such as an
        // Institution, and leaves them unchanged.
        if (pks instanceof ReferenceDataValue) {
            ReferenceDataValue value = (ReferenceDataValue) pks;
            value.setSortOrder(((PJMPIColumn3Field) join).getSortOrder());
        }
    }

    public ReferenceDataValueList getMPIColumn3FieldList(Transaction trans, Institution match) throws PelteRoException {
        // Unlike the other lookups in these join clients, this one passes true as a third argument
        // to getListByMatch.
        return (ReferenceDataValueList) super.getListByMatch(trans, match, true);
    }
}
