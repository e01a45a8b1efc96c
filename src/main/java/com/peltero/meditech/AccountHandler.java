/*
 * Meditech account handler that runs the base subhandler with one thread.
 */
package com.peltero.meditech;

public class AccountHandler extends com.peltero.subhandlers.AccountHandler
{

    /**
     * Allow only one thread.
     */
    protected int getMaxThreads()
    {
        return 1 ;
    }
    
}
