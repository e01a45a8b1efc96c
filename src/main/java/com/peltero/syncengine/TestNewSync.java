/*
 * Runs one end-to-end pass of ControllerNew inside a single repository transaction. testAssembler
 * logs in and registers a fixed set of header file names on the session. It then attaches back-end
 * data, sets the sync id to Long.MAX_VALUE, runs the update and saves the resulting update state
 * through PHHStateClient. The transaction is kept in the field trans, so testAssembler's finally
 * block and tearDown can both tell whether it is still open.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PHHStateClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * TestCase class used to test the new XmlAssembler
 */
public class TestNewSync extends MobilizerTestCase {

    /**
     * Set by testAssembler while its transaction is open; null means no transaction is pending,
     * which both the finally block and tearDown check.
     */
    Transaction trans = null;

    public TestNewSync(String name) {
        super(name);
    }

    /**
     * Ends whatever transaction is still held in trans; a normal run clears the field first, so
     * this acts only after a failure.
     */
    @Override
    public void tearDown() throws Exception {
        if (trans != null) {
            trans.end();
        }
    }

    public void testAssembler() throws Exception {
        final Session session = defaultLogin();
        final Log log = session.getLog();

        // Start a transaction
        if (trans == null) {
            // A transaction is taken from the shared pool and started only if none is held yet.
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
        }

        /*
         * Finally block to abort the transaction if it did not end.
         */
        try {

            final XmlHeaderFiles headers;
            headers = new XmlHeaderFiles();
            headers.addHeaderFile("pkPI_CSI_");
            headers.addHeaderFile("pkPI_Pers");
            headers.addHeaderFile("pkPI_HEL_");
            headers.addHeaderFile("pkPI_HPL_");
            headers.addHeaderFile("pkPI_HUPL");
            headers.addHeaderFile("pkLK_stok");
            headers.addHeaderFile("pkLK_coma");
            headers.addHeaderFile("pkLK_comd");
            headers.addHeaderFile("pkLK_comp");
            headers.addHeaderFile("pkLK_coms");
            headers.addHeaderFile("pkLK_pand");
            headers.addHeaderFile("pkLK_panl");
            headers.addHeaderFile("pkLK_pans");
            headers.addHeaderFile("pkLK_snap");
            headers.addHeaderFile("pkAK_Alrt");
            headers.addHeaderFile("pkPI_HPHL");
            headers.addHeaderFile("pkAK_ELog");
            headers.addHeaderFile("pkPI_cfg3");
            headers.addHeaderFile("pkPI_CSD_");
            headers.addHeaderFile("pkPI_CSV_");
            headers.addHeaderFile("pkPI_HEL_");
            headers.addHeaderFile("pkPI_HPHL");
            headers.addHeaderFile("pkPI_HPL_");
            headers.addHeaderFile("pkPI_HUPL");
            headers.addHeaderFile("pkPI_Pers");
            headers.addHeaderFile("pkPI_pkMT");
            headers.addHeaderFile("pkPI_pref");
            headers.addHeaderFile("pkPI_Rel_");
            headers.addHeaderFile("pkPI_RelT");
            headers.addHeaderFile("pkPI_slmd");
            headers.addHeaderFile("pkPI_Tokn");
            headers.addHeaderFile("pkDM_PtDM");
            headers.addHeaderFile("pkDM_PtP_");
            headers.addHeaderFile("pkCK_cdeA");
            headers.addHeaderFile("pkCK_cded");
            headers.addHeaderFile("pkCK_char");
            headers.addHeaderFile("pkCK_chpi");
            headers.addHeaderFile("pkCK_cnca");
            headers.addHeaderFile("pkCK_cnom");
            headers.addHeaderFile("pkCK_code");
            headers.addHeaderFile("pkCK_csva");
            headers.addHeaderFile("pkCK_errm");
            headers.addHeaderFile("pkCK_mods");
            headers.addHeaderFile("pkCK_othf");
            headers.addHeaderFile("pkCK_otva");
            headers.addHeaderFile("pkCK_tran");
            headers.addHeaderFile("pkCK_txdx");
            headers.addHeaderFile("pkDx_CRsn");
            headers.addHeaderFile("pkDx_CfSt");
            headers.addHeaderFile("pkDx_Clsf");
            headers.addHeaderFile("pkDx_CrSt");
            headers.addHeaderFile("pkDx_Crse");
            headers.addHeaderFile("pkDx_DxRl");
            headers.addHeaderFile("pkDx_LCS_");
            headers.addHeaderFile("pkDx_PLst");
            headers.addHeaderFile("pkDx_PrCm");
            headers.addHeaderFile("pkDx_PrSt");
            headers.addHeaderFile("pkDx_RkSt");
            headers.addHeaderFile("pkDx_XRel");
            headers.addHeaderFile("pkDx_hpik");
            headers.addHeaderFile("pkDx_ncat");
            headers.addHeaderFile("pkDx_nome");
            headers.addHeaderFile("pkDx_osPb");
            headers.addHeaderFile("pkDx_prLs");
            headers.addHeaderFile("pkDx_prPb");
            headers.addHeaderFile("pkDx_icd9");
            // The header list is attached to the session before createBEData and ControllerNew,
            // both of which are given this session.
            session.setXmlHeaderFiles(headers);

            /*
             * Create the BEData for the session object.
             */
            session.setBEData(BERepository.getInstance().createBEData(session));

            /*
             * Initialize the SyncId to the largest possible value.
             */
            session.setSyncId(Long.MAX_VALUE);

            /*
             * Now, we are ready to go. Create a controller and run it.
             */
            final ControllerNew controller = new ControllerNew(trans, session);
            // update(true) is the only call made on the controller; its outcome is read afterwards
            // through session.getUpdateState().
            controller.update(true);

            // Dumps the log's stack at level 2 of the SYNCENGINE category, then flushes the log
            // before any state is saved.
            log.debugln(Log.SYNCENGINE, 2, log.getStack().toString());

            log.flush();

            /*
             * If everything went fine, save the update state.
             */
            if (session.getUpdateState() != null) {
                final PHHStateClient client = new PHHStateClient();
                // Saves the update state for the session's user, passing null for the two middle
                // arguments.
                client.saveState(trans, session.getUser(), null, null, session
                        .getUpdateState());
            } else {
                // With no state to save the failure is only logged, and the transaction is still
                // ended below rather than aborted.
                log.debugln(Log.SYNCENGINE, "Failed to create UpdateState.");
            }

            // Ending and then clearing trans marks the transaction complete, so the finally block
            // and tearDown skip it.
            trans.end();
            trans = null;
        } finally {
            /*
             * If necessary abort the transaction.
             */
            if (trans != null) {
                // trans is still set here only when something above threw, so the transaction is
                // rolled back; the field itself stays set.
                trans.abort();
            }
        }
    }

    public static void main(String[] args) {
        // Runs the test class through MobilizerRunner twice with the same arguments; the second
        // call reuses the Class cached by the first.
        MobilizerRunner.run(args,
                static$testNewSyncClass != null ? static$testNewSyncClass
                        : (static$testNewSyncClass = classForName("com.peltero.syncengine.TestNewSync")));

        MobilizerRunner.run(args,
                static$testNewSyncClass != null ? static$testNewSyncClass
                        : (static$testNewSyncClass = classForName("com.peltero.syncengine.TestNewSync")));

    }

    static Class static$testNewSyncClass;

    /**
     * Wraps Class.forName, rethrowing a missing class as NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
