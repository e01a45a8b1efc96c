/*
 * Command-line entry point that starts the platform from the first two arguments, picks an action
 * by the third, and applies it to the remaining arguments, mostly input file names. The code-load,
 * inactivate, filter and keyword-dump actions run inside one shared transaction, which is ended on
 * success and aborted if anything throws. File-based actions go through visitFiles, which hands
 * each named file in turn to an anonymous FileVisitor. The CPT and ICD actions pair a fresh
 * LoadCpt or LoadIcd per file with one output handler reused across files, whose report files are
 * opened and closed per file. Hpicker and keyword-load actions delegate to other classes without
 * the transaction.
 */
package com.peltero.loader.refdata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Vocabulary;
import com.peltero.loader.LoadNomen;
import com.peltero.loader.LoadNomenKeywords;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.persistencemodel.PStandardCategoryClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.util.Iterator;

/**
 *
 * Loads CPT's or ICD's from a set of flat files.  Also loads
 * or inactivates codes from files. Also loads hPickers from a hpicker
 * import file. Import files are specified at the command line.
 * 
 *
 */
public class CommandLineLoader {

    /**
     * Expects two platform arguments, then the command, then per-command arguments; for example
     * -configpath ../pkConfig loadcpt4 a.txt b.txt gives the command loadcpt4 and the file list
     * {a.txt, b.txt}.
     */
    public static void main(String[] args) throws Exception {

        // Three is the minimum, two platform arguments and a command, so the file list may be
        // empty; the hpicker dump commands read an empty list as every owner, and the file
        // commands as nothing to do.
        if (args.length < 3) {
            usageAndExit();
        }

        String[] mobyArgs = new String[2];
        System.arraycopy(args, 0, mobyArgs, 0, 2);

        // Platform initialization happens before any transaction is taken from the pool; the
        // trailing long is passed as is.
        Mobilizer.getInstance().initialize(mobyArgs, 37L);

        String command = args[2];
        // Cannot go negative because fewer than three arguments already exited above; with exactly
        // three arguments the copy is empty.
        String[] fileArgs = new String[args.length - 3];
        System.arraycopy(args, 3, fileArgs, 0, args.length - 3);

        Transaction trans = null;

        try {

            // One transaction spans the whole command. The hpicker commands and keyword loads are not
            // given it.
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            // action flags: 0 = load, 1 = load and overwrite, 2 = test load
            if ("loadcpt4".equals(command)) {
                loadCpts(trans, fileArgs, 0);
            } else if ("loadicd9".equals(command)) {
                loadIcds(trans, fileArgs, 0);
            } else if ("testloadcpt4".equals(command)) {
                loadCpts(trans, fileArgs, 2);
            } else if ("testloadicd9".equals(command)) {
                loadIcds(trans, fileArgs, 2);
            } else if ("loadcpt4-overwrite".equals(command)) {
                loadCpts(trans, fileArgs, 1);
            } else if ("loadicd9-overwrite".equals(command)) {
                loadIcds(trans, fileArgs, 1);
            } else if ("inactivatecpt4".equals(command)) {
                inactivateCpts(trans, fileArgs);
            } else if ("inactivateicd9".equals(command)) {
                inactivateIcds(trans, fileArgs);
            } else if ("loaddepthpicker".equals(command)) {
                loadDeptHpickers(fileArgs);
            } else if ("loaduserhpicker".equals(command)) {
                loadUserHpickers(fileArgs);
            } else if ("dumpdepthpicker".equals(command)) {
                dumpDeptHpickers(fileArgs);
            } else if ("dumpuserhpicker".equals(command)) {
                dumpUserHpickers(fileArgs);
            } else if ("loadcpt4keywords".equals(command)) {
                loadCptKeywords(fileArgs);
            } else if ("loadicd9keywords".equals(command)) {
                loadIcdKeywords(fileArgs);
            } else if ("dumpcpt4keywords".equals(command)) {
                dumpCptKeywords(trans);
            } else if ("dumpicd9keywords".equals(command)) {
                dumpIcdKeywords(trans);
            } else if ("loadcpt4filters".equals(command)) {
                loadCptFilters(trans, fileArgs);
            } else if ("loadicd9filters".equals(command)) {
                loadIcdFilters(trans, fileArgs);
            } else if ("dumpcpt4filters".equals(command)) {
                dumpCptFilters(trans);
            } else if ("dumpicd9filters".equals(command)) {
                dumpIcdFilters(trans);
            } else {
                // An unrecognised command prints the usage and terminates the process, so end() is
                // not reached.
                System.err.println("ERROR: command " + command + " not recognized.");
                usageAndExit();
            }

            // Reached only when the command returned normally; clearing the reference afterwards
            // keeps the finally block from aborting a transaction that has already ended.
            trans.end();
            trans = null;

        } finally {
            // Non-null here means the command or end() threw, so the shared transaction is
            // aborted, and that covers the work of every file handled before the failure as well.
            if (null != trans) {
                trans.abort();
            }
        }

    }

