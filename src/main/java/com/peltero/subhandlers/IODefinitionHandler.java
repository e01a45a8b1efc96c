package com.peltero.subhandlers;

import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PIODefinitionClient;

/**
 * Sync object handler for IODefinitions (intakes and outputs).
 */
public class IODefinitionHandler extends PClientHandler
{
    protected PClient newClient() {return new PIODefinitionClient();}

    /**
     * With true, PClientHandler casts the client to PClientPersonal. PIODefinitionClient must be
     * one, or process throws ClassCastException.
     */
    protected boolean useSubmitIt() { return true; }
}
