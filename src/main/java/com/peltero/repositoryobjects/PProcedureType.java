/*
 * Declares the "proctype" table of procedure types: a name of up to 255 characters and a HIDDEN
 * value. Each type is shared through one static definition.
 */
package com.peltero.repositoryobjects;

public class PProcedureType extends PKPersistentObject
{
   public final static PKPersistentObject.Definition definition = new PKPersistentObject.Definition(); // Column definitions
 
   public final static String NAME = "NAME";
   public final static String HIDDEN = "HIDDEN";
   
   static
   {
      definition.setName( "proctype" );
      definition.addStringField( NAME, 255);
      // HIDDEN is stored as an integer here, not through addBooleanField as in other tables.
      definition.addIntegerField(HIDDEN);
   }
   
   public PProcedureType()
   {
      super( definition );
   }
}
