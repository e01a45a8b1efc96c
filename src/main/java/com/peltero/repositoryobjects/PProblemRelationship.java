/*
 * Declares the "problemreltn" table, linking a personnel record to a private problem. The static
 * block adds a type id and a personnel id. It then attaches two foreign keys: PERSONNELID to the
 * sync id of PPKPersonnel, and the SYNCPARENTID column to the sync id of PPrivateProblem. Building
 * those target instances during class load also runs their own static setup.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

public class PProblemRelationship extends PKPersistentPersonalObject
{
   // Column definitions

   private static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition();

   public static final String TYPEID     = "TYPEID";
   public static final String PERSONNELID         = "PERSONNELID";
   
   static
    {
        definition.setName( "problemreltn" );
        
        PKFieldDefinition typeid = new PKFieldDefinition(TYPEID);
        typeid.setType(Types.INTEGER);

        PKFieldDefinition personnelid = new PKFieldDefinition(PERSONNELID);
        personnelid.setType(Types.INTEGER);
        // PERSONNELID is an id field, so it forms part of the row key.
        personnelid.setIdField( true );  
        
        definition.addField( typeid );
        definition.addField( personnelid );

        PPKPersonnel p = new PPKPersonnel();
        // A throwaway PPKPersonnel instance is created only to reach its sync id field, which
        // becomes the target of this foreign key.
        personnelid.setForeignKey(p, definition, p.getSyncIdField(), true);
        
        PPrivateProblem pr = new PPrivateProblem();
		// SYNCPARENTID is not added in this class; it is looked up by name on the definition. It
		// is linked to PPrivateProblem's sync id, so a relationship row's parent is a private
		// problem.
		PKFieldDefinition parent = definition.getField("SYNCPARENTID");
		parent.setForeignKey(pr, definition,
				pr.getSyncIdField(), true);
    }

   public PProblemRelationship()
   {
      super( definition );
   }
}
