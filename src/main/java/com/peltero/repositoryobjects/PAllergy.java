/*
 * Declares the allergy record type on the flagged-object base. Its static definition sets only the
 * name allergy.
 */
package com.peltero.repositoryobjects;

public class PAllergy extends PKPersistentFlaggedObject
{

   private static Definition definition = new Definition();


   static
   {

      definition.setName("allergy");
   }


   public PAllergy()
   {
      super(definition);
   }

}
