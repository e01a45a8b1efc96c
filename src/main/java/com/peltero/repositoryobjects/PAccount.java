/*
 * Declares the account record type on the personal-object base. It adds three boolean flags to a
 * static definition named account, which every PAccount instance shares.
 */
package com.peltero.repositoryobjects;

public class PAccount extends PKPersistentPersonalObject
{

   private static Definition definition = new Definition();

   public static String IMPORTANT = "IMPORTANT";
   public static String MANUALLYREMOVED = "MANUALLYREMOVED";
   public static String ADDEDONHANDHELD = "ADDEDONHANDHELD";//True if this account was added on the hand held


   static
   {
      definition.setName("account");
      definition.addBooleanField(IMPORTANT);
      definition.addBooleanField(MANUALLYREMOVED);
      definition.addBooleanField(ADDEDONHANDHELD);
   }


   public PAccount()
   {
      super(definition);
   }

}
