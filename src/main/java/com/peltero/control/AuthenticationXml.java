/*
 * Sorts the files attached to the request by key suffix into an xml table and a bin table, stores
 * them in the session, then hands control to the next segment. XML headers are parsed and replaced
 * only on a first login, while the bin table is replaced on every call.
 */
package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * When called, collects the xml and bin files present in the
 * request and stores them into the current session.
 */
class AuthenticationXml extends AuthenticationSegment {

    protected void invoke(PKRequest request, AuthenticationDetails details) 
        throws PelteRoException {

        SyncSession session = details.session;
        Log log = details.log;
        Hashtable hashTableForXml = new Hashtable();
        Hashtable hashTableForBin = new Hashtable();
        Iterator fileIter = request.getFiles().entrySet().iterator();
        
        while(fileIter.hasNext()) {
            Map.Entry entry = (Map.Entry)fileIter.next();
            String fileKey = (String)entry.getKey();
            byte[] file = (byte[])entry.getValue();
            // The test is on the bare suffix, so a key like "regxml" counts as XML; keys ending in
            // neither suffix are dropped.
            if (fileKey.endsWith("xml")) 
                hashTableForXml.put(fileKey, file);
            else if(fileKey.endsWith("bin"))
                hashTableForBin.put(fileKey, file);
        }

        // Set the bytes into session-wide storage
        if (!session.isRelogin()) {  
            session.setXmlHeaderFiles(HHXmlController.parseXML(hashTableForXml));
        }
            
        session.setBinFiles(hashTableForBin);
    
        invokeNext(request, details);
    }
}
