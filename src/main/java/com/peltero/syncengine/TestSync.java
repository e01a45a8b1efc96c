/*
 * Runs one sync pass from start to finish under MobilizerRunner. It logs in with the default
 * session, registers a fixed set of XML header file names on that session, and attaches fresh
 * back-end data. It then takes a pooled transaction, builds an HHController as ControllerNew,
 * calls update(true) and writes the log stack to the debug log. These steps run in this order, so
 * the session already holds the header files and the BEData when the controller is built from it.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class TestSync extends MobilizerTestCase
//__________________________________________________________________________________________________
{
    public TestSync (String name)
        { super(name); }

    /**
     * The entry point named as a test only delegates to xtestAssembler, so the body can also be
     * called directly.
     */
    public void testAssembler() throws Exception
    { xtestAssembler(); }
    
    public void xtestAssembler() throws Exception
    //----------------------------------------------------------------------------------------------
    {
        Session session = defaultLogin();
        Log log = session.getLog();
        session.getUser();
        
        // The names are collected here and handed to the session in a single setXmlHeaderFiles
        // call after the list is complete.
        XmlHeaderFiles xmlHeaderFiles = new XmlHeaderFiles();
        xmlHeaderFiles.addHeaderFile("pkPI_HEL_");
        xmlHeaderFiles.addHeaderFile("pkPI_HPL_");
        xmlHeaderFiles.addHeaderFile("pkPI_HUPL");
        xmlHeaderFiles.addHeaderFile("pkPI_HPHL");
        xmlHeaderFiles.addHeaderFile("pkAK_ELog");
        xmlHeaderFiles.addHeaderFile("pkDM_PtDM");
        xmlHeaderFiles.addHeaderFile("pkDM_PtP_");
        xmlHeaderFiles.addHeaderFile("pkPI_cfg3");
        xmlHeaderFiles.addHeaderFile("pkPI_CSD_");
        xmlHeaderFiles.addHeaderFile("pkPI_CSI_");
        xmlHeaderFiles.addHeaderFile("pkPI_CSV_");
        xmlHeaderFiles.addHeaderFile("pkPI_HEL_");
        xmlHeaderFiles.addHeaderFile("pkPI_HPHL");
        xmlHeaderFiles.addHeaderFile("pkPI_HPL_");
        xmlHeaderFiles.addHeaderFile("pkPI_HUPL");
        xmlHeaderFiles.addHeaderFile("pkPI_pkMT");
        xmlHeaderFiles.addHeaderFile("pkPI_Rel_");
        xmlHeaderFiles.addHeaderFile("pkPI_RelT");
        xmlHeaderFiles.addHeaderFile("pkPI_slmd");
        xmlHeaderFiles.addHeaderFile("pkPI_Tokn");

        session.setXmlHeaderFiles(xmlHeaderFiles);
        
        // A new BEData is created for this session and attached to it before the controller
        // receives the session.
        BEData beData = BERepository.getInstance().createBEData(session);
        session.setBEData(beData); 
        // The transaction comes from the shared TransactionPool singleton and is passed to the
        // controller together with the session.
        Transaction trans = TransactionPool.getInstance().getTransaction();
        HHController sync = new ControllerNew(trans, session);
        
        // Any exception thrown by the sync pass propagates out of the method and fails the test.
        sync.update(true);

        // Once the pass returns, the log's stack is dumped at level 2 under the SYNCENGINE
        // category.
        log.debugln(Log.SYNCENGINE, 2, session.getLog().getStack().toString());
    }
    //----------------------------------------------------------------------------------------------

    static Class testSyncClass;
    
    /**
     * The test class is resolved by name once and cached in testSyncClass, so repeated main calls
     * reuse the same Class object before it is passed with the arguments to MobilizerRunner.
     */
    public static void main (String args[])
        { MobilizerRunner.run (args, testSyncClass == null ? (testSyncClass = loadClass ("com.peltero.syncengine.TestSync")) : testSyncClass); }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so
     * callers such as main need no throws clause.
     */
    static Class loadClass (final String name)
    { 
        try 
            { return Class.forName (name); } 
        catch (ClassNotFoundException exception) 
            { throw new NoClassDefFoundError (exception.getMessage ()); }
    }
//__________________________________________________________________________________________________
}
