/*
 * Runs one request by hand. It initializes Mobilizer from the command-line arguments, builds a
 * request with APP and OPT parameters, creates a session and a backend, sends the request through
 * BrighamsTransport.getResponseToRequest and prints the reply text. A PelteRoException at any step
 * is printed and ends the run.
 */
package com.peltero.brighams;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;

import org.w3c.dom.Element;

public class TestBrighamsTransport {

    public TestBrighamsTransport() {
        
    }

    public static void main(String[] args) {
        try {
            Mobilizer.getInstance().initialize(args);
            BrighamsTransport transport = new BrighamsTransport();
            // Only the URL and the two HTTP parameters are set on this request, and getUrl joins
            // them into the query string.
            XmlMessageWithParam req = new XmlMessageWithParam(null, 1L, (Element) null);
            req.setUrl("http://backend.example/scripts/phsweb.swl");
            req.addHttpParam( "APP" , "CDRXML");
            req.addHttpParam( "OPT" , "GetLabPanels2");
            // The session is named Foo, and the backend is created from that session.
            Session session = Mobilizer.getInstance().createSession("Foo");
            Backend be = BERepository.getInstance().createBackend(session);
            // The cast assumes the backend is a BackendSession. A ClassCastException is not caught
            // here, since only PelteRoException is handled.
            BackendResponse resp = transport.getResponseToRequest((BackendSession) be,req);
            System.out.println("resp"+resp.getString());
        } catch (PelteRoException e) {
            e.printStackTrace();
        }
    }
}
