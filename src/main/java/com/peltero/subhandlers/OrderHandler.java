/*
 * Applies FlaggedHandler's viewed and important flag copying to orders through a POrderClient.
 */
package com.peltero.subhandlers;

import com.peltero.persistencemodel.PClientPersonal;
import com.peltero.persistencemodel.POrderClient;

/**
 * Handle order submissions, they're flagged.
 */
public class OrderHandler extends FlaggedHandler
{
    protected PClientPersonal newClient() { return new POrderClient(); }
}
