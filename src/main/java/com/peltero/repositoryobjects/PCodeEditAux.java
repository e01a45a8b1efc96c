/*
 * Defines the "codeEditAux" table with three columns: a binary VALUE, a small-integer EDITKIND and
 * an integer RELATEDAUX. No foreign key is declared, so RELATEDAUX is a plain integer here.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import java.sql.Types;

public class PCodeEditAux extends PKPersistentObject
{
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    public static final String VALUE = "VALUE";

    public static final String EDITKIND = "EDITKIND";

    public static final String RELATEDAUX = "RELATEDAUX";

    //static initializer
    static
    {
        definition.setName("codeEditAux");
        PKFieldDefinition value = new PKFieldDefinition(VALUE);
        // No size is set for this BLOB column, unlike the sized VARCHAR columns of the related
        // code-edit tables.
        value.setType(Types.BLOB);
        PKFieldDefinition editKind = new PKFieldDefinition(EDITKIND);
        editKind.setType(Types.SMALLINT);
        PKFieldDefinition relatedAux = new PKFieldDefinition(RELATEDAUX);
        relatedAux.setType(Types.INTEGER);
        
        definition.addField(value);
        definition.addField(editKind);
        definition.addField(relatedAux);
    }

    public PCodeEditAux()
    {
        super(definition);
    }

}
