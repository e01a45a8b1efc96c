/*
 * Minimal billing interface for testing: its report holds only the batch name, and routeFile
 * copies each file unchanged into a "dummy" config directory, ignoring any router. initialize must
 * run before routeFile, since it creates that directory and the transport.
 */
package com.peltero.billing;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingBatch;
import com.peltero.utils.ConfigFile;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Test interface that reports only the batch name and copies files to the dummy directory.
 *
 */
public class DummyInterface extends BillingInterface
{
    private FileCopyTransport transport;

    public DummyInterface () 
    {
    }

    public void writeBatchReport (Writer writer, BillingBatch billingBatch) throws IOException, PelteRoException 
    {
        writer.write(billingBatch.getName());
         
        writer.close();
    }

    public void routeFile(BillingFile file) throws IOException, PelteRoException 
    {
        transport.sendFile(file.getFile());
    }

    public void initialize() throws PelteRoException {
        super.initialize();
        File dir = new ConfigFile("dummy");
        dir.mkdirs();
        transport = new FileCopyTransport(dir);

    }
}
