/*
 * Extends the personal record definition with columns for viewing and importance. The object class
 * adds no accessors of its own and only passes its definition to the parent.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PKPersistentFlaggedObject extends PKPersistentPersonalObject
{
	public static final String           VIEWEDVERSION         = "VIEWEDVERSION";
	public static final String           VIEWED                = "VIEWED";
	public static final String           IMPORTANT             = "IMPORTANT";

	public PKPersistentFlaggedObject(Definition def)
	{
		super(def);
	}

	public static class Definition extends PKPersistentPersonalObject.Definition
	{
        public Definition()
        {
            // VIEWEDVERSION is a VARCHAR of at most 128 characters; VIEWED and IMPORTANT are BIT
            // columns with no further options.
            PKFieldDefinition viewedversion = new PKFieldDefinition(VIEWEDVERSION);
            viewedversion.setType(Types.VARCHAR);
            viewedversion.setSize(128);
            
            PKFieldDefinition viewed = new PKFieldDefinition(VIEWED);
            viewed.setType(Types.BIT);

            PKFieldDefinition important = new PKFieldDefinition(IMPORTANT);
            important.setType(Types.BIT);
     
            addField(viewedversion);
            addField(viewed);
            addField(important);
        }
	}
}
