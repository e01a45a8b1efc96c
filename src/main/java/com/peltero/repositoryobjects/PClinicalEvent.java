package com.peltero.repositoryobjects;

/**
 * 
 * Encapsulate clinical events, ie Discharge Summary, Problem, Order, etc. See
 * subclasses for more information.
 * 
 * This class does not have a table in the database. It exists only to make the code
 * more convenient.
 * 
 * It should be used only for things that actually have events (eg., historical orders
 * entered do not have events)
 */
public abstract class PClinicalEvent extends PKPersistentFlaggedObject
{
    /**
     * Constructor, takes arguments to pass to super class
     * 
     *@param def Definition
     */
    public PClinicalEvent( PKPersistentFlaggedObject.Definition def )
    {
        // There is no definition of its own here. Each subclass passes the definition for its
        // table.
        super(def);
    }


}
