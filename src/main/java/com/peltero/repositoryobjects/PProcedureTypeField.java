/*
 * Declares the "proctypefield" table, describing the fields of a procedure type. It has a name, a
 * type string and a sequence number, all registered on one static definition.
 */
package com.peltero.repositoryobjects;

public class PProcedureTypeField extends PKPersistentObject
{
   public final static PKPersistentObject.Definition definition = new PKPersistentObject.Definition(); // Column definitions
 
   public final static String NAME = "NAME";
   public final static String TYPE = "TYPE";
   /**
    * The constant is named SEQUENCE but the stored column is "SEQ"; always refer to it through the
    * constant.
    */
   public final static String SEQUENCE = "SEQ";
   
   static
   {
      definition.setName( "proctypefield" );
      definition.addStringField( NAME, 255);
      definition.addStringField(TYPE, 255);
      definition.addIntegerField(SEQUENCE);      
   }
   
   public PProcedureTypeField()
   {
      super( definition );
   }
}
