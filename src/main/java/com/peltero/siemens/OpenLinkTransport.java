/*
 * Adapts backend requests to the socket exchange in SPRProcessor, and both getResponseToRequest
 * variants wrap the resulting text in a SiemensMessage. Their path goes through getResp: it logs a
 * clipped request, runs the exchange, trims the reply, logs it clipped and, when enabled, saves
 * the request and the timed response. Login calls pass credentials through the six-argument
 * getResp, and the others use empty strings with isLogin false.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.BaseTransport;
import com.peltero.backenddatahandler.HttpCookie;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.IOException;

public class OpenLinkTransport
        extends BaseTransport {

    public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request) throws PelteRoException {
        return new SiemensMessage(request, getResp(request, bsess.getLog(), bsess.getBackendCookie()));
    }

    public String getResp(BackendRequest request, Log log, BackendCookie cookie) throws PelteRoException {
        return getResp(request, log, cookie, false, "", "");
    }

    public String getResp(BackendRequest request, Log log, BackendCookie cookie, boolean isLogin, String username, String password) throws PelteRoException {
        // The request is built once clipped to XML_CLIPPED_SIZE for the debug line, and again
        // through the two-argument buildRequest for the saved copy.
        log.debugln(Log.BACKEND, 2, " OpenLinkTransport " + buildRequest(request, log, XML_CLIPPED_SIZE));
        if (logRequestResponse(log)) {
            saveRequestAndResponse(log, buildRequest(request, log));
        }

        String responseBodyAsString = null;


        try {
            PKTimestamp begin = new PKTimestamp();
            // trim() drops every character at or below a space at either end, which also removes a
            // leading start byte (11) left in the reply.
            responseBodyAsString = new SPRProcessor().getResponse(log, request.getString(), isLogin, username, password).toString().trim();
            long duration = begin.elapsed();
            // The conditional keeps substring in range: a 40-character reply with a larger clip
            // size is logged whole.
            log.debugln(Log.BACKEND, 2, " OpenLinkTransport " + responseBodyAsString.substring(0, (responseBodyAsString.length() > XML_CLIPPED_SIZE) ? XML_CLIPPED_SIZE : responseBodyAsString.length()));
            if (logRequestResponse(log)) {
                // Newlines are removed so the saved response follows its head as one line.
                saveRequestAndResponse(log, buildResponseHead(request, duration) + PKUtils.replaceSubstring(responseBodyAsString,"\n",""));
            }

            return responseBodyAsString;
        } catch (PelteRoPasswordException ee) {
            throw ee;
        } catch (PelteRoException e) {
            throw new PelteRoException(e);
        } catch (IOException e) {
            throw new PelteRoException(e);
        }


    }

    /**
     * Every reply counts as retryable, whatever its text.
     */
    public boolean isRetryableError(String reply) {

        return true;
    }

    public BackendCookie createCookie() {
        return new HttpCookie();
    }

    public BackendResponse getResponseToRequest(String logPrefix, Log log, BackendCookie cookie, BackendRequest request)
            throws PelteRoException {
        return new SiemensMessage(request, getResp(request, log, cookie));
    }

    /**
     * Without a logged-in user the body is replaced by fixed text; otherwise getCleanedString gets
     * the user's password and the length limit.
     */
    protected String buildRequest(BackendRequest request, Log log, int length) throws PelteRoException {
        return (buildRequestHead(request) +
                "\t" +
                ((log.getUser() == null) ? "No User Specified" : request.getCleanedString(log.getUser().getPassword(), length)));
    }

    protected String buildRequestHead(BackendRequest request) {
        return request.toShortString();
    }
}
