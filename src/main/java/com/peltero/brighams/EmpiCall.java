/*
 * Looks up a patient id for an MRN by sending a request made only of HTTP parameters through
 * BrighamsTransport, then cutting the id out of the raw reply text between two CDATA markers.
 * getPatientIdFromMrn calls getResponse, which builds the request with generateRequest and sends
 * it under a fixed log and user. main sets Const.path first and then runs one lookup.
 */
package com.peltero.brighams;

import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.User;

import org.w3c.dom.Element;

public class EmpiCall {

	public EmpiCall() {
	}
	
	/**
	 * Returns the text between the first "<patient-id><![CDATA[" and the first "]]></patient-id>"
	 * in the backend reply. Returns null if either marker is missing or the call throws
	 * PelteRoException.
	 */
	public static String getPatientIdFromMrn(String mrn) {
        try {
            BackendResponse response = getResponse(mrn);
            String responseText = response.getString();
            int startInd = responseText.indexOf("<patient-id><![CDATA[");
            int endInd = responseText.indexOf("]]></patient-id>");
            // Both markers must be present, and the id is the text after the opening marker up to
            // the closing one; a reply holding <patient-id><![CDATA[X7]]></patient-id> yields X7.
            if(!(startInd == -1 || endInd == -1)) {
            	return (responseText.substring(startInd + "<patient-id><![CDATA[".length(),endInd));
            }
            return null;
        } catch (PelteRoException e) {
            e.printStackTrace();    
        }
        return null;
    }
	
    private static BackendResponse getResponse(String mrn) throws PelteRoException {
        XmlMessageWithParam request =  generateRequest(mrn);
        BrighamsTransport transport = new BrighamsTransport();

        // Each call builds a fresh transport and a Log named test, whose user name is set to empi
        // before the request is processed.
        Log log = new Log("test");
        log.setUser(new User("empi","empi","bwh"));
        log.getUser().setUserName("empi");
        return transport.processRequest(log,request);
    }
    
    private static XmlMessageWithParam generateRequest(String mrn) {
        // No transaction name or element is given; the five HTTP parameters are what
        // XmlMessageWithParam.getUrl appends to the URL as the query string.
        XmlMessageWithParam req = new XmlMessageWithParam(null, 100L , (Element) null);
        req.addHttpParam("APP","PFXML");
        req.addHttpParam("OPTION","SEARCH");
        req.addHttpParam("MRN",mrn);
        req.addHttpParam("SITE","BWH");     
        req.addHttpParam("USER","DEMO1");
        req.setUrl("http://backend.example/scripts/phsweb.mwl");
        return req;
    }
    
    // args[0]: base directory, stored in Const.path
    public static void main(String[] args) {
        try {
            // With no argument this throws ArrayIndexOutOfBoundsException, which the catch below
            // prints.
            Const.path = args[0] + System.getProperty("file.separator");
            String patientId = getPatientIdFromMrn("17886458");
            
            System.out.println("mrn : 1234 patient id "+patientId);

            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

}
