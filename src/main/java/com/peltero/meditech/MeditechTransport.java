package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.BaseTransport;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.Personnel;
import com.peltero.repository.Transaction;

import java.util.HashMap;
import java.util.StringTokenizer;

public abstract class MeditechTransport extends BaseTransport {

    /**
     * Maps a transaction name to a CacheEntry; accessed only through the synchronized methods
     * below.
     */
    private HashMap cachedResponses = new HashMap();
    static private int MAX_REQUEST_LENGTH = 252; // 255-3
    static private String FileHead = "file://";

    public abstract BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request) throws PelteRoException;

    abstract public BackendResponse getResponseToRequest(String logPrefix, Log log, BackendCookie cookie, BackendRequest request)
            throws PelteRoException;

    /**
     * By default no reply counts as retryable; subclasses may override.
     */
    public boolean isRetryableError(String reply) {
        return false;
    }

    public BackendCookie createCookie() {
        return new MeditechCookie();
    }

    /**
     * This will return true if the passed in xml trasanction name should be cached instead of query meditech over and
     * over.
     */
    protected boolean isCacheableRequest(String transName) {
        if (null == transName)
            return false;

        // Prefix match: any name that begins with one of these transaction names is cacheable, and
        // every other name returns false.
        if (!transName.startsWith(TransactionMap.TRANSACTION_PERSONNEL)
                && !transName.startsWith(TransactionMap.TRANSACTION_CODESETS)
                && !transName.startsWith(TransactionMap.TRANSACTION_COMPONENTDEFINITION)
                && !transName.startsWith(TransactionMap.TRANSACTION_PANELDEFINITION)
                && !transName.startsWith(TransactionMap.TRANSACTION_RESULTDEFINITION)
                && !transName.startsWith(TransactionMap.TRANSACTION_ALLERGYDEFINITION)
                && !transName.startsWith(TransactionMap.TRANSACTION_NOTEDEFINITION)
                && !transName.startsWith(TransactionMap.TRANSACTION_MEDORDERDEFINITION)
                && !transName.startsWith(TransactionMap.TRANSACTION_ORDERDEFINITION))
            return false;

        return true;
    }

    /**
     * Requests over 252 characters throw; a 252-character request passes and a 253-character one
     * fails.
     */
    protected void validateRequestString(String requestString) throws PelteRoException {
        if (requestString.length() > MAX_REQUEST_LENGTH) {
            throw new PelteRoException("Request '" + requestString + "' (length=" + requestString.length()
                    + ") is longer than maximum length allowed (" + Integer.toString(MAX_REQUEST_LENGTH) + "), chunking size is "
                    + "probably too high");
        }
    }

    /**
     * Wraps the '|'-separated fields between _PKB_ and _PKE_ markers and starts a new line
     * whenever the next field would pass 252 characters. For example, 'A|B' becomes
     * '_PKB_|A|B|_PKE_' followed by CRLF. StringTokenizer skips empty fields, so 'A||B' gives the
     * same result.
     */
    protected static String formatRequestString(String requestString) throws PelteRoException {
        StringTokenizer st = new StringTokenizer(requestString, "|");
        StringBuffer sb = new StringBuffer();
        int lineLength = 0;

        sb.append("_PKB_");
        lineLength = sb.length();

        while (st.hasMoreTokens()) {
            String arg = st.nextToken();
            lineLength = addArgumentToRequest(sb, arg, lineLength, false);
        }
        addArgumentToRequest(sb, "_PKE_", lineLength, true);

        return sb.toString();
    }

    /**
     * Returns the updated length of the current line. The test reserves room for the separator
     * plus a CRLF. On overflow the field starts a new line with no leading '|', and the count
     * restarts at the field's length.
     */
    private static int addArgumentToRequest(StringBuffer sb, String arg, int length, boolean end) {
        int toAdd = arg.length() + 1 + "\r\n".length();

        if (length + toAdd > MAX_REQUEST_LENGTH) {
            sb.append("\r\n" + arg);
            length = arg.length();
        } else {
            sb.append("|" + arg);
            length += arg.length() + 1;
        }

        if (end) {
            sb.append("\r\n");
            length += "\r\n".length();
        }

        return length;
    }

    protected static String parsePath(String in) throws PelteRoException {
        int start = in.indexOf(FileHead);
        if (start < 0) {
            throw new PelteRoException("Could not find '" + FileHead + "' at head of URL: " + in);
        }
        start += FileHead.length();
        return in.substring(start, in.lastIndexOf(':'));
    }

    protected static int parsePort(String in) throws PelteRoException {
        String port = in.substring(in.lastIndexOf(':') + 1, in.length());
        return Integer.parseInt(port);
    }

    /**
     * Pairs a cached reply with the time it was stored, in milliseconds.
     */
    static class CacheEntry {
        private String resp;
        private long cacheTime;

        public CacheEntry(String resp) {
            this.resp = resp;
            this.cacheTime = System.currentTimeMillis();
        }

        public String getResponse() {
            return resp;
        }

        public long getCacheTime() {
            return cacheTime;
        }
    }

    protected synchronized String getCachedResponse(String transactionName) {
        CacheEntry ce = (CacheEntry) cachedResponses.get(transactionName);
        if (null == ce)
            return null;

        // Entries live 24 hours (1000*60*60*24 = 86,400,000 ms); an older entry is removed on this
        // lookup and null is returned, as if nothing were cached.
        if ((System.currentTimeMillis() - ce.getCacheTime()) < (1000 * 60 * 60 * 24))
            return ce.getResponse();

        cachedResponses.remove(transactionName);
        return null;
    }

    public synchronized void invalidateAllCacheEntries() throws PelteRoException {
        // Replaces the map instead of clearing it, so no entry survives.
        cachedResponses = new HashMap();
    }

    protected synchronized void cacheResponse(String transactionName, String resp) {
        // Overwrites any earlier entry for the same name and restarts its 24-hour lifetime.
        cachedResponses.put(transactionName, new CacheEntry(resp));
    }

    public abstract void addConsultOrder(Transaction tran, Personnel receiver, Personnel sender, Account account,
            SemanticStack stack) throws PelteRoException;

    public abstract void removeConsultOrder(Transaction tran, Personnel user, Account account, AccountPrsnlRelationship relationship,
            SemanticStack stack) throws PelteRoException;
}
