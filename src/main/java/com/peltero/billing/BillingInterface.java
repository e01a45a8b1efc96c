package com.peltero.billing;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingBatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * <p>Records a Billing Report in a manner appropriate for the recipient. In
 * general, users of this class should recieve a File on which to write their
 * batch details. It is up to the implementer to ensure that writing
 * the batch in this file results in a report that can be sent by
 * routeFile(BillingFile).</p>
 *
 * <p>BillingInterface provides a default generateFile implementation which
 * writes the report through writeBatchReport(Writer,BillingBatch).</p>
 */

public abstract class BillingInterface {
    public BillingInterface() {
    }

    /**
     * Writes into the file made by createFile, replacing its contents through FileWriter with the
     * platform default charset. The writer is closed even when writeBatchReport throws.
     */
    public void generateFile(BillingFile billingFile, BillingBatch billingBatch) throws PelteRoException, IOException {
        File file = billingFile.getFile();
        FileWriter writer = new FileWriter(file);
        try {
            writeBatchReport(writer, billingBatch);
        } finally {
            writer.close();
        }
    }

    /**
     * Retry policy to use when routing the file fails. May be set to one of
     * {@link BillingManager#RETRY_POLICY_NONE}, {@link BillingManager#RETRY_POLICY_PERIODIC}.
     * Default is {@link BillingManager#RETRY_POLICY_PERIODIC}
     *
     * @return the retry policy
     */

    public int getRetryPolicy() { return BillingManager.RETRY_POLICY_PERIODIC; }

    /**
     * Writes Billing information to the given writer. Invoked by the
     * default generateFile implementation, provided by the BillingInterface
     * class.
     *
     * @param writer the writer to output to
     * @param billingBatch the billingBatch to get information about
     * @throws IOException if the writer has an IO exception
     * @throws PelteRoException if reading the batch fails
     */

    public abstract void writeBatchReport(Writer writer, BillingBatch billingBatch) throws IOException, PelteRoException;


    /**
     * Returns true if the report is printed on the client device.
     * The default implementation returns false.
     *
     * @param batch the batch to print
     * @return whether the client prints the report
     * @throws PelteRoException
     */
    public boolean doClientPrint(BillingBatch batch) throws PelteRoException {
        // Not consulted by BillingManager in the shown code.
        return false;
    }

    /**
     * Routes the generated file to its destination. This is called when the
     * batch is sent, and again by the retry thread when the retry policy is
     * periodic. Implementations must throw an exception if routing fails.
     *
     * @param billingFile the file to route
     * @throws IOException if the file has an IO exception
     * @throws PelteRoException if routing fails for any other reason
     */
    public abstract void routeFile(BillingFile billingFile) throws IOException, PelteRoException;

    /**
     * createTempFile gives each batch a unique name in dir, so batches with the same sync id do
     * not overwrite each other. The name keeps its prefix and suffix, for example pkbf42 followed
     * by random digits and .bf. The router captured here is what gets persisted for retries.
     */
    public BillingFile createFile(File dir, BillingBatch batch) throws IOException, PelteRoException {
        return new BillingFile(File.createTempFile("pkbf" + batch.getSyncId(), ".bf", dir), batch.getBillingRouter());
    }

    /**
     * Initializes custom billing interfaces. The default implementation
     * does nothing.
     *
     * @throws PelteRoException
     */
    public void initialize() throws PelteRoException {
    }

}
