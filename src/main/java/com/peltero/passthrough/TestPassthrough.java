/*
 * Logs in, registers four table header files with the session, and queues a one-fragment
 * pass-through request and its request record in a SubmitEngine. It then processes the queue
 * inside a transaction that is always aborted and prints the session log stack. getTable reads
 * header XML from the session, so doPreliminaries must run before any record is built.
 */
package com.peltero.passthrough;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.handheld.HHFieldDefinition;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.submit.DSTable;
import com.peltero.submit.Request;
import com.peltero.submit.SubmitEngine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TestPassthrough extends MobilizerTestCase {

    Session session;
    SubmitEngine engine;
    /**
     * Caches one DSTable per full table name so records of one type share a table.
     */
    Map tablesMap = new HashMap();

    /**
     * The same four names are registered as header files in loadXmlHeaders.
     */
    private static final String REQUEST = "pkbb_MORq";
    private static final String REQUEST_FRAGMENTS = "pkbb_MORr";
    private static final String RESPONSE = "pkbb_MORp";
    private static final String RESPONSE_FRAGMENTS = "pkbb_MORs";

    private static String loginTest =
            "<RequestMessage>" +
            "<TransactionName>SecurityLogin</TransactionName>" +
            "<Payload>" +
            "<Username>testuser</Username>" +
            "<Password>test</Password>" +
            "<Domain>TEST</Domain>" +
            "</Payload>" +
            "</RequestMessage>";


    private static String usernameTest =
            "<RequestMessage>" +
            "<TransactionName>ReadPelteRoPrsnl</TransactionName>" +
            "<Payload>" +
            "<Username>testuser</Username>" +
            "</Payload>" +
            "</RequestMessage>";

    public TestPassthrough(String name) {
        super(name);
    }

    /**
     * Returns the cached table or builds one from header XML keyed by the name without its first
     * five characters plus ".xml": "pkbb_MORr" gives "MORr.xml".
     */
    public DSTable getTable(String name) throws PelteRoException {
        DSTable table = (DSTable) tablesMap.get(name);
        if (table != null)
            return table;

        String shortName = name.substring(5) + ".xml";
        String xml = (String) session.getXmlHeaderFiles().get(shortName);
        HHTableDefinition def = HHTableDefinition.makeHHTableDefinitionFromXMLString(xml);
        table = new DSTable(def);

        tablesMap.put(name, table);
        return table;
    }


    /**
     * Stores the whole message in a single fragment record and returns its ref id, which
     * makeRequestRecord writes into MsgRefs. The fragment request is queued first, ahead of the
     * record that refers to it.
     */
    public long[] makeStrings(String msg) throws PelteRoException {
        long[] fragments = new long[1];
        long nextRef = getNextRef();
        fragments[0] = nextRef;

        DSTable table = getTable(REQUEST_FRAGMENTS);
        HHTableDefinition def = table.getTableDefinition();
        DSTable.DSRecord record = (DSTable.DSRecord) table.createObject(nextRef);
        HHFieldDefinition fieldDef = def.getFieldDefinition("Fragment");
        record.acceptString(fieldDef, msg, (byte) 0);

        Request req = new Request(record);
        engine.addRequestToList(req);

        return fragments;
    }

    public void makeRequestRecord(long[] fragments) throws PelteRoException {
        DSTable table = getTable(REQUEST);
        HHTableDefinition def = table.getTableDefinition();
        DSTable.DSRecord record = (DSTable.DSRecord) table.createObject(getNextRef());

        HHFieldDefinition fieldDef = def.getFieldDefinition("GroupId");
        record.acceptNumber(fieldDef, (long) 0, (byte) 0);

        fieldDef = def.getFieldDefinition("GroupSequence");
        record.acceptNumber(fieldDef, (long) 0, (byte) 0);

        fieldDef = def.getFieldDefinition("Provider");
        record.acceptString(fieldDef, "", (byte) 0);

        fieldDef = def.getFieldDefinition("ServletName");
        record.acceptString(fieldDef, "com.cerner.peltero.PelteRoServlet", (byte) 0);

        fieldDef = def.getFieldDefinition("MsgId");
        // The message id equals the record's own ref id; in one test run the fragment gets 1 and
        // this record 2.
        record.acceptNumber(fieldDef, record.getRefId(), (byte) 0);

        fieldDef = def.getFieldDefinition("MsgRefs");
        // Links the request to the fragment records created by makeStrings.
        record.acceptArray32(fieldDef, fragments, (byte) 0);

        fieldDef = def.getFieldDefinition("SessionCookie");
        record.acceptString(fieldDef, "Cookie", (byte) 0);

        fieldDef = def.getFieldDefinition("UseLastCookie");
        record.acceptBoolean(fieldDef, true, (byte) 0);

        Request req = new Request(record);
        engine.addRequestToList(req);

    }

    /**
     * Per-instance counter; the first call returns 1.
     */
    private long nextRef = 0;
    public long getNextRef() {
        nextRef += 1;
        return nextRef;
    }

    public void makeRequestForString(String msg) throws PelteRoException {
        long[] fragments = makeStrings(msg);
        makeRequestRecord(fragments);
    }

    public void testPassthroughEngine() throws Exception{
        doPreliminaries();
        // The engine is created after login because it is constructed from the session.
        engine = new SubmitEngine (session);
        makeRequestForString (usernameTest);
        Transaction trans = new Transaction ();
        trans.start();
        try {
            engine.processRequestList(trans);
        } finally {
            // Aborting in finally discards the work whether or not processing throws.
            trans.abort();
        }
        System.out.println (session.getLog().getStack().toString());
    }

    private void doPreliminaries() throws Exception {
    	session = defaultLogin();
        System.out.println ("ALEX: cookie: " + session.getBackendCookie ());

        // The IOException is rethrown as PelteRoException.
        try {
            loadXmlHeaders(session);
        } catch (IOException e) {
            // Wrapped so the IOException reaches callers as a PelteRoException.
            throw new PelteRoException (e);
        }
    }

    public static void main(String[] args) {
        MobilizerRunner.run(args, TestPassthrough.class);
    }


    /**
     * Registers the header files that getTable later looks up through the session.
     */
    public void loadXmlHeaders(Session session) throws IOException {
        XmlHeaderFiles headers = new XmlHeaderFiles();
        headers.addHeaderFile ("pkbb_MORq");
        headers.addHeaderFile ("pkbb_MORr");
        headers.addHeaderFile ("pkbb_MORp");
        headers.addHeaderFile ("pkbb_MORs");
        session.setXmlHeaderFiles(headers);
    }

}
