/*
 * Describes a schedule entry for billing batches, with a required integer TYPE and a start time.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PBillingBatchSchedule extends PKPersistentObject {
    public static final String TYPE = "TYPE";
    public static final String STARTTIME = "STARTTIME";

    private static Definition definition = new Definition();
    
    static {
        definition.setName("billingbatchschedule");
        definition.addIntegerField(TYPE).setNotNull(true);
        definition.addTimestampField(STARTTIME);
        
        PKFieldDefinition fld;
        
        // link the sync parent id to the billing area's sync id
        PBillingArea ba = new PBillingArea();
        // SYNCPARENTID is made required and becomes a foreign key onto PBillingArea's SYNCID, so
        // each schedule belongs to one billing area. The PBillingArea instance exists only to
        // reach that definition.
        fld = definition.getField("SYNCPARENTID");
        fld.setNotNull(true);
        fld.setForeignKey(ba, definition, ba.getDefinition().getField("SYNCID"),true);
    }
    
    public PBillingBatchSchedule() {
        super(definition);
    }
}
