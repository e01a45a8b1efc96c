/*
 * Declares the "problem" table for a per-person persistent object. It adds hidden and viewed
 * flags, a viewed-version string, sort and out-of-sync integers, and a PRIVATE flag. One static
 * Definition is filled at class load and shared by all instances through the constructor.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

public class PProblem extends PKPersistentPersonalObject
{
   // Column definitions

    private static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition();
    public static final String HIDDEN = "HIDDEN";
    public static final String VIEWED = "VIEWED"; 
    public static final String VIEWEDVERSION = "VIEWEDVERSION";
    public static final String SORTORDER = "SORTORDER";
    public static final String PRIVATE = "PRIVATE";
    public static final String OUTOFSYNC = "OUTOFSYNC";

   
   static
   {
      definition.setName( "problem" );
      // The variable eq holds the HIDDEN column, a BIT flag. The same column in PPrivateProblem is
      // added through addBooleanField instead.
      PKFieldDefinition eq = new PKFieldDefinition(HIDDEN);
      eq.setType(Types.BIT);

      PKFieldDefinition vwd = new PKFieldDefinition(VIEWED);
      vwd.setType(Types.BIT);   
      
      PKFieldDefinition sortorder = new PKFieldDefinition(SORTORDER);
      sortorder.setType(Types.INTEGER);   

      PKFieldDefinition outofsync = new PKFieldDefinition(OUTOFSYNC);
      outofsync.setType(Types.INTEGER);
      
      PKFieldDefinition privateProb = new PKFieldDefinition(PRIVATE);
      privateProb.setType(Types.BIT);
      // PRIVATE is the only id field declared in this class, so it is the only key column added
      // here.
      privateProb.setIdField( true );           
      
      PKFieldDefinition viewedversion = new PKFieldDefinition(VIEWEDVERSION);
      viewedversion.setType(Types.VARCHAR);
      viewedversion.setSize(128); 
 
      definition.addField( eq );
      definition.addField( vwd );
      definition.addField( viewedversion );
      definition.addField( sortorder );
      definition.addField( outofsync );

      // Registered after the plain columns; all six definitions built above are added to the
      // table.
      definition.addField( privateProb );


   }

   /**
    * Every instance shares the static definition.
    */
   public PProblem()
   {
      super( definition );
   }
}