    /**
     * Prints the command list to standard error and terminates the JVM with status -1; it does not
     * return.
     */
    private static void usageAndExit() {
        usage(System.err);
        System.exit( -1);
    }

    /**
     * The command names listed here must stay in step with the string comparisons in main.
     */
    private static void usage(PrintStream out) {

        out.println("Usage: loadcodes command [args...] : \n" +
                "Command is one of:\n" +
                "    loadcpt4 <inputfiles>\n" +
                "    loadicd9 <inputfiles>\n" +
                "    testloadcpt4 <inputfiles>\n" +
                "    testloadicd9 <inputfiles>\n" +
                "    loadcpt4-overwrite <inputfiles>\n" +
                "    loadicd9-overwrite <inputfiles>\n" +
                "    inactivatecpt4 <inputfiles> \n" +
                "    inactivateicd9 <inputfiles>\n" +
                "    loaddepthpicker <inputfiles>\n" +
                "    loaduserhpicker <inputfiles>\n" +
                "    dumpdepthpicker [dept1 dept2 ...]\n" +
                "    dumpuserhpicker [username1 username2 ...]\n" +
                "    loadcpt4keywords <inputfiles>\n" +
                "    loadicd9keywords <inputfiles>\n" +
                "    dumpcpt4keywords\n" +
                "    dumpicd9keywords\n" +
                "    loadcpt4filters <inputfiles>\n" +
                "    loadicd9filters <inputfiles>\n" +
                "    dumpcpt4filters\n" +
                "    dumpicd9filters");

    }

    /**
     * ICD keywords are read through the diagnosis nomenclature client and written to
     * dumpicdkeywords.csv in the working directory.
     */
    private static void dumpIcdKeywords(Transaction trans) throws Exception {
        dumpKeywords(trans, new PDiagnosisNomenclatureClient(), "dumpicdkeywords.csv");
    }

    /**
     * CPT keywords are read through the charge nomenclature client and written to
     * dumpcptkeywords.csv.
     */
    private static void dumpCptKeywords(Transaction trans) throws Exception {
        dumpKeywords(trans, new PChargeNomenclatureClient(), "dumpcptkeywords.csv");
    }

