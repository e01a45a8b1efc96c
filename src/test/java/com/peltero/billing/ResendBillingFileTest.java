/*
 * Resends a batch that has already been sent and expects a report with the same batch id.
 */
package com.peltero.billing;

import junit.framework.TestCase;

public class ResendBillingFileTest extends TestCase {
    public void testResendsBatch() throws Exception {
        String conf = SendBatchTest.store("ResendBillingFileTest", true);
        // checkReport deletes the report it reads, so the second check sees only the resent one.
        String id = SendBatchTest.checkReport(conf);
        ResendBillingFile.main(new String[] {"-configpath", conf, id});
        assertEquals(id, SendBatchTest.checkReport(conf));
    }
}
