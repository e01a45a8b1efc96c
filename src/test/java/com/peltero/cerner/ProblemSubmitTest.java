package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.standin.HisStandIn;
import com.peltero.submit.SubmitEngine;
import com.peltero.submit.SubmitHandler;
import com.peltero.testsupport.BackendStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Iterator;

import junit.framework.TestCase;

/** A new problem submitted from a handheld (an MT record over pkDx PLst, prLs, prPb) goes to the cerner stand-in as AddProblems. */
public class ProblemSubmitTest extends TestCase {
    /** One handheld record: header, ref, filter values and flags, field offsets and flags, field data. */
    static byte[] rec(int ref, int[] filters, byte[][] fields) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // head is where the field offsets start: 4 bytes of ref, 2 of head, 4 per filter, then one
        // flag byte per filter padded to an even count. at is where field data starts: 2 bytes per
        // field offset, 2 for the closing offset, then one flag byte per field, padded. For the
        // PLst record (one filter, two fields) head = 6+5+1 = 12 and at = 12+6+2+0 = 20.
        int nf = filters.length, n = fields.length, head = 6 + 5 * nf + nf % 2, at = head + 3 * n + 2 + n % 2;
        d.writeInt(ref);
        d.writeShort(head);
        for (int i = 0; i < nf; i++) d.writeInt(filters[i]);
        d.write(new byte[nf + nf % 2]);
        // Each field's start offset; at grows by that field's length, so the PLst fields start at
        // 20 and 24.
        for (int i = 0; i < n; at += fields[i++].length) d.writeShort(at);
        // The closing offset marks where the last field ends (31 for PLst, after the 7 bytes of
        // "Asthma\0"), so each field's length is the gap to the next offset.
        d.writeShort(at);
        d.write(new byte[n + n % 2]);
        for (int i = 0; i < n; i++) d.write(fields[i]);
        byte[] r = b.toByteArray();
        // The same stream is reused for the wrapper: d still writes into b, which now holds only
        // the prefix and the finished record.
        b.reset();
        d.writeInt(0);
        d.writeShort(0);
        // The record's byte length goes after six zero bytes, so the 31-byte PLst record comes
        // back as 41 bytes.
        d.writeInt(r.length);
        d.write(r);
        return b.toByteArray();
    }

    public void testSubmittedProblemReachesTheStandIn() throws Exception {
        String conf = BackendStore.start("cerner", "ProblemSubmitTest");
        Session s = BackendStore.login("doctor");
        // as the handheld login (AuthenticationLogin) sets them
        s.setClientType(ClientType.parseClientType("PalmOS"));
        // The back-end data is made only after the client type is set, in the same order as the
        // handheld login.
        s.setBEData(BERepository.getInstance().createBEData(s));
        Hashtable xml = new Hashtable();
        String[] tables = {"pkPI_pkMT", "pkDx_PLst", "pkDx_prLs", "pkDx_prPb"};
        for (int i = 0; i < tables.length; i++) {
            String x = new String(Files.readAllBytes(new File(conf, "XMLheaders/" + tables[i] + ".xml").toPath()));
            // Each header is stored under the table id that its own definition parses, not under
            // the file name.
            xml.put(HHTableDefinition.makeHHTableDefinitionFromXMLString(x).getTableId(), x);
        }
        s.setXmlHeaderFiles(xml);
        int ref = 0xf0000002;
        // Three copies of the same ref, one per store record that the master record lists.
        byte[] refs = ByteBuffer.allocate(12).putInt(ref).putInt(ref).putInt(ref).array();
        Hashtable files = new Hashtable();
        files.put("pkDxPLst", rec(ref, new int[] {5001}, new byte[][] {new byte[4], "Asthma\0".getBytes()}));
        // With no fields, at = 12 + 0 + 2 + 0 = 14, so the record carries only its ref, one filter
        // and the closing offset.
        files.put("pkDxprLs", rec(ref, new int[] {1}, new byte[0][]));
        files.put("pkDxprPb", rec(ref, new int[0], new byte[][] {{1}, {0}}));
        // The master record has ref 3. Its field data lists three modules and three stores four
        // characters apiece, then the three refs, so position i of each list names one store
        // record.
        files.put("pkPIpkMT", rec(3, new int[0], new byte[][] {new byte[2], "pkDxpkDxpkDx".getBytes(), "PLstprLsprPb".getBytes(), refs}));
        SubmitEngine engine = new SubmitEngine(s);
        engine.setSearchForTokens(false);
        // Each handler is run directly, and runWithException lets any failure escape and fail the
        // test.
        for (Iterator i = engine.preSubmitTask(files).values().iterator(); i.hasNext();) {
            ((SubmitHandler) i.next()).runWithException();
        }
        Transaction trans = TransactionPool.getInstance().getTransaction();
        trans.start();
        // module, store, reference and status 0 (submitted) for the MT record and each of its three
        String answer = new String(engine.generateResponse(trans).getContent(), "ISO-8859-1");
        trans.end();
        // Each record gives 14 bytes: an 8-character module and store id, the 4-byte ref, and a
        // 2-byte status.
        assertEquals("pkPIpkMT\0\0\0\3\0\0pkDxPLst\u00f0\0\0\2\0\0pkDxprLs\u00f0\0\0\2\0\0pkDxprPb\u00f0\0\0\2\0\0", answer);
        assertTrue(HisStandIn.received.toString().indexOf("<TransactionName>AddProblems</TransactionName><Payload>"
            + "<NewProblemIndicator>true</NewProblemIndicator><PersonId>5001</PersonId><Problems><Problem><ProblemDescription>Asthma") > 0);
    }
}
