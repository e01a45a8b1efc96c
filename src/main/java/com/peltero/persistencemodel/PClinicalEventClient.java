package com.peltero.persistencemodel;

/**
 * Common superclass of the clinical event clients.
 */
public abstract class PClinicalEventClient extends PClientFlagged
{
}
