/*
 * Checks that CachingTransport answers the key transaction from its cache after the first call,
 * while another transaction still passes through. It tells cached answers from fetched ones by
 * counting the requests recorded in HisStandIn.received.
 */
package com.peltero.backenddatahandler;

import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Session;
import com.peltero.standin.HisStandIn;
import com.peltero.testsupport.BackendStore;

import junit.framework.TestCase;

/** Cerner's CachingTransport with CernerAccelerator over its stand-in. */
public class CachingTransportTest extends TestCase {
    public void testKeyTransactionIsCachedOthersPassThrough() throws Exception {
        BackendStore.start("cerner", "CachingTransportTest");
        Session s = BackendStore.login("doctor");
        BackendSession bs = (BackendSession) BERepository.getInstance().createBEData(s);
        CachingTransport t = new CachingTransport();
        // Counted before the loop, so two calls must add exactly one recorded request, the second
        // being served from the cache.
        int keys = count("ReadPatientManagerPrsnlListKey");
        for (int i = 0; i < 2; i++)
            assertTrue(t.getResponseToRequest(bs, request("ReadPatientManagerPrsnlListKey")).getString().indexOf("cuddy") > 0);
        assertEquals(keys + 1, count("ReadPatientManagerPrsnlListKey"));
        assertTrue(t.getResponseToRequest(bs, request("ReadPelteRoPersons")).getString().indexOf("Smith") > 0);
    }

    static BackendRequest request(String name) throws Exception {
        // A minimal request whose only content is the transaction name, with an empty payload.
        XmlMessage r = new XmlMessage(name, 0, "<RequestMessage><TransactionName>" + name + "</TransactionName><Payload/></RequestMessage>");
        r.setUrl(XmlHandler.makeUrl(""));
        return r;
    }

    static int count(String name) {
        int n = 0;
        // Locks received while scanning it, and counts the entries whose text contains the opening
        // TransactionName tag followed by this name.
        synchronized (HisStandIn.received) {
            for (int i = 0; i < HisStandIn.received.size(); i++)
                if (HisStandIn.received.get(i).toString().indexOf("<TransactionName>" + name + "<") > 0) n++;
        }
        return n;
    }
}
