/*
 * Declares the "ReferenceDataSet" admin table with a single PACKEDTERMS string column of up to
 * 1024 characters.
 */
package com.peltero.repositoryobjects;

public class PReferenceDataSet extends PKPersistentAdminObject
{
   private static PKPersistentAdminObject.Definition definition = new PKPersistentAdminObject.Definition();
   public final static String PACKEDTERMS = "PACKEDTERMS";

   static 
   { 
      definition.setName( "ReferenceDataSet" );
      definition.addStringField( PACKEDTERMS , 1024 );
   }

   public PReferenceDataSet()
   {
      super( definition );
   }
}