    /**
     * Writes the code and packed keywords of each code that has keywords, in the columns the
     * keyword loads read, to a file in the working directory.
     */
    private static void dumpKeywords(Transaction trans, PNomenclatureClient client, String fileName) throws Exception {
        // The writer is opened before the try, so a failure to create the file simply propagates;
        // once opened, it is closed in the finally even if reading codes fails.
        Writer writer = new FileWriter(fileName);
        try {
            writer.write("code,keywords\n");
            // Reads every code the client returns within the command's transaction; the raw
            // Iterator is why the cast is needed on the next line.
            for (Iterator i = client.getAll(trans).iterator(); i.hasNext(); ) {
                Nomenclature n = (Nomenclature) i.next();
                // Codes with null or empty packed keywords are skipped. The keywords go inside
                // double quotes so embedded commas stay in one column; for example, code A1 with
                // packed text x,y becomes the line A1,"x,y".
                if (n.getPackedKeywords() != null && n.getPackedKeywords().length() > 0)
                    writer.write(n.getCode() + ",\"" + n.getPackedKeywords() + "\"\n");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Keyword loads get no transaction from main; LoadNomenKeywords.load receives only the
     * vocabulary type and the file names.
     */
    private static void loadIcdKeywords(String[] fileArgs) {
        LoadNomenKeywords.load(LoadNomen.TYPE_ICD9, fileArgs);
    }

    private static void loadCptKeywords(String[] fileArgs) {
        LoadNomenKeywords.load(LoadNomen.TYPE_CPT4, fileArgs);
    }

    private static void dumpUserHpickers(String[] fileArgs) throws IOException,
            PelteRoException {
        DumpHpickers.dumpUserHpickers(fileArgs);
    }

    /**
     * User-level hpicker load uses the same file-name dispatch as loadDeptHpickers, but passes
     * true as LoadHpicker's flag.
     */
    private static void loadUserHpickers(String[] fileArgs) throws Exception {

        visitFiles(fileArgs, new FileVisitor() {

            public void visit(File file) throws Exception,
                    IOException, PelteRoException {
                // The prefixes match the names DumpHpickers gives its output (hpickercharge-… and
                // hpickerdiagnosis-…), so dumped files can be fed back unchanged; any other name
                // throws and stops the remaining files.
                if (file.getName().startsWith("hpickercharge")) {
                    LoadHpicker.loadChargeHpicker(file, true);
                } else if (file.getName().startsWith("hpickerdiagnosis")) {
                    LoadHpicker.loadDiagnosisHpicker(file, true);
                } else {
                    throw new IllegalArgumentException(
                            "Can't figure out file type: " + file.getName());
                }
            }
        });

    }

    /**
     * Passes null for the input file because dump() is called rather than load(), and uses the
     * diagnosis client with the ICD9 vocabulary.
     */
    private static void dumpIcdFilters(Transaction trans) throws IOException, PelteRoCriticalException {
        new LoadStandardCategory(null, trans,
                new PDiagnosisNomenclatureClient(),
                new PStandardCategoryClient(),
                Vocabulary.TYPE_ICD9).dump();

    }

    /**
     * Same as dumpIcdFilters, but with the charge nomenclature client and the CPT4 vocabulary.
     */
    private static void dumpCptFilters(Transaction trans) throws IOException, PelteRoCriticalException {
        new LoadStandardCategory(null, trans,
                new PChargeNomenclatureClient(),
                new PStandardCategoryClient(),
                Vocabulary.TYPE_CPT4
        ).dump();
    }

    /**
     * Builds a new LoadStandardCategory for each file. All of them share the command's
     * transaction, so a failure in a later file also aborts filters loaded from earlier ones.
     */
    private static void loadIcdFilters(final Transaction trans, String[] fileArgs) throws Exception {
        visitFiles(fileArgs, new FileVisitor() {

            public void visit(File file) throws Exception,
                    IOException, PelteRoException {
                new LoadStandardCategory(file, trans,
                        new PDiagnosisNomenclatureClient(),
                        new PStandardCategoryClient(),
                        Vocabulary.TYPE_ICD9).load();
            }
        });
    }

    /**
     * CPT counterpart of loadIcdFilters, using the charge nomenclature client.
     */
    private static void loadCptFilters(final Transaction trans, String[] fileArgs) throws Exception {
        visitFiles(fileArgs, new FileVisitor() {

            public void visit(File file) throws Exception,
                    IOException, PelteRoException {
                new LoadStandardCategory(file, trans,
                        new PChargeNomenclatureClient(),
                        new PStandardCategoryClient(),
                        Vocabulary.TYPE_CPT4).load();
            }
        });
    }

    private static void dumpDeptHpickers(String[] fileArgs) throws Exception {
        DumpHpickers.dumpDeptHpickers(fileArgs);
    }

    /**
     * Department-level hpicker load: files are told apart by name prefix, and LoadHpicker receives
     * false as its flag where loadUserHpickers passes true.
     */
    private static void loadDeptHpickers(String[] fileArgs) throws Exception {
        visitFiles(fileArgs, new FileVisitor() {

            public void visit(File file) throws Exception,
                    IOException, PelteRoException {
                if (file.getName().startsWith("hpickercharge")) {
                    LoadHpicker.loadChargeHpicker(file, false);
                } else if (file.getName().startsWith("hpickerdiagnosis")) {
                    LoadHpicker.loadDiagnosisHpicker(file, false);
                } else {
                    throw new IllegalArgumentException(
                            "Can't figure out file type: " + file.getName());
                }
            }
        });
    }

    /**
     * Inactivates the ICD codes listed in each file, with one InactivateOutputHandler created up
     * front and reused for all files.
     */
    private static void inactivateIcds(final Transaction trans, String[] fileArgs) throws Exception,
            IOException,
            PelteRoException {

        final InactivateOutputHandler handler = new InactivateOutputHandler("icd");

        visitFiles(fileArgs, new FileVisitor() {
            public void visit(File file) throws Exception,
                    IOException, PelteRoException {

                // Per file, the handler's output files are opened from the loader before
                // inactivate writes through the handler. Stats are printed after the run, and the
                // files are closed before the next file reopens them.
                LoadIcd icdLoader = new LoadIcd(file);
                handler.createOutputFiles(icdLoader);
                icdLoader.inactivate(trans, handler);
                handler.printStats(System.out);
                handler.closeOutputFiles();

            }
        });

    }

    /**
     * CPT counterpart of inactivateIcds, with a LoadCpt per file and a cpt handler.
     */
    private static void inactivateCpts(final Transaction trans, String[] fileArgs) throws Exception,
            IOException,
            PelteRoException {

        final InactivateOutputHandler handler = new InactivateOutputHandler("cpt");

        visitFiles(fileArgs, new FileVisitor() {
            public void visit(File file) throws Exception,
                    IOException, PelteRoException {

                LoadCpt cptLoader = new LoadCpt(file);
                handler.createOutputFiles(cptLoader);
                cptLoader.inactivate(trans, handler);
                handler.printStats(System.out);
                handler.closeOutputFiles();

            }
        });
    }

    /**
     * Loads ICD codes file by file. actionFlags is passed unchanged to every LoadIcd.load call, so
     * a single run is all plain load, all overwrite, or all test load.
     */
    private static void loadIcds(final Transaction trans, String[] argsLessFirst, final int actionFlags) throws Exception,
            IOException,
            PelteRoException {

        final ImportOutputHandler handler = new ImportOutputHandler("icd");

        visitFiles(argsLessFirst, new FileVisitor() {

            public void visit(File file) throws IllegalAccessException,
                    IOException, PelteRoException {

                // A new loader per file but the same ImportOutputHandler; createOutputFiles
                // replaces the handler's report files each time, so each file's reports are
                // written and closed before the next file starts.
                LoadIcd icdLoader = new LoadIcd(file);
                handler.createOutputFiles(icdLoader);
                icdLoader.load(trans, handler, actionFlags);
                handler.printStats(System.out);
                handler.closeOutputFiles();
            }
        });
    }

    /**
     * CPT counterpart of loadIcds, with a LoadCpt per file and a cpt handler.
     */
    private static void loadCpts(final Transaction trans, String[] argsLessFirst, final int actionFlags) throws Exception,
            IOException,
            PelteRoException {

        final ImportOutputHandler handler = new ImportOutputHandler("cpt");

        visitFiles(argsLessFirst, new FileVisitor() {

            public void visit(File file) throws IllegalAccessException,
                    IOException, PelteRoException {

                LoadCpt cptLoader = new LoadCpt(file);
                handler.createOutputFiles(cptLoader);
                cptLoader.load(trans, handler, actionFlags);
                handler.printStats(System.out);
                handler.closeOutputFiles();
            }
        });
    }

    /**
     * Turns each name into a File relative to the working directory and visits the files in
     * argument order. An empty array visits nothing, and the first exception ends the loop,
     * leaving later files untouched.
     */
    private static void visitFiles(String[] filenames, FileVisitor visitor) throws Exception,
            IOException,
            PelteRoException {

        for (int i = 0; i < filenames.length; i++) {

            String fileName = filenames[i];
            File file = new File(fileName);

            visitor.visit(file);
        }
    }

    /**
     * Callback for one input file; the anonymous implementations above capture the shared
     * transaction, output handler and action flags.
     */
    private interface FileVisitor {
        void visit(File file) throws Exception, IOException, PelteRoException;
    }
}
