/*
 * Describes a billing area that belongs to a department. It holds names, a number and an active
 * flag that defaults to true, and is cached through addCachingSupport. New ids come from the base
 * class, but none below 50 is returned.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;

public class PBillingArea extends PKPersistentObject
{

   private static Definition definition = new Definition();

   public static final String DEPARTMENTID = "DEPARTMENTID";
   public static final String NAME = "NAME";
   public static final String ABBREVNAME = "ABBREVNAME";
   public static final String BILLINGAREANUMBER = "BILLINGAREANUMBER";
   public static final String ACTIVESTATUS = "ACTIVESTATUS";


   static
   {
      definition.setName("billingarea");
      definition.addLongField(DEPARTMENTID).setNotNull(true).setIdField(true);
      definition.addStringField(NAME, 512);
      definition.addStringField(ABBREVNAME, 50);
      definition.addStringField(BILLINGAREANUMBER, 50);
      // DEPARTMENTID must be set and must refer to a department's SYNCID.
      definition.addForeignKey(DEPARTMENTID, new PDepartment(), "SYNCID", true);
      definition.addBooleanField(ACTIVESTATUS).setDefault(Boolean.TRUE);
      definition.addCachingSupport();
   }


   public PBillingArea()
   {
      super(definition);
   }

   /**
    * Get a new unique id for a new instance of this class,
    * skipping ids below 50.
    */
   public long getUniqueId(Transaction trans) throws PKRepositoryException
   {
      // Keeps drawing ids until one is at least 50 and discards the lower ones. For example, draws
      // of 48, 49 and 50 return 50.
      long id = super.getUniqueId(trans);
      while(id < 50)
      {
         id = super.getUniqueId(trans);    
      }
      return id;
   }
   
}
