package com.peltero.billing;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingBatch;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/*
 * This class is responsible for sending batches through the BillingInterface
 * implementation. It immediately attempts to send a batch upon receiving it.
 * If this send fails, it may periodically retry the send after a configured
 * amount of time between each try.
 *
 * <p>
 * Each new job is placed in the work directory of the billing interface.
 * After generating the report, the file is routed by the routeFile method.
 * If the Billing Interface implementation determines the route fails it must
 * throw an exception to pass BillingManager the file. Depending on its
 * getRetryPolicy, the manager will take action to resend the file later. If
 * retry is none, the file will be moved to the failed directory.
 * If the retry is periodic the file will be moved to the retry directory
 * and an inf file will be placed in the inf directory. This info file contains
 * necessary details to allow recovery of the retry after the server restarts.
 * The retry thread polls every 5 minutes for new files and schedules
 * them for later sends.
 *
 * A retry thread is run in the background. The interval
 * between tries is configurable via the properties. It gradually increases
 * from the initial attempt.
 * </p>
 *
 * @see BillingInterface#routeFile(BillingFile)
 */

public class BillingManager {
    /**
     * Retry policy code for no retry. When this policy is used, the file
     * will be moved to the failed directory if routing fails.
     *
     * @see BillingInterface#getRetryPolicy()
     */

    public static final int RETRY_POLICY_NONE = 1;

    /**
     * Retry policy code for periodic retry. When this policy is used, the file
     * will be moved to the retry directory if routing fails. An inf
     * file will be written to the inf directory to allow recovery of the
     * file. The default retry interval is 30 minutes, and the multiplicative
     * factor is 1.1; both can be configured.
     *
     * The first attempt is made immediately.
     *
     * @see BillingInterface#getRetryPolicy()
     */

    public static final int RETRY_POLICY_PERIODIC = 2;

