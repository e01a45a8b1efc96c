/*
 * Defines the jmoduleinstitution join table, adding an indexed SITE string of up to 255 characters
 * to the join-object fields.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

/**
* This contains a pair relationship between 
* Module and Institution
*/
public class PJModuleInstitution extends PKPersistentJoinObject {

private static PKPersistentJoinObject.Definition definition = 
		new PKPersistentJoinObject.Definition();

public static final String SITE = "SITE";

static
{
	definition.setName("jmoduleinstitution");
	
    PKFieldDefinition site = new PKFieldDefinition(SITE);
    site.setType(java.sql.Types.VARCHAR);
    site.setSize(255);
    site.setIndexed(true);
    definition.addField(site);        
    
    // Drops the inherited unique constraints and makes each SYNCREPOSITORYID and SITE pair unique
    // instead, so a repository id may appear only once per site.
    definition.clearUniqueConstraints();
    definition.addUniqueConstraint
    (
            definition.getField(SYNCREPOSITORYID),
            definition.getField(SITE) 
    );
}

public PJModuleInstitution()
{
	super(definition);
}
	
}
