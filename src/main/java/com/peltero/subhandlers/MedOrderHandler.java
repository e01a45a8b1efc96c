/*
 * Runs FlaggedHandler's submit-only viewed and important flag update for med orders through a
 * PMedOrderClient.
 */
package com.peltero.subhandlers;

import com.peltero.persistencemodel.PClientPersonal;
import com.peltero.persistencemodel.PMedOrderClient;

/**
 * Handle MedOrder submissions, they're flagged.
 */
public class MedOrderHandler extends FlaggedHandler
{
    protected PClientPersonal newClient() { return new PMedOrderClient(); }
}
