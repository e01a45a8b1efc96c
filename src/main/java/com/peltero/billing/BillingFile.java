/*
 * Pairs a report file with its billing router so BillingManager can serialize it as a recovery
 * record. The file and retry timing are transient, so only the router is written and the file is
 * reattached after reading.
 */
package com.peltero.billing;

import com.peltero.datamodel.BillingRouter;

import java.io.File;
import java.io.Serializable;

public class BillingFile implements Serializable {
    private transient File file;
    private BillingRouter billingRouter;
    transient long nextTry;
    transient long lastInterval;

    public BillingFile(File file, BillingRouter router) {
        this.file = file;
        this.billingRouter = router;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public BillingRouter getBillingRouter() {
        return billingRouter;
    }

    public void setBillingRouter(BillingRouter router) {
        this.billingRouter = router;
    }
}
