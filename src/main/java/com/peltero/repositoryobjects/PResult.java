/*
 * Gives result events the table name "result". It passes a PKPersistentFlaggedObject definition
 * with no extra columns to the PClinicalEvent superclass.
 */
package com.peltero.repositoryobjects;

public class PResult extends PClinicalEvent
{
    private static PKPersistentFlaggedObject.Definition definition = new PKPersistentFlaggedObject.Definition();

    static
    {
        definition.setName( "result" );
    }

    public PResult()
    {
        super( definition );
    }
    
}
