/*
 * Defines the panel table, whose rows reference a patient and an order and carry a panel
 * definition id and a timestamp. Two indexes lead with SYNCUSERID.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;

public class PPanel extends PKPersistentPersonalObject {
	private static Definition definition = new Definition();

	public static final String PANELDEFINITIONID = "PANELDEFINITIONID";
	public static final String CLINICALSIGNIFICANTTIME = "CLINICALSIGNIFICANTTIME";
	public static final String PATIENTID = "PATIENTID";
	public static final String ORDERID = "ORDERID";
	
	static {
		definition.setName("panel");

		definition.addLongField(PANELDEFINITIONID);
		definition.addLongField(PATIENTID).setIdField(true);
		definition.addLongField(ORDERID).setIdField(true);
		definition.addTimestampField(CLINICALSIGNIFICANTTIME);

        PPatient p = new PPatient();
        PKFieldDefinition patientid = definition.getField(PPanel.PATIENTID);
        PKFieldDefinition syncuserid = definition.getField("SYNCUSERID");
        // The patient key matches on sync id and also pairs the patient's SYNCUSERID with this
        // row's. A panel therefore links only to a patient row with the same SYNCUSERID.
        PKDefinition.ForeignKey fk = patientid.setForeignKey(p, definition, p.getSyncIdField(), true);
        fk.addAdditionalField(p.getDefinition().getField("SYNCUSERID"), syncuserid);

        // SYNCUSERID and SYNCID are looked up by name rather than added here, so they must already
        // be in the definition.
        definition.addIndex("USERID_ID",
			    new PKFieldDefinition[] { definition.getField("SYNCUSERID"),
			                              definition.getField("SYNCID")});
        definition.addIndex("USERID_DEL",
                new PKFieldDefinition[] { definition.getField("SYNCUSERID"),
                                          definition.getField("SYNCDELETED")});
    }

	public PPanel() {
		super(definition);
	}
}
