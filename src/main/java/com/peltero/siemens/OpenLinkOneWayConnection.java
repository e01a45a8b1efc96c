/*
 * Pairs requests with responses that arrive on another thread: saveResponse stores a response
 * under its message control id, and getResponse polls for an entry with the request's id. The
 * polling removes the entry it finds, so each response is handed out only once.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.central.PelteRoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpenLinkOneWayConnection {

    /**
     * Raw map from control id to response; every access locks on it because saving and lookup run
     * on different threads.
     */
    HashMap reqResps = new HashMap();

    List locks = new ArrayList();

    public void sendRequest(SiemensMessage request) {


    }

    public void saveResponse(SiemensMessage request, SiemensMessage response) throws PelteRoException {
        synchronized (reqResps) {
            // A later response with the same id replaces an unclaimed earlier one.
            reqResps.put(response.getMessageControlId(), response);
        }
    }

    private SiemensMessage lookup(String key) {
        synchronized (reqResps) {
            return (SiemensMessage) reqResps.remove(key);
        }
    }

    /**
     * Polls every 50 ms up to 2000 times, about 100 seconds; returns null if nothing arrives in
     * time or the thread is interrupted.
     */
    public BackendResponse getResponse(SiemensMessage request) throws PelteRoException {

        SiemensMessage response = null;

        int i = 0;

        // Poll until the response arrives or the attempts run out
        while (((response = lookup(request.getMessageControlId())) == null) && (i < 2000)
                && !Thread.currentThread().isInterrupted()) {

            sleep(50);
            i++;
        }
        return response;


    }

    private static void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again lets the polling loop in getResponse see it and
            // stop.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
        for (int i = 0; i < 200000; i++) {
            sleep(50);
        }
        System.out.println("Done!!");
    }

}
