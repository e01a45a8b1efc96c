/*
 * Wraps a DSTable record in a sync object whose id is the record's ref id. It exposes the record,
 * its table id, and the target from its table definition's spec.
 */
package com.peltero.datamodel;

import com.peltero.submit.DSTable;
import com.peltero.utils.TableId;

/**
 * Wraps a DSTable record as a sync object.
 */
public class PtObject
    extends PKSyncObject
{
    private DSTable.DSRecord record;

    public PtObject(DSTable.DSRecord r)
    {
        super(r.getRefId());
        record = r;
    }

    public DSTable.DSRecord getRecord()
    {
        return record;
    }

    public String getTarget()
    {
        // Walks from the definition to the spec to the target, printing which link is missing to
        // standard output. A missing definition or spec returns null early. A missing target falls
        // through and returns that null.
        if (record.getTableDefinition() == null) {
            System.out.println("No table definition.");
            return null;
        } else if (record.getTableDefinition().getPtSpec() == null) {
            System.out.println("No spec.");
            return null;
        } else if (record.getTableDefinition().getPtSpec().getTarget() == null) {
            System.out.println("No target.");
        }

        return record.getTableDefinition().getPtSpec().getTarget();
    }

    public TableId getTableId()
    {
        // Unlike getTarget, there is no null check here: a record without a table definition
        // throws NullPointerException.
        return record.getTableDefinition().getTableId();
    }

    public String toString()
    {
        return record.toString();
    }
}
