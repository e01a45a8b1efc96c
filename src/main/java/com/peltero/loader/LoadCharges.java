/*
 * Bulk-loads charge rows from CSV files named on the command line into the repository database.
 * main builds static name-to-object lookups once. Then, for each file, it deletes rows left by an
 * earlier import of the same file name, starts THREADS Worker threads, and feeds them pre-checked
 * Row objects through a bounded queue, ending with one NOMORE sentinel per worker. Each Worker
 * runs its Extractor array over every row: before() hands out ids that the rows share, and
 * extract() fills a DbRecord that batches parameterized inserts. ImportSession.commit flushes
 * those batches, records per-extractor id marks in import-state rows and commits, and
 * removeOldRows later uses those marks to delete an earlier run's output.
 */
package com.peltero.loader;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.CountDown;
import EDU.oswego.cs.dl.util.concurrent.Takable;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PBillingBatchClient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PModifierNomenclatureClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PServiceSiteClient;
import com.peltero.repository.Const;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAccountHistoric;
import com.peltero.repositoryobjects.PAccountPropertyHistoric;
import com.peltero.repositoryobjects.PCharge;
import com.peltero.repositoryobjects.PChargeDiagnosis;
import com.peltero.repositoryobjects.PChargeTransaction;
import com.peltero.repositoryobjects.PChargeTransactionHeaderValue;
import com.peltero.repositoryobjects.PImportState;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatientHistoric;
import com.peltero.repositoryobjects.PPatientPropertyHistoric;
import com.peltero.repositoryobjects.PPersonnelHistoric;
import com.peltero.utils.CsvParser;
import com.peltero.utils.Logic;
import com.peltero.utils.PKUtils;
import com.peltero.utils.StopWatch;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class LoadCharges {
    /**
     * THREADS sets the number of workers, the count of the per-file CountDown, and how many NOMORE
     * sentinels main enqueues, so these three stay in step.
     */
    public static final int THREADS = 3;
    /**
     * QUEUE_SIZE caps how many parsed rows can wait for workers; COMMIT_SIZE sets the worker
     * commit interval; both timeouts are 120,000 ms, that is two minutes.
     */
    public static final int QUEUE_SIZE = 150;
    public static final int COMMIT_SIZE = 75;
    public static final long TIMEOUT = 1000 * 120;
    public static final long END_TIMEOUT = 1000 * 120;

    /**
     * Sentinel that workers compare by identity with ==, so only this exact instance ends a
     * worker's loop.
     */
    static Object NOMORE = new Object();

    /**
     * createLookups builds each lookup once, before any file is read; afterwards main's preCheck
     * and every worker thread only read them.
     */
    static IdLookup billingAreaLookup;
    static IdLookup userLookup;
    static IdLookup cptLookup;
    static IdLookup icdLookup;
    static IdLookup serviceSiteLookup;
    static IdLookup batchLookup;
    static IdLookup modifierLookup;

    // cached class of the CSV row type
    static Class rowClass;

    /**
     * Returns null for null or empty text, so a blank CSV date becomes a null Date; unparsable
     * text is wrapped in PelteRoException, which aborts the worker processing that row.
     */
    static Date nshDate(String dateText) throws PelteRoException {
        try {
            if (dateText == null || dateText.length() == 0) {
                return null;
            }

            //non standard yyyy/MM/dd format
            String format = "yyyy/MM/dd";
            // A new formatter is built on each call because workers call this concurrently and
            // SimpleDateFormat keeps mutable parse state.
            SimpleDateFormat formatObj = new SimpleDateFormat(format);

            java.util.Date date = formatObj.parse(dateText);

            // Converts to java.sql.Date so the value picks the Date overload of field() and binds
            // with setDate.
            return new java.sql.Date(date.getTime());
        } catch (ParseException ex) {
            throw new PelteRoException(ex);
        }

    }

    /**
     * Each lookup loads the whole table through its client and keys the objects by the string its
     * getName override returns, so CSV columns must match that code or name exactly.
     */
    static void createLookups() throws PelteRoException {

        billingAreaLookup = new IdLookup(new PBillingAreaClient()) {
            String getName(PKSyncObject obj) {
                return ((BillingArea) obj).getName();
            }
        };
        userLookup = new IdLookup(new PPKPersonnelClient()) {
            String getName(PKSyncObject obj) {
                return ((PKPersonnel) obj).getUserName();
            }
        };
        cptLookup = new IdLookup(new PChargeNomenclatureClient()) {
            String getName(PKSyncObject obj) {
                return ((ChargeNomenclature) obj).getCode();
            }
        };
        icdLookup = new IdLookup(new PDiagnosisNomenclatureClient()) {
            String getName(PKSyncObject obj) {
                return ((DiagnosisNomenclature) obj).getCode();
            }
        };
        serviceSiteLookup = new IdLookup(new PServiceSiteClient()) {
            String getName(PKSyncObject obj) {
                return ((ReferenceDataValue) obj).getAbbrevName();
            }
        };
        batchLookup = new IdLookup(new PBillingBatchClient(null)) {
            String getName(PKSyncObject obj) {
                return ((BillingBatch) obj).getName();
            }
        };
        // Every existing billing batch must have an empty charge transaction list; otherwise the
        // IllegalStateException ends main before any file is loaded.
        Iterator iter = batchLookup.values().iterator();
        for (BillingBatch billingBatch; iter.hasNext();) {
            billingBatch = (BillingBatch) iter.next();
            if (billingBatch.getChargeTransactionList().size() != 0) {
                throw new IllegalStateException("Batch has unexpeced non-zero size");
            }
        }
        modifierLookup = new IdLookup(new PModifierNomenclatureClient()) {
            String getName(PKSyncObject obj) {
                return ((ModifierNomenclature) obj).getCode();
            }
        };
    }

    /**
     * The && chain short-circuits, so only the first unresolved value is logged and a rejected row
     * never reaches the queue. For the array columns each element must resolve, and an empty array
     * passes.
     */
    public static boolean preCheck(Row row, File file, int idx) {
        return cptLookup.check(row.c_charge_code, file, idx) &&
                icdLookup.check(row.diagnosis_codes, file, idx) &&
                billingAreaLookup.check(row.e_billingarea, file, idx) &&
                userLookup.check(row.u_name, file, idx) &&
                batchLookup.check(row.batchid, file, idx) &&
                modifierLookup.check(row.modifiers, file, idx) &&
                serviceSiteLookup.check(row.s_text, file, idx);
    }

    public static void main(String args[]) {
   	    try {
   	        // These totals span all files, while inserted and rejected below reset per file.
   	        int rejects = 0;     // total found rejected items
   	        int inserts = 0;     // total found good items
	        //--- create PK environment
            //
            Mobilizer mobil = Mobilizer.getInstance();
            // Hardcoded configuration inputs
            String[] my_args = {"-configpath", "../pkConfig"};
            // The configuration path is relative to the working directory the loader is started
            // from.
            mobil.initialize(my_args, 23L);

            //--- load data
            //
            System.out.println("Loading reference data...");
            // Lookups must exist before preCheck runs and before workers resolve ids.
            createLookups();

            //--- import each file
            //
	        StopWatch szMainTimer = new StopWatch("Total");
            // The first punch starts the total timer; the punch after the file loop stops it for
            // elapsed().
            szMainTimer.punch();
            for (int i=0; i<args.length; i++) {
                // A new CountDown and queue per file keep one file's sentinels and releases from
                // leaking into the next.
                CountDown barrier = new CountDown(THREADS);
                Channel queue = new BoundedLinkedQueue(QUEUE_SIZE);
                File file = new File(args[i]);
    		System.out.print("Mem: " + Runtime.getRuntime().freeMemory() +
				" " + Runtime.getRuntime().totalMemory() + " ");
    		System.out.print(new java.util.Date() + ": Loading " + file);
                // The row class is resolved on the first file and cached in rowClass for later
                // files.
                CsvParser parser = new CsvParser(file, rowClass == null ? (rowClass = classForName("com.peltero.loader.LoadCharges$Row")) : rowClass);
                ImportSession importSession = new ImportSession(file);
                // Runs and commits before any worker starts, so rows from an earlier import of a
                // file with the same base name are gone before new ones are written; the match is
                // on file name only, not directory.
                importSession.removeOldRows();
                Row row = null;
                ArrayList<Worker> threads = new ArrayList();
                // Workers start before parsing so the bounded queue drains while the parser fills
                // it.
                for (int j=0; j<THREADS; j++) {
                    Worker worker = new Worker(importSession, queue, barrier);
                    threads.add(worker);
                    worker.start();
                }
                int idx = 0;
                int inserted = 0;    // newly found good items
                int rejected = 0;    // newly found rejected items
                
		        while ((row = (Row) parser.nextRow()) != null) {
                    idx++;
                    // idx is the 1-based data row number used in reject messages.
                    if (preCheck(row,file, idx)) {
		        	// offer blocks up to TIMEOUT while the queue is full; if the workers stop
		        	// taking, the PelteRoException is caught at the bottom of main and the process
		        	// exits with -1.
		        	if (!queue.offer(row, TIMEOUT)) {
		                throw new PelteRoException("("+idx+"): Timed out waiting for worker threads");
		            }
                    // inserted counts rows handed to workers, not rows the database accepted.
                    inserted++;     // newly found good item
                    inserts++;      // total found good item
		    }
                    else {
                    rejected++;     // newly found rejected item
                    rejects++;      // total found rejected item
                    }
                }
                // Each worker breaks after taking one sentinel, so THREADS sentinels stop all of
                // them; the result of these offers is not checked.
                for (int j=0; j<THREADS; j++) {
                    queue.offer(NOMORE, TIMEOUT);
                }
                // attempt succeeds only after all THREADS workers release. A worker that ends with
                // an exception does not release, so main then waits the full END_TIMEOUT, prints
                // diagnostics, leaves the file in place and continues with the next file.
                if (!barrier.attempt(END_TIMEOUT)) {
                    System.out.println(System.currentTimeMillis() + ": Timedout waiting for worker threads to terminate");
                    System.out.println("Mem: " + Runtime.getRuntime().freeMemory() +
                            " " + Runtime.getRuntime().totalMemory());
                    Thread.dumpStack();
                }
                else {
                    // Print the inserted and rejected counts for this file
		    System.out.println(" Finished, inserted: " + inserted + " rejected: " + rejected);
                    // If no rejects encountered in this file
                    if (rejected == 0) {
                        File pded;
                        // The canonical form gives a real parent even for a bare name such as
                        // "charges.csv", whose plain getParentFile() is null.
                        pded = (file.getCanonicalFile()).getParentFile();

                        // Create or find "processed" subdirectory
                        File processed;
                        processed = new File(pded, "processed");
                        String suggestedParentPath = processed.getAbsolutePath();
                        // mkdir returns false when the directory already exists; the result is
                        // ignored, so an existing "processed" directory is reused.
                        processed.mkdir();

                        // Move the file into the "processed" subdir
                        if (!file.renameTo(new File(processed, file.getName()))) {
                            throw new PelteRoException("Unable to rename file: " + file);
                        }
                    }
                }
            }
        	szMainTimer.punch();
        	System.out.println("Total elapsed: " + szMainTimer.elapsed() + " inserted: " + inserts + " rejected: " + rejects);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the call can sit inline in the
     * CsvParser constructor expression.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Maps each reference object's name to the object; subclasses supply getName, which the
     * constructor calls while filling the map.
     */
    abstract static class IdLookup {

        HashMap map = new HashMap();
        String className;

        IdLookup(PClient client) throws PelteRoException {
            System.out.println("Loading " + client.generatePKSyncObject().getClass());
            PKList list = client.getAll();
            className = list.getAllowedClassName();
            // Keeps the simple class name for messages, for example
            // "com.peltero.datamodel.BillingArea" becomes "BillingArea"; a name with no dot stays
            // whole because lastIndexOf returns -1.
            className = className.substring(className.lastIndexOf('.') + 1);
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                PKSyncObject obj = (PKSyncObject) iter.next();
                // Two objects with the same name trip this assertion, which keeps every later
                // lookup by name unambiguous.
                Object old = map.put(getName(obj), obj);
                Logic.assertTrue(old == null);
            }
        }
        abstract String getName(PKSyncObject obj);
        /**
         * Callers reach this only for rows that passed preCheck, so the assertion guards against
         * names missing from the map.
         */
        long lookupId(String name) throws PelteRoException {
            PKSyncObject obj = (PKSyncObject) map.get(name);
            Logic.assertTrue(obj != null, "id lookup: can't find " + className + "(" + name + ")");
            return obj.getId();
        }
        PKSyncObject lookupObject(String name) throws PelteRoException {
            PKSyncObject obj = (PKSyncObject) map.get(name);
            Logic.assertTrue(obj != null, "obj lookup: can't find " + className + "(" + name + ")");
            return obj;
        }
        /**
         * A null name finds nothing unless some loaded object's name is itself null, since HashMap
         * accepts a null key.
         */
        boolean contains(String name) {
            return map.get(name) != null;
        }
        boolean contains(String[] names) {
            for (int ii=0; ii<names.length;ii++) {
                if (!contains(names[ii])) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Logs a reject line holding the file's base name, the row number and the simple class
         * name, e.g. "Rejected a.csv(4), ChargeNomenclature not found: X".
         */
        boolean check(String name, File file, int idx) {
            String msg = className + " not found: ";
            if (!contains(name)) {
                System.out.println("Rejected " + file.getName() + "("+idx+"), " + msg + name);
                return false;
            }
            return true;
        }
        /**
         * Stops at the first missing name, so only that one is logged; an empty array returns
         * true.
         */
        boolean check(String[] names, File file, int idx) {
            for(int ii=0;ii<names.length;ii++) {
                String name=names[ii];
                if (!check(name, file, idx)) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Returns the map's live view, not a copy.
         */
        Collection values() {
            return map.values();
        }
    }

    /**
     * Holds, for one import-state class name, the lowest and highest MARK recorded for a file.
     */
    static class Boundary implements Comparable {

        String className;
        long min, max;

        /**
         * Negates the natural String order, so sorting puts class names in descending order; with
         * the extractor index as the first character, index 8 sorts first and index 0 last.
         */
        public int compareTo(Object o) {
            return -className.compareTo(((Boundary) o).className);
        }

        /**
         * The arguments come as max then min; the first state for a class passes the same mark for
         * both.
         */
        public Boundary(String className, long max, long min) {
            this.className = className;
            this.max = max;
            this.min = min;
        }

        /**
         * Drops the one-character extractor index that ImportSession.commit prefixes, e.g.
         * "3com.peltero.repositoryobjects.PCharge" becomes the PCharge class name; one character
         * covers indexes 0 to 8.
         */
        public PKPersistentObjectBase newObject() throws PelteRoException {
            return (PKPersistentObjectBase) PKUtils.newInstance(className.substring(1));
        }
    }

    /**
     * One session per file, shared by that file's workers; it holds only the file, whose base name
     * keys the import-state rows.
     */
    static class ImportSession {
        File file;

        public ImportSession(File file) {
            this.file = file;
        }

        /**
         * Flushes each extractor's batch before recording its mark, so a mark is a fresh id taken
         * after that extractor's rows. The import-state batch is flushed on each pass, and the
         * transaction commits last, so rows and marks become visible together. Workers call this
         * concurrently, but each passes its own transaction, record and extractors.
         */
        void commit(Transaction trans, DbRecord importState, Extractor[] extractors) throws PelteRoException {
            // update check points
            for (int i=0; i<extractors.length;i++) {
                Extractor extractor = extractors[i];
                extractor.commit();
                importState.field("FILENAME", file.getName());
                // Prefixing the array index, e.g. "3" plus the PCharge class name, tells
                // extractors apart and gives removeOldRows its deletion order.
                importState.field("CLASSNAME", i + extractor.repository.getClass().getName());
                importState.field("MARK", extractor.getUniqueId());
                importState.eol();
                importState.commit();
            }

            //---- this is the real commit point 
            trans.commit();
        }

        /**
         * Deletes the rows an earlier import of this file name wrote, then that import's state
         * rows, all in one transaction.
         */
        void removeOldRows() throws PelteRoException {
            Transaction trans = null;
            try {
                trans = new Transaction();
                trans.start();

                PImportState match = new PImportState();
                match.setValue("FILENAME", file.getName());
                Vector states = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
                HashMap hash = new HashMap();
                for (Iterator iter = states.iterator(); iter.hasNext();) {
                    PImportState state = (PImportState) iter.next();
                    String className = state.getClassName();
                    Boundary boundary = (Boundary) hash.get(className);
                    // The first state for a class starts min and max at its mark, and later states
                    // widen the range, e.g. marks 500, 120 and 910 give min 120 and max 910.
                    if (boundary == null) {
                        boundary = new Boundary(className, state.getMark(), state.getMark());
                        hash.put(className, boundary);
                    } else {
                        boundary.min = Math.min(boundary.min, state.getMark());
                        boundary.max = Math.max(boundary.max, state.getMark());
                    }
                }
                ArrayList array = new ArrayList(hash.values());
                // Descending class-name order deletes the highest extractor index first and the
                // charge transactions (index 0) last.
                Collections.sort(array);
                for (Iterator iter = array.iterator(); iter.hasNext();) {
                    Boundary boundary = (Boundary) iter.next();
                    PKPersistentObjectBase lower = boundary.newObject();
                    PKPersistentObjectBase upper = boundary.newObject();
                    // match ids between the recorded lower and upper marks
                    lower.setSyncRepositoryId(boundary.min);
                    lower.setMatchType("SYNCREPOSITORYID", Const.GREATER_THAN_OR_EQUAL);
                    upper.setSyncRepositoryId(boundary.max);
                    upper.setMatchType("SYNCREPOSITORYID", Const.LESS_THAN_OR_EQUAL);
                    Vector v = new Vector();
                    v.add(lower);
                    v.add(upper);
                    PKPersistentObjectBase.removeMatchingPersistentObjects(trans, v);
                }

                // remove old import states
                match = new PImportState();
                match.setValue("FILENAME", file.getName());     //remove any ImportState matching this filename
                PKPersistentObjectBase.removeMatchingPersistentObjects(trans, match);
                // After commit and end, trans is set to null so the finally block aborts only when
                // an exception skipped these steps.
                trans.commit();
                trans.end();
                trans = null;
            } finally {
                if (trans != null) {
                    trans.abort();	
                }
            }
        }
    }
    /**
     * Pulls rows from the shared queue and writes them through its own transaction until it takes
     * a NOMORE sentinel.
     */
    public static class Worker extends Thread {
        /**
         * Read side of the per-file queue that main fills.
         */
        Takable channel;
        CountDown barrier;
        /**
         * The import-state record and extractors belong to this worker alone and are all bound to
         * its one transaction.
         */
        DbRecord importState;
        Extractor[] extractors;
        ImportSession importSession;

        Worker(ImportSession importSession, Takable channel, CountDown barrier) {
            this.channel = channel;
            this.barrier = barrier;
            this.importSession = importSession;
        }

        public void run() {
            Transaction trans = null;
            try {
                // One transaction lasts the worker's whole life and is committed repeatedly
                // through ImportSession.commit.
                trans = new Transaction();
                trans.start();

                // write .csv stream to database one row at a time
                importState = new DbRecord(new PImportState(), trans);
                // Array order fixes the index written into CLASSNAME and so the deletion order in
                // removeOldRows; ExtractAccountProperty, for example, records its marks under
                // index 6.
                extractors = new Extractor[]{
                    new ExtractTransaction(trans),
                            new ExtractPersonnel(trans),
                            new ExtractDiagnosis(trans),
                            new ExtractCharge(trans),
                            new ExtractPatient(trans),
                            new ExtractAccount(trans),
                            new ExtractAccountProperty(trans),
                            new ExtractPatientProperty(trans),
                            new ExtractHeaderValue(trans),
                };
                int rowCount = 0;
                // This commit before any row records a starting mark for every extractor, so
                // removeOldRows has a lower bound even if the worker later fails.
                importSession.commit(trans, importState, extractors);
                while (true) {
	    	    // Stopwatch for tracking performance
	    	    StopWatch localTimer = new StopWatch("take");
	    	    localTimer.punch();
                    // take blocks with no timeout until a row or a sentinel arrives.
                    Object obj = channel.take();
                    localTimer.punch();
			    if (obj == NOMORE) {
                        break;
                    }
                    Row row = (Row) obj;

		    // Every before() runs ahead of any extract(), so ids such as chargeTransactionId,
		    // diagnosisIds, patientId and accountId are set no matter where their extractor sits
		    // in the array.
		    for (int j = 0; j < extractors.length; j++) {
				Extractor extractor = extractors[j];
                        extractor.before(row);
		    }

		    for (int j = 0; j < extractors.length; j++) {
                        Extractor extractor = extractors[j];
                        extractor.extract(row);
                    }

                    // Post-increment means the first row commits at once (rowCount 0), then the
                    // 76th and the 151st, one commit per 75 rows after the first.
                    if (rowCount++ % COMMIT_SIZE == 0) {
                        importSession.commit(trans, importState, extractors);
                    }
                }

                // The final commit flushes the remaining batches and records the ending marks.
                importSession.commit(trans, importState, extractors);

                // end() follows, and trans is set to null so the finally block does not abort it.
                trans.commit();
                trans.end();
                trans = null;
                // Only this normal path releases the barrier that main waits on.
                barrier.release();
            } catch (Exception ex) {
                // The thread ends without releasing; finally aborts work since the last commit,
                // while earlier committed rows and marks stay.
                ex.printStackTrace();
                System.err.println(this + " terminating abnormally"); 
            } finally {
                if (trans != null) {
                    trans.abort();
                }
            }
        }
    }

    /**
     * Writes seven header-value child rows per charge transaction, each with its own unique id, a
     * FIELDID, an optional referenced id and a text value.
     */
    static class ExtractHeaderValue extends Extractor {
        public ExtractHeaderValue(Transaction trans) throws IOException {
            super(trans, new PChargeTransactionHeaderValue());
        }

        void before(Row row) throws IOException, PelteRoException {
        }

        void extract(Row row) throws IOException, PelteRoException {
            // A valueId of 0 marks a value with no referenced object; only the user, billing area
            // and service site rows carry looked-up ids.
            headerValue(row, 4L, 0L, row.a_account);
            headerValue(row, 3L, 0L, fullName(row.p_first_name, row.p_last_name));
            // With only a last name, fullName returns that name alone, or "" if it is empty.
            headerValue(row, 6L, 0L, fullName(null, row.a_attending_last_name));
	    headerValue(row, 2L, LoadCharges.userLookup.lookupId(row.u_name), fullName(row.u_first_name, row.u_last_name));
	    // The event date is stored here as raw CSV text, not parsed.
	    headerValue(row, 1L, 0L, row.event_date);
	    headerValue(row, 8L, LoadCharges.billingAreaLookup.lookupId(row.e_billingarea), row.e_billingarea);
	    headerValue(row, 5L, LoadCharges.serviceSiteLookup.lookupId(row.s_text), row.s_long_text);
        }

        /**
         * Sets SYNCPARENTID directly instead of calling syncParentId, which writes the same
         * column.
         */
        void headerValue(Row row, long fieldId, long valueId, String valueText) throws IOException, PelteRoException {
            long syncid;
            syncid = getUniqueId();
            syncFields(syncid);
            field("SYNCPARENTID", row.chargeTransactionId);
            field("FIELDID", fieldId);
            field("FIELDVALUEID", valueId);
            field("FIELDVALUETEXT", valueText);     //store a secondary value
            eol();
        }
    }

    /**
     * Writes three personnel rows per charge transaction: type 3 from the p_ columns, type 2 for
     * the entering user and type 6 for the attending.
     */
    public static class ExtractPersonnel extends Extractor {
        public ExtractPersonnel(Transaction trans) throws IOException {
            super(trans, new PPersonnelHistoric());
        }

        void before(Row row) throws IOException, PelteRoException {
        }

        void extract(Row row) throws IOException, PelteRoException {
            personnel(row, 3L, row.p_first_name, row.p_last_name, row.p_upin, null, null, 0L);
            personnel(row, 2L, row.u_first_name, row.u_last_name, null, row.u_user_number, null, LoadCharges.userLookup.lookupId(row.u_name));
            personnel(row, 6L, row.a_attending_first_name, row.a_attending_last_name, null, null, row.a_attending_id, 0L);
        }

        void personnel(Row row, long type, String first, String last, String upin, String userNumber, String attendingId, long personnelId) throws IOException, PelteRoException {
            long syncId;

            syncId = getUniqueId();
            syncFields(syncId);
            // Overwrites the SYNCID that syncFields just set, so SYNCID holds the type (3, 2 or 6)
            // while SYNCREPOSITORYID keeps the unique id.
            field("SYNCID", type);
            field("SYNCPARENTID", row.chargeTransactionId);
            // Only the user row has a looked-up personnel id; the others fall back to their own
            // sync id.
            field("PERSONNELID", 0 != personnelId ? personnelId : syncId);
            field("TYPEID", type);
            field("FIRSTNAME", first);
            field("LASTNAME", last);
            // For first "A" and last "B" the stored name is "B, A".
            fullName("FULLNAME", first, last);  //formated last, first 
            // Each of the three columns is written for every row, even with a null value, so the
            // column set stays identical from row to row as DbRecord requires.
            fieldUserNumber(row, "UPIN", upin);
            fieldUserNumber(row, "USERNUMBER", userNumber);
            fieldUserNumber(row, "ATTENDINGID", attendingId);
            eol();
        }

        /** writes a user number style text field **/
        private void fieldUserNumber(Row row, String field, String value) throws PelteRoException {
            field(field, value);
        }
    }

    public static class ExtractPatientProperty extends Extractor {
        /**
         * These constants, 1001 to 1006, are used as SYNCID, so every patient's six property rows
         * share those SYNCIDs and differ by SYNCPARENTID.
         */
        private static final long PROP_BASE = 1000L;
        private static final long BIRTHDATE = PROP_BASE + 1L;
        private static final long HOMESTREET = PROP_BASE + 2L;
        private static final long HOMESTREET2 = PROP_BASE + 3L;
        private static final long HOMECITY = PROP_BASE + 4L;
        private static final long HOMESTATE = PROP_BASE + 5L;
        private static final long HOMEZIP = PROP_BASE + 6L;

        public ExtractPatientProperty(Transaction trans) throws IOException {
            super(trans, new PPatientPropertyHistoric());
        }

        /**
         * Writes only four columns, with no SYNCREPOSITORYID, so these rows fall outside the id
         * range removeOldRows matches.
         */
        void property(Row row, long id, String name, String value) throws PelteRoException {
            field("SYNCID", id);
            field("SYNCPARENTID", row.patientId);
            field("NAME", name);
            field("VALUE", value);
            eol();
        }

        void before(Row row) throws IOException, PelteRoException {
        }

        void extract(Row row) throws IOException, PelteRoException {
            // Birth date is stored as raw text here, while ExtractPatient parses the same column
            // with nshDate.
            property(row, BIRTHDATE, "BIRTHDATE", row.a_birth_date);
            property(row, HOMESTREET, "STREET1", row.a_address1);
            property(row, HOMESTREET2, "STREET2", row.a_address2);
            property(row, HOMECITY, "CITY", row.a_city);
            property(row, HOMESTATE, "STATE", row.a_state);
            property(row, HOMEZIP, "ZIP", row.a_zip);
        }
    }

    /**
     * Takes part in before(), extract() and the commits like the other extractors, and its marks
     * are recorded under index 6.
     */
    public static class ExtractAccountProperty extends Extractor {
        public ExtractAccountProperty(Transaction trans) throws IOException {
            super(trans, new PAccountPropertyHistoric());
        }

        void before(Row row) throws IOException, PelteRoException {
        }

        /**
         * Property rows hang off the account through SYNCPARENTID.
         */
        void property(Row row, long id, String name, String value) throws PelteRoException {
            field("SYNCID", id);
            field("SYNCPARENTID", row.accountId);
            field("NAME", name);
            field("VALUE", value);
            eol();
        }

        void extract(Row row) throws IOException, PelteRoException {
        }
    }

    /**
     * Writes one account row per CSV row, child of the charge transaction, with an id assigned in
     * before().
     */
    public static class ExtractAccount extends Extractor {
        public ExtractAccount(Transaction trans) throws IOException {
            super(trans, new PAccountHistoric());
        }

        void before(Row row) throws IOException, PelteRoException {
            row.accountId = getUniqueId();
        }

        void extract(Row row) throws IOException, PelteRoException {
            syncFields(row.accountId);
            syncParentId(row.chargeTransactionId);
            field("FINANCIALNUMBER", row.a_account);
            // Blank admit or discharge dates become null Dates via nshDate; unparsable ones throw.
            field("DISCHARGEDATE", nshDate(row.a_discharge_date));
            field("ARRIVEDATE", nshDate(row.a_admit_date));
            field("REFERRALCODE", row.a_preadmit_cert0);
            field("FINANCIALCLASSNAME", row.a_ins_plan_id0);
            // Only last names are present, so each physician column holds the last name alone or
            // "".
            fullName("ATTENDINGPHYSICIAN", null, row.a_attending_last_name);
            fullName("REFERRINGPHYSICIAN", null, row.a_referring_last_name);
            eol();
        }
    }

    /**
     * Writes one patient row per CSV row; a fresh id is drawn in before(), so a patient repeated
     * in a file gets a row for each charge.
     */
    public static class ExtractPatient extends Extractor {
        public ExtractPatient(Transaction trans) throws IOException {
            super(trans, new PPatientHistoric());
        }

        void before(Row row) throws IOException, PelteRoException {
            row.patientId = getUniqueId();
        }

        void extract(Row row) throws IOException, PelteRoException {
            syncFields(row.patientId);
            syncParentId(row.chargeTransactionId);
            field("FIRSTNAME", row.a_first_name);
            field("LASTNAME", row.a_last_name);
            field("SOCIALSECURITYNUMBER", row.a_ssn);
            field("MEDICALRECORDNUMBER", row.a_med_rec);
            field("GENDER", row.a_sex);
            field("BIRTHDATE", nshDate(row.a_birth_date));
            eol();
        }
    }

    /**
     * Writes one diagnosis row per code in the row's diagnosis_codes, each a child of the charge
     * transaction.
     */
    public static class ExtractDiagnosis extends Extractor {
        public ExtractDiagnosis(Transaction trans) throws IOException {
            super(trans, new PChargeDiagnosis());
        }

        void before(Row row) throws IOException, PelteRoException {
            // diagnosisIds is parallel to diagnosis_codes; an empty code array gives an empty id
            // array and no diagnosis rows.
            row.diagnosisIds = new long[row.diagnosis_codes.length];
            for (int i = 0; i < row.diagnosis_codes.length; i++) {
                row.diagnosisIds[i] = getUniqueId();
            }
        }

        void extract(Row row) throws IOException, PelteRoException {
            for (int i = 0; i < row.diagnosis_codes.length; i++) {
                syncFields(row.diagnosisIds[i]);
                syncParentId(row.chargeTransactionId);
                String code = row.diagnosis_codes[i];
                // The full nomenclature object supplies both the id and the description.
                DiagnosisNomenclature nomen = (DiagnosisNomenclature) icdLookup.lookupObject(code);
                field("NOMENCLATUREID", nomen.getId());
                field("DESCRIPTION", nomen.getDescription());
                // SORTORDER is 1-based, so diagnosis_codes[0] is stored as 1.
                field("SORTORDER", i + 1);		//save array index, convert to human index
                eol();
            }
        }
    }

    /**
     * Writes one charge row per CSV row, linking the CPT nomenclature, the diagnosis ids from
     * ExtractDiagnosis.before and the resolved modifiers.
     */
    public static class ExtractCharge extends Extractor {
        public ExtractCharge(Transaction trans) throws IOException {
            super(trans, new PCharge());
        }

        void before(Row row) throws IOException, PelteRoException {
            row.chargeId = getUniqueId();
        }

        void extract(Row row) throws IOException, PelteRoException {
            syncFields(row.chargeId);
            syncParentId(row.chargeTransactionId);
            field("NOMENCLATUREID", cptLookup.lookupId(row.c_charge_code));
            field("DESCRIPTION", row.c_text);
            // The long[] overload turns the ids into text through PKUtils.getCommaSeparatedList.
            field("PACKEDDIAGNOSISIDS", row.diagnosisIds);
            field("QUANTITY", row.quantity);

            // write Modifiers delimited by comma, as an array of ids
            ModifierNomenclatureList modifierList = new ModifierNomenclatureList();

            // Modifiers are resolved in CSV order; preCheck has already confirmed each code
            // exists.
            for (int i = 0; i < row.modifiers.length; i++) {
                String code = row.modifiers[i];
                ModifierNomenclature modifier = (ModifierNomenclature) modifierLookup.lookupObject(code);
                modifierList.add(modifier);
            }
            field("PACKEDMODIFIERIDS", modifierList.toPackedArray());
            eol();
        }
    }

    /**
     * The parent extractor at index 0; its id becomes SYNCPARENTID for the rows the other
     * extractors write.
     */
    public static class ExtractTransaction extends Extractor {
        ExtractTransaction(Transaction trans) throws IOException {
            super(trans, new PChargeTransaction());
        }

        void before(Row row) throws PelteRoException, IOException {
            // Assigned in before() so that every other extract() can read it.
            row.chargeTransactionId = getUniqueId();
        }

        void extract(Row row) throws PelteRoException, IOException {
            syncFields(row.chargeTransactionId);
            // The user's own id, position and institution come from the personnel object, not from
            // CSV columns.
            PKPersonnel user = (PKPersonnel) userLookup.lookupObject(row.u_name);
            field("SYNCUSERID", user.getId());
            field("POSITIONID", user.getPositionId());
            field("INSTITUTIONID", user.getInstitutionId());

            field("SERVICEDATE", nshDate(row.event_date));

            // The CSV holds seconds; multiplying in long arithmetic gives milliseconds, e.g.
            // 1,000,000,000 s becomes 1,000,000,000,000 ms.
            field("SUBMISSIONDATE", new Timestamp(row.p__created_time * 1000));    //milliseconds vs seconds conversion

            field("BILLINGAREAID", billingAreaLookup.lookupId(row.e_billingarea));
            field("STATUS", 7L);
            // The int literal widens to the long overload of field().
            field("PATIENTID", 1);
            
            field("BATCHID", batchLookup.lookupId(row.batchid));

            eol();
        }
    }

    /**
     * Binds one DbRecord to one repository class; a subclass writes a row's columns through
     * field() and ends each output row with eol().
     */
    public static abstract class Extractor {
        int fieldCount;
        Transaction trans;
        PKPersistentObject repository;
        DbRecord record;

        public Extractor(Transaction trans, PKPersistentObject repository) throws IOException {
            this.trans = trans;
            this.repository = repository;
            // The repository must be a PKPersistentObjectBase, or this cast throws when the worker
            // builds its extractors.
            this.record = new DbRecord((PKPersistentObjectBase) repository, trans);
        }

        void field(String name, String v) throws PelteRoException {
            record.field(name, v);
        }
        void field(String name, long v) throws PelteRoException {
            record.field(name, v);
        }
        void field(String name, java.sql.Date d) throws PelteRoException {
            record.field(name, d);
        }
        void field(String name, java.sql.Timestamp t) throws PelteRoException {
            record.field(name, t);
        }

        void eol() throws PelteRoException {
            record.eol();
        }

        void commit() throws PelteRoException {
            record.commit();
        }

        /**
         * Stores an id array as a single text column.
         */
        void field(String name, long[] v) throws PelteRoException {
            String s = PKUtils.getCommaSeparatedList(v);
            field(name, s);
        }

        /**
         * SYNCREPOSITORYID and SYNCID both get the same id; removeOldRows later deletes by
         * SYNCREPOSITORYID range.
         */
        void syncFields(long syncId) throws PelteRoException {
            field("SYNCREPOSITORYID", syncId);
            field("SYNCID", syncId);
            field("SYNCDELETED", 0L);
            field("SYNCVERSION", 1L);
        }

        void syncParentId(long id) throws PelteRoException {
            field("SYNCPARENTID", id);
        }

        void fullName(String fieldName, String first, String last) throws PelteRoException {
            String s = fullName(first, last);
            field(fieldName, s);
        }

        /**
         * Builds "last, first", or just the non-empty part; e.g. ("A", "B") gives "B, A", (null,
         * "B") gives "B", and two empty values give "".
         */
        String fullName(String first, String last) {
            StringBuffer buf = new StringBuffer();
            if (last != null && last.length() > 0) {
                buf.append(last);
            }
            if (first != null && first.length() > 0) {
                if (buf.length() > 0) {
                    buf.append(", ");
                }
                buf.append(first);
            }
            return buf.toString();
        }

        /**
         * Draws ids from the repository with the worker's transaction; used both for row ids and
         * for the import-state marks.
         */
        long getUniqueId() throws PelteRoException {
            return ((PKPersistentObjectBase) repository).getUniqueId(trans);
        }

        /**
         * before() must set any ids that other extractors' extract() reads; extract() writes this
         * extractor's rows.
         */
        abstract void before(Row row) throws IOException, PelteRoException;
        abstract void extract(Row row) throws IOException, PelteRoException;
    }

    /**
     * The minimal column sink; DbRecord adds Date and Timestamp overloads beyond these.
     */
    public static abstract class Record {
        abstract void field(String name, String value) throws PelteRoException;
        abstract void field(String name, long value) throws PelteRoException;
        abstract void eol() throws PelteRoException;
        abstract void commit() throws PelteRoException;
    }

    /**
     * Keeps one DbField per column name, reused across rows: field() sets values, eol() binds them
     * and adds a batch entry, commit() sends the batch.
     */
    public static class DbRecord extends Record {
        PKPersistentObjectBase repository;
        Transaction trans;
        PreparedStatement stmt;
        /**
         * The map finds a column by name; the list keeps insertion order, which fixes both the SQL
         * column order and the parameter indexes.
         */
        HashMap dbFieldMap = new HashMap();
        ArrayList dbFieldArray = new ArrayList();
        int batchCount = 0;

        public DbRecord(PKPersistentObjectBase repository, Transaction trans) {
            this.trans = trans;
            this.repository = repository;
        }
        private DbField getField(String name) {
            return (DbField) dbFieldMap.get(name);
        }

        private DbField createField(DbField field) {
            // JDBC parameters are 1-based, so the first column created gets index 1.
            field.index = dbFieldArray.size() + 1;
            dbFieldArray.add(field);
            dbFieldMap.put(field.name, field);
            return field;
        }

        /**
         * A name must always be written with the same value type, or the cast to the typed DbField
         * throws ClassCastException. Values persist until overwritten, so a column not set for a
         * row binds the previous row's value.
         */
        void field(String name, String v) throws PelteRoException {
            DbFieldString field = (DbFieldString) getField(name);
            if (field == null) {
                field = (DbFieldString) createField(new DbFieldString(name));
            }
            field.value = v;
        }
        void field(String name, long v) throws PelteRoException {
            DbFieldLong field = (DbFieldLong) getField(name);
            if (field == null) {
                field = (DbFieldLong) createField(new DbFieldLong(name));
            }
            field.value = v;
        }
        void field(String name, java.sql.Date d) throws PelteRoException {
            DbFieldDate field = (DbFieldDate) getField(name);
            if (field == null) {
                field = (DbFieldDate) createField(new DbFieldDate(name));
            }
            field.value = d;
        }
        void field(String name, java.sql.Timestamp t) throws PelteRoException {
            DbFieldTimestamp field = (DbFieldTimestamp) getField(name);
            if (field == null) {
                field = (DbFieldTimestamp) createField(new DbFieldTimestamp(name));
            }
            field.value = t;
        }

        /**
         * One placeholder per known column, e.g. three columns give "?,?,?".
         */
        String getFieldPlaceHolders() throws PelteRoException {
            ArrayList array = new ArrayList();
            for (Iterator iter = dbFieldArray.iterator(); iter.hasNext();) {
                iter.next();
                array.add("?");
            }
            return PKUtils.implode(array, ",");
        }

        String getFieldNames() throws PelteRoException {
            ArrayList array = new ArrayList();
            for (Iterator iter = dbFieldArray.iterator(); iter.hasNext();) {
                DbField field = (DbField) iter.next();
                array.add(field.name);
            }
            return PKUtils.implode(array, ",");
        }

        /**
         * Produces "insert into TABLE(A,B,C) values (?,?,?)" from the repository's definition name
         * and the columns known so far.
         */
        PreparedStatement createStatement() throws SQLException, PelteRoException {
            String sql = "insert into " + repository.getDefinition().getName() + "(" + getFieldNames() + ") values (" + getFieldPlaceHolders() + ")";
            return trans.getConnection().prepareStatement(sql);
        }

        void eol() throws PelteRoException {
            try {
                // The statement is built once, at the first eol, from the columns set by then, so
                // every column must be written before the first row ends.
                if (stmt == null) {
                    stmt = createStatement();
                }
                int len = dbFieldArray.size();
                for (int i = 0; i < len; i++) {
                    DbField field = (DbField) dbFieldArray.get(i);
	    	    		field.bind(stmt);
                }

                stmt.addBatch();
                batchCount++;
            } catch (SQLException ex) {
                throw new PelteRoException(ex);
            }
        }
        /**
         * Executes and clears the batch only when rows are pending; batchCount resets in finally
         * even if execution fails. It does not commit the transaction, which ImportSession.commit
         * does.
         */
        void commit() throws PelteRoException {
            try {
                if (stmt != null && batchCount > 0) {
                    stmt.executeBatch();
                    stmt.clearBatch();
                }
            } catch (SQLException ex) {
                throw new PelteRoException(ex);
            } finally {
                batchCount = 0;
            }
        }
    }

    public static class DbFieldTimestamp extends DbField {
        Timestamp value;

        public DbFieldTimestamp(String name) {
            super(name);
        }

        /**
         * Binds at the parameter index createField assigned.
         */
        void bind(PreparedStatement stmt) throws SQLException {
            stmt.setTimestamp(index, value);
        }
    }

    public static class DbFieldDate extends DbField {
        Date value;

        public DbFieldDate(String name) {
            super(name);
        }

        void bind(PreparedStatement stmt) throws SQLException {
            stmt.setDate(index, value);
        }
    }

    public static class DbFieldLong extends DbField {
        /**
         * Defaults to 0 until a value is written.
         */
        long value;

        public DbFieldLong(String name) {
            super(name);
        }

        void bind(PreparedStatement stmt) throws SQLException {
            stmt.setLong(index, value);
        }
    }

    public static class DbFieldString extends DbField {
        String value;

        public DbFieldString(String name) {
            super(name);
        }

        void bind(PreparedStatement stmt) throws SQLException {
            stmt.setString(index, value);
        }
    }

    /**
     * A column name plus the 1-based parameter index assigned by DbRecord.createField.
     */
    public static abstract class DbField {
        String name;
        int index;

        public DbField(String name) {
            this.name = name;
        }

        /* concrete class implements this new method, or add a overloaded bind() */
        abstract void bind(PreparedStatement stmt) throws SQLException;
    }

    // one parsed line of the input CSV file
    public static class Row extends PrivateRow {
        /**
         * Public fields hold one parsed CSV line; CsvParser is given this class through rowClass.
         */
        public String a_account;
        public String a_first_name;
        public String a_last_name;
        public String a_ssn;
        public String a_med_rec;
        public String a_birth_date;
        public String a_sex;
        public String a_attending_last_name;
        public String a_attending_id;
        public String a_referring_last_name;
        public String a_referring_id;
        public String a_address1;
        public String a_address2;
        public String a_city;
        public String a_zip;
        public String a_state;
        public String a_preadmit_cert0;
        public String a_ins_plan_id0;
        public String a_discharge_date;
        public String a_admit_date;
        public String p_upin;
        public String p_last_name;
        public String p_first_name;
        public String c_charge_code;
        public String c_text;
        /**
         * Must be a non-null array, since preCheck and the extractors read its length; empty is
         * allowed.
         */
        public String[] diagnosis_codes;
        public String e_billingarea;
        public String u_name;
        public String u_first_name;
        public String u_last_name;
        public String u_user_number;
        public String event_date;
        /**
         * Quantity is a long and is written unchanged to the charge row.
         */
        public long quantity;
        public long servicesiteid;
        public String s_text;
        public String s_long_text;
        public String batchid;
        /**
         * Must be non-null for the same reason as diagnosis_codes; each entry is a modifier code.
         */
        public String[] modifiers;
        /**
         * Creation time in seconds, converted to milliseconds in ExtractTransaction.
         */
        public long p__created_time;
        public String a_attending_first_name;
    }

    // ids generated while importing a row
    public static class PrivateRow {
        /**
         * Ids assigned during the before() phase and read during extract() by the other
         * extractors.
         */
        long chargeTransactionId;
        long chargeId;
        /**
         * One id per entry of diagnosis_codes, in the same order.
         */
        long[] diagnosisIds;
        long patientId;
        long accountId;
    }
}
