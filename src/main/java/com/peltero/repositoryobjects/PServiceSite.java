/*
 * Declares the "servicesite" table with a name, an abbreviated name and a long MEANING value, all
 * shared through one static definition.
 */
package com.peltero.repositoryobjects;

public class PServiceSite extends PKPersistentObject
{
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    public static final String NAME = "NAME";
    public static final String ABBREVNAME = "ABBREVNAME";
    public static final String MEANING = "MEANING";

    static
    {
        definition.setName( "servicesite" );
        definition.addStringField( NAME, 255 );
        definition.addStringField( ABBREVNAME, 255 );
        definition.addLongField( MEANING );
    }

    public PServiceSite()
    {
        super( definition );
    }

}