    private static BillingManager instance = new BillingManager();
    private BillingInterface billingInterface;
    private File workDir, retryDir, sentDir, failedDir, infDir;
    /**
     * 1800 * 1000 ms = 30 minutes. initialize replaces it with the configured value.
     */
    private long intervalPeriod = 1800 * 1000;
    /**
     * Each failed retry multiplies the interval: 30 min, then 33 min, then 36.3 min.
     */
    private double intervalFactor = 1.1;

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return instance;
    }

    public BillingInterface getBillingInterface() {
        return billingInterface;
    }

    public void initialize() throws PelteRoException {
        Class billingInterfaceClass = null;

        try {
            billingInterfaceClass = Class.forName(Configuration.BillingInterface.getValue());
        } catch (ClassNotFoundException e) {
            throw new PelteRoException("Error getting Billing Interface class: " + Configuration.BillingInterface.getValue(), e);
        }

        // ensure the provided class exists
        if (billingInterfaceClass != null) {

            ConfigFile rootDir = new ConfigFile(Configuration.BillingRootDir.getValue());

            // Throws ClassCastException if the configured class does not extend BillingInterface.
            this.billingInterface = (BillingInterface) PKUtils.newInstance(billingInterfaceClass);
            /* configure retry interval */
            this.intervalPeriod = Configuration.BillingRetryInterval.getValue();
            this.intervalFactor = Configuration.BillingRetryFactor.getValue();

            // The result of mkdirs is ignored; the directories may already exist.
            this.workDir = new File(rootDir, "work");
            this.workDir.mkdirs();
            this.retryDir = new File(rootDir, "retry");
            this.retryDir.mkdirs();
            this.sentDir = new File(rootDir, "sent");
            this.sentDir.mkdirs();
            this.failedDir = new File(rootDir, "failed");
            this.failedDir.mkdirs();
            this.infDir = new File(rootDir, "inf");
            this.infDir.mkdirs();

            // Called after the directories exist, so the implementation can use them during setup.
            billingInterface.initialize();

            // The policy is read once here. The retry thread exists only if it is periodic at
            // startup.
            if (this.billingInterface.getRetryPolicy() == RETRY_POLICY_PERIODIC) {
                new RetryThread(this).start();
            }
        }
    }

    public void sendBatch(Log log, BillingBatch batch) throws PelteRoException, IOException {
        // Same object as this, because the manager is a singleton.
        if (instance.billingInterface == null) {
            throw new IllegalStateException("BillingManager not initalized. Check " +
                    Configuration.BillingInterface + " property");
        }
        BillingFile file = this.billingInterface.createFile(this.workDir, batch);
        // Generation errors reach the caller. Routing errors are only logged, because routeFile
        // has already moved the file to sent, failed or retry.
        generateFile(file, batch);
        try {
            routeFile(file);
        } catch (Exception ex) {
            if (log != null)
                log.error(ex);
            else
                ex.printStackTrace();
        }
    }

    private void generateFile(BillingFile file, BillingBatch batch) throws IOException, PelteRoException {
        boolean ok = false;
        try {
            billingInterface.generateFile(file, batch);
            ok = true;
        } finally {
            // The file goes to failedDir, and the original exception still propagates.
            if (!ok) {
                moveTo(file.getFile(), this.failedDir);
            }
        }
    }

    private boolean moveTo(File file, File directory)
            throws IOException {
        // Keeps the file name, which is the link between a retry file and its inf file. The
        // boolean result is ignored by every caller.
        return file.renameTo(new File(directory, file.getName()));
    }

    private void routeFile(BillingFile file)
            throws IOException, PelteRoException {
        // Read before routing, because the finally block decides the file's destination from it.
        int retryPolicy = this.billingInterface.getRetryPolicy();

        boolean ok = false;
        try {
            this.billingInterface.routeFile(file);
            ok = true;
        } finally {
            // Runs on success and on failure. On failure, the routing exception continues after
            // the move. An unknown policy throws IllegalArgumentException, which replaces that
            // exception.
            if (ok) {
                moveTo(file.getFile(), sentDir);
            } else if (retryPolicy == RETRY_POLICY_NONE) {
                if (null != file) {
                    moveTo(file.getFile(), failedDir);
                }
            } else if (retryPolicy == RETRY_POLICY_PERIODIC) {
                // The inf is written before the move, so whenever the retry thread sees a file in
                // retryDir its inf already exists.
                saveInf(file);
                moveTo(file.getFile(), retryDir);
            } else {
                throw new IllegalArgumentException("Bad retry policy: " + retryPolicy);
            }
        }
    }

    private File getInfFile(File file) {
        // For example, pkbf42123.bf in retry maps to pkbf42123.bf.inf in infDir.
        return new File(infDir, file.getName() + ".inf");
    }

    private void saveInf(BillingFile billingFile)
            throws IOException {
        File inf = getInfFile(billingFile.getFile());

        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(inf));
        try {
            out.writeObject(billingFile);
        } finally {
            out.close();
        }
    }

    private BillingFile readInf(File file)
            throws IOException, ClassNotFoundException {
        File inf = getInfFile(file);
        FileInputStream fin = new FileInputStream(inf);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(fin);
        } catch (IOException e) {
            fin.close();
            throw e;
        }
        try {
            BillingFile billingFile = (BillingFile) in.readObject();
            // The file is transient in the stream, so it is reset to the retry-directory file
            // being scanned.
            billingFile.setFile(file);
            return billingFile;
        } finally {
            in.close();
        }
    }

    /**
     * Daemon thread that polls retryDir and reroutes files whose nextTry has passed.
     */
    static class RetryThread extends Thread {
        private final BillingManager manager;
        private HashMap lastAttempt;

        RetryThread(BillingManager manager) {
            super("Billing Retry Thread");
            this.manager = manager;
            this.lastAttempt = new HashMap();
            this.setDaemon(true);
        }

        public void run() {
            Log.systemDebugln("Billing retry thread started");
            while (true) {
                // Taken before scan, so entries found in this pass are not yet due, and their
                // first retry comes on a later poll.
                long now = System.currentTimeMillis();
                File[] files = this.manager.retryDir.listFiles();
                scan(files);

                Iterator iter = this.lastAttempt.values().iterator();
                while (iter.hasNext()) {
                    BillingFile entry = (BillingFile) iter.next();
                    if (entry.nextTry < now) {
                        try {
                            this.manager.billingInterface.routeFile(entry);
                            // On success the file goes to sent, its inf is deleted, and the entry
                            // is dropped from the map.
                            this.manager.moveTo(entry.getFile(), this.manager.sentDir);
                            this.manager.getInfFile(entry.getFile()).delete();
                            iter.remove();
                        } catch (Exception ex) {
                            // The compound assignment truncates to long: 1800000 * 1.1 gives
                            // 1980000 ms.
                            entry.lastInterval *= this.manager.intervalFactor;
                            entry.nextTry = now + entry.lastInterval;
                            ex.printStackTrace();
                        }
                    }
                }
                /* retry every 5 min */
                try {
                    // 300000 ms, so a retry can run up to 5 minutes after its nextTry.
                    Thread.sleep(1000 * 60 * 5);
                } catch (InterruptedException ex1) {
                    // An interrupt ends the thread permanently.
                    return;
                }
            }
        }

        private void scan(File[] files) {
            for (int i = 0; i < files.length; i++) {
                // Files already tracked keep their backoff state. The map is keyed by File, which
                // compares by path.
                BillingFile entry = (BillingFile) this.lastAttempt.get(files[i]);
                if (entry == null) {
                    try {
                        // If the inf is missing or unreadable, the error is printed and the file
                        // is tried again on the next scan.
                        entry = this.manager.readInf(files[i]);
                        // The timing fields are transient, so after a restart every recovered file
                        // starts again at the base interval.
                        entry.nextTry = System.currentTimeMillis() + this.manager.intervalPeriod;
                        entry.lastInterval = this.manager.intervalPeriod;
                        this.lastAttempt.put(files[i], entry);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (ClassNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
