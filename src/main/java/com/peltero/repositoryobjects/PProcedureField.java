/*
 * Declares the "procedurefield" table, which stores one text value for a procedure field. FIELDID
 * is an id field with a foreign key to PProcedureTypeField's sync id. VALUETEXT holds the value,
 * up to 2048 characters, next to two long columns.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PProcedureField extends PKPersistentPersonalObject
{
   public final static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition(); // Column definitions
 
   public final static String HHID = "HHID";
   public final static String FIELDID = "FIELDID";
   public final static String VALUETEXT = "VALUETEXT";
	public final static String HHCREATETIME = "HHCREATETIME";
   
   static
   {
      definition.setName( "procedurefield" );
      // FIELDID is the only id field added here.
      definition.addLongField(FIELDID).setIdField(true);
      definition.addStringField(VALUETEXT, 2048);
      definition.addLongField(HHID);
   	  definition.addLongField(HHCREATETIME);
      
      PProcedureTypeField p = new PProcedureTypeField();
      // Despite the local name, this variable holds the FIELDID column, which is linked to
      // PProcedureTypeField rather than to a patient.
      PKFieldDefinition patientid = definition.getField(FIELDID);
      patientid.setForeignKey(p, definition, p.getSyncIdField(), true);
   }
   
   public PProcedureField()
   {
      super( definition );
   }
}
