package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.CachePopulator;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;

import java.io.IOException;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Manages the tasks of logging in, retrieving data from Cerner, and logging out for the caching framework.
 */
class CernerCacheEntry implements CachePopulator.CacheRefreshThread.CacheEntry
{
    /**
     * Prefix for every log line this class writes, and the source name for log entries.
     */
    public static final String LOG_PREFIX = "CernerAccelerator";

    /** Default refresh interval (10 minutes). */
    public static int DEFAULT_REFRESH_INTERVAL = 10 * 60000;

    /** Name of transaction. */
    private String transactionName;

    /** Actual transaction request */
    private BackendRequest request;

    /** Current response, if any. */
    private String currentResponse = null;
    /** Response from the refresh, if any. */
    private String runResponse = null;
    /** Exceptions from the refresh, if any. */
    private Exception runException = null;

    /** Time, in milliseconds since January 1, 1970, when cache should be refreshed */
    private long cacheExpireTime = Long.MAX_VALUE;

    /** Global log */
    private Log globalLog;

    /** Login request */
    private BackendRequest securityLoginRequest;
    /** Logout request */
    private BackendRequest securityLogoutRequest;

    /** Refresh interval. */
    private int cacheRefreshInterval = DEFAULT_REFRESH_INTERVAL;

    /**
     * Static, so every cache entry shares one transport. Each fetch still creates its own cookie.
     */
    private static CernerTransport2 cernerTransport = new CernerTransport2();

    /**
     * Construct an entry for the given transaction.
     *
     * @param transactionName name of the transaction
     * @param log log whose user is used to log in
     * @param request the transaction request
     */
    CernerCacheEntry(String transactionName, Log log, BackendRequest request)
        throws IOException, PelteRoException
    {
        this.transactionName = transactionName;
        this.request = request;
        this.globalLog = log;

        // The credentials are read once here and built into the login message. Later changes to
        // the user are not picked up.
        String username = log.getUser().getUserName();
        String password = log.getUser().getPassword();
        String domain = Mobilizer.getInstance().getDomain();

        // The configured interval replaces DEFAULT_REFRESH_INTERVAL.
        cacheRefreshInterval = Configuration.PopulatorRefreshInterval.getValue();

        StringBuffer buf;

        buf = new StringBuffer("<?xml version='1.0'?><RequestMessage><TransactionName>SecurityLogin</TransactionName>");
        buf.append("<Payload>");
        // Values are escaped so markup characters cannot break the message. Example: a password
        // a<b is sent as a&lt;b.
        buf.append("<Username>").append(escapeXml(username)).append("</Username>");
        buf.append("<Password>").append(escapeXml(password)).append("</Password>");
        buf.append("<Domain>").append(escapeXml(domain)).append("</Domain>");
        buf.append("</Payload>");
        buf.append("</RequestMessage>");

        securityLoginRequest = new XmlMessage("SecurityLogin", 0L, buf.toString());
        securityLoginRequest.setUrl(BERepository.getInstance().getBEUrl());

        buf = new StringBuffer("<?xml version='1.0'?><RequestMessage><TransactionName>SecurityLogout</TransactionName>");
        buf.append("</RequestMessage>");

        securityLogoutRequest = new XmlMessage("SecurityLogout", 0L, buf.toString());
        securityLogoutRequest.setUrl(BERepository.getInstance().getBEUrl());

    }

    /** Escapes XML special characters in text placed inside an element. */
    private static String escapeXml(String text) {
        // Null passes through unchanged. StringBuffer.append then writes the text "null" into the
        // element.
        if (text == null)
            return null;
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /* True once the cache expire time has passed. */
    public boolean needsRefreshing() {
        // cacheExpireTime starts at Long.MAX_VALUE, so this stays false until the first successful
        // fetch.
        return System.currentTimeMillis() > cacheExpireTime;
    }

    /**
     * Refreshes this entry. Uses the current thread and does everything in one single sync block, 
     * so that entries do not have several threads running simultaneously around the log in/out mechanism.
     *
     * @param thread where we are running
     */
    public synchronized void refresh(CachePopulator.CacheRefreshThread thread, SemanticStack ss) throws PelteRoException {
        Log log = thread.getLog();
        try {
            // Clearing runResponse makes getResponseToRequestAux fetch again instead of returning
            // the last result.
            runResponse = null;
            // Logs in and out on every refresh.
            getResponseToRequestAux(log);
        } catch (java.io.IOException e) {
            throw new PelteRoException(e);
        }
    }
    public String getResponseToRequest(Log userLog) throws PelteRoException, java.io.IOException {
        // Once a good response is cached, it is returned from here without locking or a backend
        // call. Only refresh() fetches again after that.
        String response = currentResponse;
        if (response == null) {
            // Concurrent first callers wait on the instance lock. A later caller finds runResponse
            // already set and does not log in again.
            response = getResponseToRequestAux(userLog);
        } else 
            userLog.debugln(Log.BACKEND, 3, LOG_PREFIX + ": using cached: " + transactionName + ": next refresh: " + new Date(cacheExpireTime));
        return response;
    }

    private synchronized String getResponseToRequestAux(Log log) throws PelteRoException, java.io.IOException {
        // A non-null runResponse means a successful fetch has not yet been cleared by refresh().
        String response = runResponse; 
        if (response == null) {
            BackendCookie httpCookie = cernerTransport.createCookie();
            // Login, request and logout share one cookie so the request runs in the logged-in
            // session. The login and logout responses are not checked.
            cernerTransport.getResponseToRequest(LOG_PREFIX, log, httpCookie, securityLoginRequest);            
            BackendResponse xml;
            try {
                xml = cernerTransport.getResponseToRequest(LOG_PREFIX, log, httpCookie, request);
            } finally {
                cernerTransport.getResponseToRequest(LOG_PREFIX, log, httpCookie, securityLogoutRequest);
            }
            try { 
                if (xml == null || xml.getElementReadOnly() == null) 
                    throw new PelteRoException("Unexpected null response for transaction");
                Element rootElement = xml.getElementReadOnly();
                String status = DOMHelper.getElementValue(rootElement, "Status");
                // Set before the status check, so a rejected response is still returned when there
                // is nothing cached to fall back on.
                response = xml.getString();
                if ("Success".equals(status) || "Warning".equals(status)) {
                    // Success and Warning both count as valid. Example: with a 600000 ms interval,
                    // the next refresh is due 10 minutes from now.
                    cacheExpireTime = System.currentTimeMillis() + cacheRefreshInterval;
                    log.debugln(Log.BACKEND, 3, LOG_PREFIX + ": caching " + transactionName + ": next refresh: " + new Date(cacheExpireTime));
                    this.runResponse = response;
                    // currentResponse is what getResponseToRequest hands out without locking.
                    this.currentResponse = response;
                } else 
                    throw new PelteRoException("Bad status from cerner");
            } catch (PelteRoException e) {
                // On failure, runResponse stays null and the expire time is unchanged, so the next
                // call or refresh fetches again. The last good response, if any, is returned
                // instead.
                log.entry(LOG_PREFIX, LOG_PREFIX + ": invalid response not cached: " + transactionName);
                if (currentResponse != null)
                    response = currentResponse;
            }
        }
        return response;
    }
    public String toString() {
        return "CernerCacheEntry " + transactionName;
    }
}
