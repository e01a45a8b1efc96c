/*
 * Describes a billing router with a name, router information, a description and a numeric TYPE.
 * These are held in a static definition named billingrouter, which has caching support added.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PBillingRouter extends PKPersistentObject
{

   private static Definition definition = new Definition();

   public static final String NAME = "NAME";
   public static final String ROUTERINFO = "ROUTERINFO";
   public static final String DESCRIPTION = "DESCRIPTION";
   public static final String TYPE = "TYPE";


   static
   {
      definition.setName("billingrouter");
      definition.addStringField(NAME, 512);
      definition.addStringField(ROUTERINFO, 512);
      definition.addStringField(DESCRIPTION, 512);
      PKFieldDefinition type = definition.addLongField(TYPE );
      // TYPE is required and carries 1 as its default value.
      type.setDefault(new Long(1));
      type.setNotNull(true);
      definition.addCachingSupport();
   }


   public PBillingRouter()
   {
      super(definition);
   }

}
