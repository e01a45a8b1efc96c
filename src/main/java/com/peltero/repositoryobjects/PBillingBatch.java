/*
 * Describes a billing batch with its department, router, name, transaction count and creator, in a
 * static definition named billingbatch.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PBillingBatch extends PKPersistentObject
{

   private static Definition definition = new Definition();

   public static final String DEPARTMENTID = "DEPARTMENTID";
   public static final String BILLINGROUTERID = "BILLINGROUTERID";
   public static final String NAME = "NAME";
   public static final String TRANSACTIONCOUNT = "TRANSACTIONCOUNT";
   public static final String CREATEDBYID = "CREATEDBYID";
   public static final String CREATEDBYNAME = "CREATEDBYNAME";


   static
   {
      definition.setName("billingbatch");
      definition.addLongField(DEPARTMENTID);
      definition.addStringField(NAME, 512);
      definition.addLongField(TRANSACTIONCOUNT);

      definition.addLongField(CREATEDBYID);
      definition.addStringField(CREATEDBYNAME, 512);

      definition.addLongField(BILLINGROUTERID);
   }


   public PBillingBatch()
   {
      super(definition);
   }

   /**
    * Allow writing of the created time field.
    */
   public static void allowWriteCreateTime()
   {
      // SYNCCREATEDTIME is not added in this class. Making it writeable changes the shared static
      // definition, so the change holds for every PBillingBatch from this call on, not just for
      // one object.
      PKFieldDefinition createTimeField = definition.getField("SYNCCREATEDTIME");
      createTimeField.setWriteable(true);
   }
}
