/*
 * Defines the "codeEditMessage" table with a single DESCRIPTION text column of up to 1024
 * characters.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import java.sql.Types;

public class PCodeEditMessage extends PKPersistentObject
{

    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    public static final String DESCRIPTION = "DESCRIPTION";

    //static initializer
    static
    {
        definition.setName("codeEditMessage");
        PKFieldDefinition description = new PKFieldDefinition(DESCRIPTION);
        description.setType(Types.VARCHAR);
        description.setSize(1024);
        
        definition.addField(description);
    }

    /**
     * Every instance shares the one static definition.
     */
    public PCodeEditMessage()
    {
        super(definition);
    }

}
