/*
 * Declares the "stockphrase" admin table, holding phrases of up to 128 characters per module.
 * MODULEID is an id field with a foreign key to PModuleInventory's sync id.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PStockPhrase extends PKPersistentAdminObject
{
   private static PKPersistentAdminObject.Definition definition = new PKPersistentAdminObject.Definition();
   public final static String PHRASE = "PHRASE";
   public final static String MODULEID = "MODULEID";
   
   static
   {
      definition.setName( "stockphrase" );
      // The field returned by addLongField is kept so it can be marked as an id field and given a
      // foreign key below.
      PKFieldDefinition mId = definition.addLongField(MODULEID);
      mId.setIdField(true);
      definition.addStringField(PHRASE, 128);
      PModuleInventory m = new PModuleInventory();
      // Unlike most links in these tables, the last argument here is false.
      mId.setForeignKey(m,definition,m.getSyncIdField(), false);
   }
   
   public PStockPhrase()
   {
      super( definition );
   }
}
