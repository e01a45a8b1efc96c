/*
 * Declares the "procedur" table for a per-person procedure record. It holds the patient, the
 * procedure type, a timestamp, text summaries and flag columns. PATIENTID and PROCTYPEID are id
 * fields, and each gets a foreign key. The patient key also matches on SYNCUSERID, so a procedure
 * links to the patient row of the same user. The definition is public and static, shared by every
 * instance.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;

public class PProcedure extends PKPersistentPersonalObject
{
   /**
    * Public, so other classes can read the table definition without creating an instance.
    */
   public final static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition(); // Column definitions
 
   public final static String PATIENTID = "PATIENTID";
   public final static String PROCTYPEID = "PROCTYPEID";
   public final static String PROCDATE = "PROCDATE";
   public final static String SUMMARY = "SUMMARY";
   public final static String DEMOGRAPHICS = "DEMOGRAPHICS";
   public final static String ATTENTION = "ATTENTION";
   public final static String FLAGS = "FLAGS";
    public final static String OTHERID = "OTHERID";
    public final static String MISC = "MISC";
    
	public final static String HHID = "HHID";

   static
   {
      definition.setName( "procedur" );
      // addLongField returns the new PKFieldDefinition, which lets setIdField be chained onto the
      // same call.
      definition.addLongField( PATIENTID).setIdField(true);
      definition.addLongField(PROCTYPEID).setIdField(true);
      definition.addTimestampField(PROCDATE);
      definition.addStringField(SUMMARY, 255);
      definition.addStringField(DEMOGRAPHICS, 255);
      definition.addBooleanField(ATTENTION);
      definition.addLongField(FLAGS);
      definition.addLongField(OTHERID);
      definition.addStringField(MISC, 255);
   	  definition.addLongField(HHID);
      
      // Instances of PPatient and PProcedureType below are built only to obtain their sync id
      // fields and definitions as foreign-key targets.
      PPatient p = new PPatient();
      PKFieldDefinition patientid = definition.getField(PATIENTID);
      PKDefinition.ForeignKey fk = patientid.setForeignKey(p, definition, p.getSyncIdField(), true);
      PKFieldDefinition syncuserid = definition.getField("SYNCUSERID");
      // Pairs the patient's SYNCUSERID with this table's SYNCUSERID. The foreign key therefore
      // joins on both patient sync id and user, not sync id alone.
      fk.addAdditionalField(p.getDefinition().getField("SYNCUSERID"), syncuserid);
      
      PProcedureType pType = new PProcedureType();
      PKFieldDefinition procId = definition.getField(PROCTYPEID);
      // The procedure-type link joins on the type's sync id only; no additional field is paired.
      fk = procId.setForeignKey(pType, definition, pType.getSyncIdField(), true);
   }
   
   public PProcedure()
   {
      super( definition );
   }
}
