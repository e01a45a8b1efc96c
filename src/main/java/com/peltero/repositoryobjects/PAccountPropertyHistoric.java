/*
 * Stores name and value pairs that belong to a historic account, in a static definition named
 * dpaccounthistoric. The static block adds SYNCPARENTID as a foreign key onto PAccountHistoric's
 * SYNCREPOSITORYID, then makes it required and indexed, so every pair needs a parent.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PAccountPropertyHistoric extends PKPersistentObject
{
   private static Definition definition = new Definition();

   public static final String NAME = "NAME";
   public static final String VALUE = "VALUE";

   static
   {
      definition.setName("dpaccounthistoric");

      definition.addStringField(NAME, 256);
      definition.addStringField(VALUE, 512);

      PKFieldDefinition field;

      // link the sync parent id to the historic account's repository id
      PAccountHistoric  p = new PAccountHistoric ();

      field = definition.addForeignKey("SYNCPARENTID", p, "SYNCREPOSITORYID", true);
      field.setNotNull(true).setIndexed(true);

   }

   public PAccountPropertyHistoric()
   {
      super(definition);
   }

}
