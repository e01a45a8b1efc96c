/*
 * Sends handheld-submitted requests to backend servlets over HTTP and stores each reply as
 * handheld result records. buildRequestsFromObjects sorts the incoming objects into request
 * headers and request fragments, then has each PtRequest rebuild its full body from its fragments.
 * processTargetWrapped sorts the requests by group, sequence and id, and processRequests sends
 * them in that order, passing a cookie from one request to the next within a group. Each reply is
 * cut into fragment records plus one header record. The result tables and the fragment ref state
 * are created lazily and shared by every request this handler processes.
 */
package com.peltero.pthandlers;

import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.HttpCookie;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PtObject;
import com.peltero.handheld.HHRecord;
import com.peltero.handheld.HHTable;
import com.peltero.handheld.HHUpdateState;
import com.peltero.pcs.PcsCookie;
import com.peltero.submit.DSTable;
import com.peltero.submit.Response;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PtRequestHandler extends PtHandler {
    private  static final String MODULEID = "fwSM";
    /**
     * Incoming objects must belong to the request or request-fragment table; any other table id
     * makes buildRequestsFromObjects throw. The two result ids select the XML definitions used for
     * the reply records.
     */
    private  static final TableId REQUEST_TABLEID = new TableId(MODULEID, "Req_");
    private  static final TableId REQUEST_FRAGMENT_TABLEID = new TableId(MODULEID, "Reqs");
    private  static final TableId RESULT_TABLEID = new TableId(MODULEID, "Rsp_");
    private static final TableId RESULT_FRAGMENT_TABLEID = new TableId(MODULEID, "Rsps");

    /**
     * Largest number of characters put in one reply fragment record. Longer replies are spread
     * over several records.
     */
    private static final int MAX_FRAGMENT_LENGTH = 32250;

    // --------------------------------------------------------
    // Members:
    // --------------------------------------------------------
    private HHTable resultTable;
    /**
     * These fields are shared by all PtRequest instances of this handler and stay null until the
     * first createHHTables call fills them. fragmentState supplies the ids of new fragment
     * records.
     */
    private HHTable fragmentTable;
    private HHUpdateState.HHTableState fragmentState;
    
    // --------------------------------------------------------
    // Class PtRequest represents a full request that is going
    // to be sent via HTTP.
    // --------------------------------------------------------
    class PtRequest {
        /**
         * The header object is kept so processRequests can set its response after the request is
         * sent.
         */
        private final PtObject obj;
        private final long id;
        private final long groupId;
        private final long groupSequence;
        private final String provider;
        private final String servletName;
        private final long msgId;
        /**
         * Refs of the request-fragment records, in the order their text is joined by addFragments.
         */
        private final long[] msgRefs;
        /**
         * Starts as the record's SessionCookie and changes during process: the default cookie for
         * an empty provider, a non-empty Set-Cookie from a 2xx reply, or null after a non-2xx
         * reply. The final value is written to the result and becomes lastCookie for the next
         * request in the group.
         */
        private String cookie;
        private final boolean useLastCookie;
        /**
         * Stays null until addFragments runs. process writes it as the HTTP body, so addFragments
         * must be called first.
         */
        private String fullString;
        /**
         * Fragment objects joined into this request, kept so each can be given a response as well.
         */
        private final List fragmentObjects = new ArrayList();

        // ---------------------------------------------------------
        PtRequest(PtObject obj) {
            this.obj = obj;
            // Reads every field by name and casts it directly. A missing field or a value of
            // another type fails here, while the handler is still building requests.
            DSTable.DSRecord record = obj.getRecord();
            this.id = record.getRefId();
            Object val = record.getField("GroupId").getValue();
            this.groupId = ((Long)val).longValue();
            val = record.getField("GroupSequence").getValue();
            this.groupSequence = ((Long)val).longValue();
            val = record.getField("Provider").getValue();
            this.provider = (String)val;
            val = record.getField("ServletName").getValue();
            if(val.equals("")) {
                System.out.println("ALEX: Take this debugging convenience out");
                val = "com.cerner.peltero.PelteRoServlet";
            }
            this.servletName = (String)val;
            val = record.getField("MsgId").getValue();
            this.msgId = ((Long)val).longValue();
            val = record.getField("Message").getValue();
            this.msgRefs = (long[])val;
            val = record.getField("SessionCookie").getValue();
            this.cookie = (String)val;
            val = record.getField("UseLastCookie").getValue();
            this.useLastCookie = ((Boolean)val).booleanValue();
        }

        void process(String lastCookie, String defaultCookie, SemanticStack stack) throws PelteRoException {
            String responseMessage = "";
            String error = "";
            String errorMsg = "";
            SemanticStack ssP = null;
            HttpURLConnection conn = null;
            try {
                String providerToUse = this.provider;
                // An empty provider means the configured backend URL is used. The request's own
                // cookie is then replaced by the session's default cookie.
                if(this.provider.equals("")) {
                    providerToUse = Configuration.BackendUrl.getValue();
                    this.cookie = defaultCookie;
                }
                String cookieToUse = this.cookie;
                // Within a group, the cookie left by the previous request wins over this request's
                // own cookie when UseLastCookie is set. lastCookie is null for the first request
                // of a group and after a failed one.
                if(this.useLastCookie && lastCookie != null) {
                    cookieToUse = lastCookie;
                }
                URL url = new URL(PKUtils.makeUrl(providerToUse, this.servletName)); 
                conn = (HttpURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/xml");
                if(cookieToUse != null) {
                    // Only a placeholder is logged here, so the cookie value never reaches the
                    // log.
                    session.getLog().debugln(Log.CONTROL, 3, "Used cookie: [hidden]");
                    conn.setRequestProperty("Cookie", cookieToUse);
                }
                ssP = stack.start("Sending request");
                conn.getOutputStream().write(this.fullString.getBytes());
                conn.getOutputStream().close();
                
                session.getLog().debugln(Log.CONTROL, 5, "full text of request: " + this.fullString);
                
                int length = conn.getContentLength();
                ssP.end("Response length, response code: " + length + ", " + conn.getResponseCode());
                // Only 2xx counts as success. The reply body is read only then, and an empty or
                // absent Set-Cookie keeps the current cookie. Any other status stores the code and
                // message as the error, leaves the body empty and clears the cookie.
                if(conn.getResponseCode() >= 200 && conn.getResponseCode() <= 299) {
                    String newCookie = conn.getHeaderField("Set-Cookie");
                    if(newCookie != null && ! newCookie.equals("")) {
                        this.cookie = newCookie;
                    }
                    responseMessage = makeString(conn.getInputStream(), conn.getContentLength());
                    session.getLog().debugln(Log.CONTROL, 5, "Got response message: " + responseMessage);
                    
                } else {
                    error = Integer.toString(conn.getResponseCode());
                    errorMsg = conn.getResponseMessage();
                    session.getLog().debugln(Log.CONTROL, 2, "got error: " + error + ":" + errorMsg);
                    this.cookie = null;
                }
            } catch(Exception e) {
                String msg = "Problem processing PtRequest: " + this.id;
                throw new PelteRoException(msg, e);
            } finally {
                if(conn != null) {
                    conn.disconnect();
                }
            }
            
            // Runs after the connection is closed, for both success and HTTP error. On error the
            // message is empty, so no fragments are made and only the header record carries the
            // error.
            makeResponseRecords(responseMessage, error, errorMsg);
        }

        // -------------------------------------------------------------
        private void makeResponseRecords(String responseMessage, String error, String errorMsg) 
                throws PelteRoException {
            session.getLog().debugln(Log.CONTROL, 6, "createHHTables");
            // The tables must exist before any fragment or result record is built, because both
            // read their field layouts from them.
            createHHTables();
            session.getLog().debugln(Log.CONTROL, 6, "done createHHTables");
            session.getLog().debugln(Log.CONTROL, 6, "splitting into fragments");
            // Fragments are created first because the header record stores their refs in its
            // Response field.
            long[] fragmentRefs = splitResponseMessageIntoFragments(responseMessage);
            session.getLog().debugln(Log.CONTROL, 6, "creating result");
            createResult(responseMessage, error, errorMsg, fragmentRefs);
            session.getLog().debugln(Log.CONTROL, 6, "done with result");
        }

        // Makes the main header "Rsp_" record
        // -------------------------------------------------------------
        private void createResult(String responseMessage, String error, String errorMsg, long[] fragmentRefs) 
                throws PelteRoException {
            // Builds one header record per request. ID and MsgId tie it to the request, Response
            // lists the fragment refs, and Length is the reply's character count.
            HHRecord rec = new HHRecord(resultTable, null);
            int index = resultTable.getDefinition().getFieldDefinitionIndex("ID");
            rec.setValue(index, this.id);
            index = resultTable.getDefinition().getFieldDefinitionIndex("MsgId");
            rec.setValue(index, this.msgId);
            index = resultTable.getDefinition().getFieldDefinitionIndex("Response");
            rec.setValue(index, fragmentRefs);
            StringBuffer buf = new StringBuffer("fragmentRefs: ");
            for (int i = 0; i < fragmentRefs.length; i++) {
                long ref = fragmentRefs[i];
                buf.append("" + ref + ":");
            }
            session.getLog().debugln(Log.CONTROL, 6, buf.toString());
            index = resultTable.getDefinition().getFieldDefinitionIndex("Length");
            rec.setValue(index, responseMessage == null ? 0 : responseMessage.length());
            index = resultTable.getDefinition().getFieldDefinitionIndex("Error");
            rec.setValue(index, error);
            index = resultTable.getDefinition().getFieldDefinitionIndex("ErrorMsg");
            rec.setValue(index, errorMsg);
            index = resultTable.getDefinition().getFieldDefinitionIndex("SessionCookie");
            rec.setValue(index, this.cookie);
            session.getLog().debugln(Log.CONTROL, 5, "response record: " + rec);
            // The record is converted to a data store entry with the session log and queued as a
            // response for the result table.
            addResponseRecord(resultTable.getDefinition(), rec.toDataStore(session.getLog()));
        }

        // This routine breaks the returned message into message fragments
        // which can be sent as responses later.
        // -------------------------------------------------------------
        private long[] splitResponseMessageIntoFragments(String responseMessage) throws PelteRoException {
            int length = responseMessage.length();
            int currOffset = 0;
            int retIndex = 0;
            // The array size is a ceiling division. For a 70000-character reply: 70000 / 32250 = 2
            // with remainder 5500, so 3 slots filled with fragments of 32250, 32250 and 5500
            // characters. An empty reply gives a zero-length array and the loop never runs.
            long[] ret = new long[(length / MAX_FRAGMENT_LENGTH) + ((length % MAX_FRAGMENT_LENGTH) == 0 ? 0 : 1)];
            while(length > 0) {
                int pieceSize = Math.min(length, MAX_FRAGMENT_LENGTH); 
                // Splitting counts characters, not bytes, and the pieces are made in order, so
                // joining them in array order rebuilds the reply.
                String fragment = responseMessage.substring(currOffset, currOffset + pieceSize);
                currOffset += pieceSize;
                length -= pieceSize;
                session.getLog().debugln(Log.CONTROL, 5, "making fragment " + currOffset + ":" + length + ":" + pieceSize);
                ret[retIndex ++] = makeFragment(fragment);
            }
            return ret;
        }

        // Creates a single record that can be sent back to the HH 
        // as part of a larger Response message.
        // -------------------------------------------------------------
        private long makeFragment(String fragment) throws PelteRoException {
            HHRecord rec = new HHRecord(fragmentTable, null);
            session.getLog().debugln(Log.CONTROL, 5, "making fragment record");
            int index = fragmentTable.getDefinition().getFieldDefinitionIndex("ID");
            // Each fragment gets the next ref from the shared fragment table state, so fragments
            // of different requests handled by this instance receive different ids.
            rec.setValue(index, fragmentState.nextRef());
            session.getLog().debugln(Log.CONTROL, 5, "with id: " + rec.getValue(index));
            index = fragmentTable.getDefinition().getFieldDefinitionIndex("Fragment");
            rec.setValue(index, fragment);
            addResponseRecord(fragmentTable.getDefinition(), rec.toDataStore(session.getLog()));
            session.getLog().debugln(Log.CONTROL, 5, "added to fragmentTable: " + rec);
            // The key value returned here is what the header record's Response field refers to.
            return rec.getKeyValue();
        }
        // ---------------------------------------------------------
        //  Sets up the fragmentTable and the resultTable and an HHUpdateState entry if new refs
        //  need to be generated.
        // ---------------------------------------------------------
        private void createHHTables() throws PelteRoException {
            if(resultTable == null) {
                // Table definitions are looked up by table id among the session's XML header files
                // and loaded once per handler instance.
                String xml = (String)session.getXmlHeaderFiles().get(RESULT_TABLEID);
                resultTable = new HHTable(session);
                resultTable.setDefinition(xml);
            }
            if(fragmentTable == null) {
                String xml = (String)session.getXmlHeaderFiles().get(RESULT_FRAGMENT_TABLEID);
                fragmentTable = new HHTable(session);
                fragmentTable.setDefinition(xml);
            }
            if(fragmentState == null) {
                HHUpdateState oldState = session.getOldUpdateState();
                HHUpdateState newState = session.getUpdateState();
                // The new fragment table state is derived from the old update state's entry for
                // the same definition. nextRef then continues from that state instead of starting
                // fresh.
                HHUpdateState.HHTableState oldTableState = oldState.getStateByDefinition(session, fragmentTable.getDefinition());
                fragmentState = newState.getStateByDefinition(session, fragmentTable.getDefinition(), oldTableState, true);
            }
        }

        // ---------------------------------------------------------
        private String makeString(InputStream input, int length) throws IOException {
            // getContentLength returns -1 when the server sends no Content-Length header. The
            // stream is then read in chunks until it ends.
            if(length < 0) {
                return makeStringOfUnknownLength(input);
            } else {
                // Reads until the announced number of bytes has arrived or the stream ends. If it
                // ends early, only the bytes actually read are turned into the string. The bytes
                // are decoded with the platform default charset.
                byte[] bytes = new byte[length];
                int readLen = 0;
                while(readLen < length) {
                    int read = input.read(bytes, readLen, length - readLen);
                    // Stream ended before the announced length
                    if(read < 0) {
                        break;
                    }
                    readLen += read;
                }
                return new String(bytes, 0, readLen);
            }
        }

        private String makeStringOfUnknownLength(InputStream input) throws IOException {
            // Collects 10000-byte chunks into a growing buffer until read returns no more bytes,
            // then decodes the whole buffer with the platform default charset.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] bytes = new byte[10000];
            int read;
            while((read = input.read(bytes)) > 0) {
                buf.write(bytes, 0, read);
            }
            return new String(buf.toByteArray());

        }

        // ---------------------------------------------------------------------------
        void addFragments(Map fragments) throws PelteRoException {
            StringBuffer build = new StringBuffer();
            // Concatenates the Fragment text of each referenced record in msgRefs order. A ref
            // with no matching fragment object throws, and the request is never built.
            for(int i = 0; i < msgRefs.length; i ++) {
                PtObject obj = (PtObject)fragments.get(new Long(msgRefs[i]));
                if(obj == null) {
                    String msg = "Missing fragment with ref " + msgRefs[i] + " for request " + this.id;
                    throw new PelteRoException(msg);
                }
                DSTable.DSRecord fragmentRecord = obj.getRecord();
                String fragment = (String)fragmentRecord.getField("Fragment").getValue();
                build.append(fragment);
                // Each used fragment object is remembered so processRequests can mark it with the
                // same response as its request.
                addFragmentObject(obj);
            }
            session.getLog().debugln(Log.CONTROL, 5, "Built full request: " + build.toString());
            this.fullString = build.toString();
        }

        private Iterator getFragmentObjectsIterator() {
            return fragmentObjects.iterator();
        }

        private void addFragmentObject(PtObject obj) {
            this.fragmentObjects.add(obj);
        }

        PtObject getObject() {
            return obj;
        }

        long getId() {
            return id;
        }

        long getGroupId() {
            return groupId;
        }

        long getGroupSequence() {
            return groupSequence;
        }

        String getCookie() {
            return cookie;
        }

        String getRequestString() {
            return fullString;
        }
    }

    // -------------------------------------------------------------
    public List processTarget() throws PelteRoException {
        SemanticStack ss = null;
        try {
            // The stack entry is ended only on success. Runtime exceptions have their stack trace
            // printed and are rethrown, and PelteRoExceptions pass through unchanged. An empty
            // list is always returned.
            ss = session.getLog().getStack().start("Processing PTRequests");
            processTargetWrapped(ss);
            ss.end();
            ss = null;
        } catch (PelteRoException e) {
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
        // No handheld returns.
        return new ArrayList();
    }

    // -------------------------------------------------------------
    private List processTargetWrapped(SemanticStack ss) throws PelteRoException {
        Map requests = buildRequestsFromObjects();
        List orderedRequests = new ArrayList();
        orderedRequests.addAll(requests.values());
        // Order is groupId, then groupSequence, then id. Example: (group 2, seq 1, id 5), (group
        // 1, seq 2, id 3), (group 1, seq 1, id 9) are sent as id 9, id 3, id 5. This order lets a
        // group's requests share cookies in sequence.
        Collections.sort(orderedRequests, 
                new Comparator() {
            public int compare(Object o1, Object o2) {
                PtRequest p1 = (PtRequest)o1;
                PtRequest p2 = (PtRequest)o2;
                if(p1.getGroupId() != p2.getGroupId()) {
                    return new Long(p1.getGroupId()).compareTo(new Long(p2.getGroupId()));
                } else if(p1.getGroupSequence() != p2.getGroupSequence()) {
                    return new Long(p1.getGroupSequence()).compareTo(new Long(p2.getGroupSequence()));
                } else {
                    return new Long(p1.getId()).compareTo(new Long(p2.getId()));
                }
            }
        });
        processRequests(orderedRequests, ss);
        return new ArrayList();
    }

    // -------------------------------------------------------------
    private void processRequests(List orderedRequests, SemanticStack ss) throws PelteRoException {
        
        // Get backend cookie
        BackendCookie backendCookie = session.getBackendCookie();
        // The default cookie comes from the session's backend cookie. For an HttpCookie, the
        // characters up to the length of the "Cookie: " prefix are dropped to leave the header
        // value.
        String defaultCookie = backendCookie instanceof PcsCookie ? ((PcsCookie)backendCookie).getCookie()
            : ((HttpCookie)backendCookie).getCookie().substring("Cookie: ".length());
        String lastCookie = null;
        long lastGroupId = -1;
        for (Iterator i = orderedRequests.iterator(); i.hasNext();) {
            PtRequest req = (PtRequest)i.next();
            // A change of group clears lastCookie, so a cookie never carries over from one group
            // into the next.
            if(req.getGroupId() != lastGroupId) {
                lastCookie = null;
            }
            SemanticStack stack = ss.start("Processing PtRequest " + req.getId());
            req.process(lastCookie, defaultCookie, stack);
            stack.end();
            // Whatever cookie the request ended with, including null after an HTTP error, is
            // offered to the next request of the same group.
            lastCookie = req.getCookie();
            lastGroupId = req.getGroupId();
            //We're ALWAYS going to reply.
            Response resp = Response.SUBMITTED;
            // The header object and all its fragment objects get SUBMITTED once the request has
            // been sent, whatever HTTP status came back.
            setResponseForObject(req.getObject(), resp);
            for (Iterator j = req.getFragmentObjectsIterator(); j.hasNext();) {
                PtObject obj = (PtObject)j.next();
                setResponseForObject(obj, resp);
            }
        }
    }

    // -------------------------------------------------------------
    /**
     * builds the PtRequest objects and links them to their pieces.
     */
    private Map buildRequestsFromObjects() throws PelteRoException {
        Map requests = new HashMap();
        Map fragments = new HashMap();
        // Objects are first sorted by table id into the two maps, keyed by ref id. A repeated ref
        // id in either table, or a record from any other table, aborts the whole batch.
        for (Iterator i = objects.iterator(); i.hasNext();) {
            PtObject obj = (PtObject)i.next();
            DSTable.DSRecord record = obj.getRecord();
            session.getLog().debugln(Log.CONTROL, 5, "Record in PT Request: " + record.toString());
            if(record.getTableId().equals(REQUEST_TABLEID)) {
                if(requests.containsKey(record.getRefIdLong())) {
                    String msg = "Duplicate request id passed to PtRequestHandler: " + record.getRefId();
                    throw new PelteRoException(msg);
                }
                session.getLog().debugln(Log.CONTROL, 5, "added to requests.");
                requests.put(record.getRefIdLong(), new PtRequest(obj));
            } else if(record.getTableId().equals(REQUEST_FRAGMENT_TABLEID)) {
                if(fragments.containsKey(record.getRefIdLong())) {
                    String msg = "Duplicate request fragment id passed to PtRequestHandler: " + record.getRefId();
                    throw new PelteRoException(msg);
                }
                session.getLog().debugln(Log.CONTROL, 5, "added to fragments");
                fragments.put(record.getRefIdLong(), obj);
            } else {
                String msg = "Invalid table passed to PtRequestHandler: " + record.getTableId().toString();
                throw new PelteRoException(msg);
            }
        }
        // Fragments are attached only after all objects have been sorted, so a request may come
        // before its fragments in the input.
        for (Iterator i = requests.values().iterator(); i.hasNext();) {
            PtRequest req = (PtRequest)i.next();
            req.addFragments(fragments);
        }
        session.getLog().debugln(Log.CONTROL, 5, "Build request: " + requests.size());
        return requests;
    }
}
