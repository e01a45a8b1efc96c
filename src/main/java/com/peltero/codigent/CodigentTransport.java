package com.peltero.codigent;

import com.peltero.backenddatahandler.BECommunication;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.repository.Const;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PCacheEngineEntry;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.Base64;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.SimpleCache;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Manages the communication to and from the RDBMS file cache.
 *
 */
public class CodigentTransport implements BECommunication {

    private static int XML_CLIPPED_SIZE = 250;
    private static boolean saveResponses = false;
    private static String securityUrl = null;
    private static String securityServlet = null;

    private static SimpleCache dbCache = new SimpleCache();


    /** The position query used to query users by position. */
    private QueryDefinition positionQueryDef = null;

    /** The PatientManagerRelationship name stored with each patient/account pair. */
    public static final String AUTH_RELATIONSHIP_NAME = "Authorized";

    /** The PatientManagerRelationship id stored with each patient/account pair. */
    public static final long AUTH_RELATIONSHIP_ID = 5555555L;


    public CodigentTransport() {

        saveResponses = Configuration.BackendTransportLogRequestResponse.getValue();
        securityUrl = Configuration.BackendUrl.getValue();
        securityServlet = Configuration.BackendServletSecurity.getValue();
    }


    /**
     * Not supported by this transport; always returns null.
     *
     * @param       log The log to which the response, if any, will be written.
     * @param       urlString The URL to which the request should be sent.
     * @param       request The request
     * @return      Always null
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    public String getResponseToRequest(Log log, String urlString, String request) throws PelteRoException {

        return null;
    }

    /*
     * And interface that should never really get called that would allow
     * us to invalidate (read delete) entries from a cache without actually
     * know whether or not a cache is in play.
     * @param transactionName The transaction name to invalidate.  This
     * may be null.
     * @exception PelteRoException Thrown for any sort of error.
     */
    @Override
    public void invalidateCacheEntry(String transactionName) throws PelteRoException {

    }

    /**
     * This interface allows for eviction without knowing whether or
     * not there is anything in a cache.
     *
     * @exception PelteRoException Thrown for any sort of error.
     */
    @Override
    public void invalidateAllCacheEntries() throws PelteRoException {


    }

    /**
     * Returns the response to a request from the 'cache'.
     *
     * @param       bsess  The backend session tied to this request.
     * @param       request The request
     * @return      The response to the request
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    @Override
    public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request)
            throws PelteRoException {

        Log log = bsess.getLog();
        BackendToken loginToken = bsess.getBackendToken();

        BackendResponse response = processRequest(log, loginToken, request, bsess);

        return(response);
    }


    /**
     * Simply calls the CodigentToken constructor (a dumb little struct that
     * remembers certain data).
     *
     * @return      A new CodigentToken
     */
    @Override
    public BackendCookie createCookie() {

        CodigentToken token = new CodigentTokenImpl();

        return(token);
    }


    /**
     * Dispatches the request based on the request string TransactionName.  Each
     * of these individual cases knows how to parse the request in the actual
     * payload and go and get the data and return the proper XML based on it.
     *
     * @param       log The Log used for request and response logging
     * @param       request The request to parse
     * @param       bsess The BackendSession tied to this request.
     * @return      The response one would typically get from a real backend
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    private BackendResponse processRequest(Log log, BackendToken loginToken, BackendRequest request, BackendSession bsess)
            throws PelteRoException {

        String resp = null;

        try {

            if (logRequestResponse(log)) {
                saveRequestAndResponse(log, buildRequest(request, log));
            }

            PKTimestamp begin = new PKTimestamp();

            resp = buildResponse("CacheEngineTransport", log, loginToken, request, bsess, true);
            Element element = DOMHelper.createDocumentFromReader(new StringReader(resp));

            long duration = begin.elapsed();

            BackendResponse response = new XmlMessage(request, element);

            if (logRequestResponse(log)) {
                saveRequestAndResponse(log,
                                       buildResponseHead(request, duration) +
                                       PKUtils.replaceSubstring(resp, "\n", ""));
            }

            return(response);

        } catch (IOException e) {

            throw new PelteRoException(e);
        }

    }


    /**
     * Returns the response to a request from the file cache.
     *
     * @param       logPrefix thread prefix for printouts
     * @param       log The log to which the response, if any, will be written
     * @param       loginToken A map of data that this class can store for the
     * duration of the user's session.
     * @param       request The request
     * @param       bsess  The backend session tied to this request.
     * @param       useCookies Not used by this transport.
     * @return      The response to the request
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    public BackendResponse getResponseToRequest(String logPrefix,
            Log log, BackendToken loginToken, BackendRequest request, BackendSession bsess, boolean useCookies)
            throws PelteRoException {

        IOException error = null;

        BackendResponse response = processRequest(log, loginToken, request, bsess);

        return(response);
    }

    private String getTransactionName(String request, StringBuffer patchedRequest) {

        String name = "unknown";

        int s = request.indexOf("<TransactionName>");
        if (s >= 0) {
            int e = request.indexOf("</TransactionName>", s + 17);
            if (e >= 0) {
                name = request.substring(s + 17, e);
                if (name.equals("ReadPatientManagerListHPL") || name.equals("ReadPatientManagerListHUPL")) {
                    patchedRequest.append(request.substring(0, s + 17));
                    patchedRequest.append("ReadPatientManagerList");
                    patchedRequest.append(request.substring(e));
                }
            }
        }

        return(name);
    }

    private String buildResponse(String logPrefix, Log log, BackendToken loginToken, BackendRequest request,
                                 BackendSession bsess, boolean force)
            throws IOException, PelteRoException {

        String requestString = request.getString();

        // The HPL and HUPL requests differ very little, so both are
        // patched to the same TransactionName.
        StringBuffer patchedRequest = new StringBuffer();

        String transactionName = getTransactionName(requestString, patchedRequest);

        if (patchedRequest.length() > 0) {
            requestString = patchedRequest.toString();
        }

        if ("SecurityLogin".equals(transactionName)) {

            return(securityLogin(log, request, loginToken));

        } else if ("ReadPatientManagerPositionList".equals(transactionName) ||
                   "ReadPatientManagerPrsnlList".equals(transactionName)) {

            String xml = getCacheEntry(log, "PRSNL", 0, 0, 0);
            String ret = GOODRESPONSE0 + GOODRESPONSE1 + xml + GOODRESPONSE2;
            return(ret);

        } else if ("ReadPelteRoCodeSetsKey".equals(transactionName)) {

            return(getCodeSets(log));
        } else if ("ReadHUPL".equals(transactionName)) {

            return(readHupl(logPrefix, log, loginToken, request, bsess));

        } else if ("ReadHPL".equals(transactionName)) {

            return(readHpl(logPrefix, log, loginToken, request, bsess));

        } else if ("ReadPelteRoEventSetHierarchy".equals(transactionName)) {

            return(readPelteRoEventSetHierarchy(log, request));
        } else if ("ReadPelteRoClinicalEventInstance".equals(transactionName)) {

            return(clinicalEventInstance(logPrefix, log, loginToken, request));

        } else if ("ReadAllergyRequest".equals(transactionName)) {

            return(readAllergyRequest(logPrefix, log, loginToken, request));

        } else if ("ReadOrdersByPersonIds".equals(transactionName)) {

            return(readOrdersByPersonIds(logPrefix, log, loginToken, request));

        }

        String err = "Unsupported Transaction: " + transactionName + "\n\n" + request.getString();
        System.err.println(err);
        throw new PelteRoCriticalException(err);
    }

    /**
     * Generate the code sets XML.
     *
     * @param       log The Log to use for logging cache hits and misses.
     * @return      The XML
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    private  String getCodeSets(Log log)
            throws PelteRoException {

        String xml = getCacheEntry(log, "CODESETS", 0, 0, 0);
        String ret =
            GOODRESPONSE0 + GOODRESPONSE1 + "<CodeSets>" + xml +
            MAGICCODESET +
            "</CodeSets>" +
            GOODRESPONSE2;
        return(ret);
    }

    /**
     * Parse user preferences from the profile XML.
     *
     * @param       profile The Profile XML
     * @param type The element we are supposed to navigate through.
     * @param singular The element that the user was granted permission to.
     * @param attribute The attribute of the element we want.
     * @return      A map of user preferences.
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    private HashMap parsePermissions(Element profile, String type,
            String singular, String attribute)
            throws PelteRoException {

        HashMap target = new HashMap();
        NodeList nl = profile.getElementsByTagName(type);

        for (int i = 0; i < nl.getLength(); i++) {
            Element permissionType = (Element)nl.item(i);
            NodeList fl = permissionType.getElementsByTagName(singular);

            for (int j = 0; j < fl.getLength(); j++) {
                Element fac = (Element)fl.item(j);
                String f = fac.getAttribute("enabled").toUpperCase();
                String mne = fac.getAttribute(attribute).toUpperCase();
                if ("YES".equalsIgnoreCase(f)) {
                    target.put(mne, mne);
                }
            }
        }

        return(target);
    }

    /**
     * Generate an XML string that contains entries from the cache that match
     * the type specified.
     *
     * @param       log The Log to use for logging cache hits and misses.
     * @param       type The type of the cache entry
     * @param       hupl the hospital and unit patient list
     * @param       startTimestamp The beginning of the time window getting matches
     * @param       endTimestamp  The end of the time window getting matches
     * @param       replaceId The id to replace in XML.
     * @param       remap Whether or not to remap the ids (e.g. for notedata)
     * @return      The XML
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    private String getCacheEntriesByHupl(Log log, String type, PatientList hupl, PKTimestamp startTimestamp, PKTimestamp endTimestamp, String replaceId, boolean remap)

            throws PelteRoException {

        StringBuffer ret = new StringBuffer();
        ret.append(GOODRESPONSE0).append(GOODRESPONSE1).append("<ClinicalEvents>");

        ret.append(generateBodyFromRdbms(log, type, hupl, startTimestamp, endTimestamp, replaceId, remap));

        ret.append("</ClinicalEvents>").append(GOODRESPONSE2);

        return(ret.toString());
    }

    /**
     * Generate an XML string that contains multiple cache entries.
     *
     * @param       log The Log to use for logging cache hits and misses.
     * @param types The types of the cache entries
     * @param       hupl the hospital and unit patient list
     * @param       startTimestamp The beginning of the time window getting matches
     * @param       endTimestamp  The end of the time window getting matches
     * @param       replaceId The id to replace in XML.
     * @param       remap Whether or not to remap the ids (e.g. for notedata)
     * @return      The XML
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    private String getMultipleTypeCacheEntriesByHupl(Log log, String[] types, PatientList hupl, PKTimestamp startTimestamp, PKTimestamp endTimestamp, String replaceId, boolean remap)

            throws PelteRoException {

        StringBuffer ret = new StringBuffer();
        ret.append(GOODRESPONSE0).append(GOODRESPONSE1).append("<ClinicalEvents>");

        for (int i = 0; i < types.length; i++) {
            ret.append(generateBodyFromRdbms(log, types[i], hupl, startTimestamp, endTimestamp, replaceId, remap));
        }

        ret.append("</ClinicalEvents>").append(GOODRESPONSE2);

        return(ret.toString());
    }


    private String generateBodyFromRdbms(Log log, String type, PatientList hupl, PKTimestamp startTimestamp, PKTimestamp endTimestamp, String replaceId, boolean remap)

            throws PelteRoException {

        Transaction trans = null;
        StringBuffer ret = new StringBuffer();
        PCacheEngineEntry fields = new PCacheEngineEntry();
        PCacheEngineEntry where = null;
        PCacheEngineEntry entry = null;
        String raw = null;
        long id;

        StringBuffer sb = new StringBuffer();
        fields.setValue("FILENAME", "foo");

        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            Iterator it = hupl.iterator();

            while (it.hasNext()) {
                Patient p = (Patient)it.next();
                where = new PCacheEngineEntry();
                long pId = p.getId();
                where.setValue("PATIENTID", pId);
                where.setValue("TYPE", type);

                // Construct a where clause that gets a number of entries.
                Vector whereArray = new Vector();
                whereArray.add(where);

                if (null != startTimestamp && null != endTimestamp) {
                    // Event time at or after the start...
                    where = new PCacheEngineEntry();
                    where.setValue("EVENTTIME", startTimestamp);
                    where.setMatchType("EVENTTIME", Const.GREATER_THAN_OR_EQUAL);
                    whereArray.add(where);

                    // ...and at or before the end.
                    where = new PCacheEngineEntry();
                    where.setValue("EVENTTIME", endTimestamp);
                    where.setMatchType("EVENTTIME", Const.LESS_THAN_OR_EQUAL);
                    whereArray.add(where);
                }

                long before = System.currentTimeMillis();
                Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, whereArray, fields);
                String key;

                String out = type + " (" + pId + "): " + v.size();

                // The matching entries carry no XML yet.  Entries whose XML is
                // already in the cache are taken from there; only the rest are
                // read from the database.
                Vector hits = new Vector();
                Iterator missIt = v.iterator();
                while (missIt.hasNext()) {
                    PCacheEngineEntry pcce = (PCacheEngineEntry)missIt.next();
                    key = pcce.constructKey();
                    byte[] xml = (byte[])dbCache.retrieve(key);
                    if (xml != null) {
                        pcce.setXmlData(xml);
                        hits.add(pcce);
                        missIt.remove();
                    }
                }

                out += " hits " + hits.size();
                out += " retrieve " + v.size();

                if (v.size() > 10) {
                }

                if (v.size() > 0) {
                    v = PKPersistentObjectBase.getPersistentObjects(trans, v);
                }

                // Spin through all the entries retrieved from the database
                // and store them in the cache.
                Iterator cacheIt = v.iterator();
                while (cacheIt.hasNext()) {
                    PCacheEngineEntry pcce = (PCacheEngineEntry)cacheIt.next();
                    key = pcce.constructKey();
                    byte[] xml = pcce.getXmlData();
                    dbCache.insert(key, xml);
                }

                // Now, let's add all the guys previously retrieved from cache.
                Iterator hitIt = hits.iterator();
                while (hitIt.hasNext()) {
                    PCacheEngineEntry pcce = (PCacheEngineEntry)hitIt.next();
                    v.add(pcce);
                }

                out += " total " + v.size();

                for (int idx = 0; idx < v.size(); idx++) {
                    entry = (PCacheEngineEntry)v.get(idx);

                    // The XML is appended as stored, without parsing it into
                    // an Element and serializing it back.
                    byte[] xml = entry.getXmlData();
                    if (xml != null) {
                        raw = new String(xml);
                        if (remap) {
                            id = UniqueIdGenerator.getGlobalInstance().getUniqueId(log, entry.getFilename());
                            ret.append(PKUtils.replaceInXml(raw, replaceId, Long.toString(id)));
                        } else {
                            ret.append(raw);
                        }
                    }
                }
            }

            trans.end();
            trans = null;

        } catch (PKRepositoryException repoEx) {
            throw new PelteRoCriticalException(
                "Trouble with retrieving where: " + where, repoEx);
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }


        return(ret.toString());
    }

    /**
     * Get an entry from the file cache.
     *
     * @param       log The log to which entries are to be written
     * @param       type The type of cache entry
     * @param       patientId The id of a patient
     * @param       encounterId The encounter id
     * @param       id The id (sync_id) to match
     * @return      the XML
     * @exception   PelteRoException Thrown if anything unusual goes wrong
     */
    private String getCacheEntry(Log log, String type, long patientId, long encounterId, long id)
            throws PelteRoException {

        PCacheEngineEntry entry = new PCacheEngineEntry();
        byte[] xml;

        Transaction trans = null;

        try {

            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            entry.setValue("TYPE", type);
            if (patientId > 0) {
                entry.setValue("PATIENTID", patientId);
            }
            if (encounterId > 0) {
                entry.setValue("ENCOUNTERID", encounterId);
            }
            if (id > 0) {
                entry.setSyncId(id);
            }

            Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, entry, null);

            if (v.size() <= 0) {
                throw new PelteRoCriticalException("Couldn't find entry: " + entry);
            } else if (v.size() > 1) {
                // This probably means we messed up corpus generate and have two entries
                // with the same type and id..
                throw new PelteRoCriticalException("Should NOT be able to find more than one match for " + entry);
            } else {
                entry = (PCacheEngineEntry)v.get(0);

                // Without a sync id, a unique id is generated from the file name.
                if (0 == id) {
                    id = UniqueIdGenerator.getGlobalInstance().getUniqueId(log, entry.getFilename());
                }

                xml = entry.getXmlData();
                trans.end();
                trans = null;
                String s = new String(xml);
                return(s);
            }

        } catch (PKRepositoryException repoEx) {
            throw new PelteRoCriticalException(
                "Trouble with retrieving " + entry, repoEx);
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    private String securityLogin(Log log, BackendRequest request, BackendToken loginToken) throws PelteRoException {
        try {
            Element e = request.getElement();
            String username = DOMHelper.getElementValue(e, "Payload/Username");
            String password = DOMHelper.getElementValue(e, "Payload/Password");

            if (username == null || username.length() == 0) {
                throw new PelteRoException("No username found.");
            }
            if (password == null || password.length() == 0) {
                throw new PelteRoException("No password found.");
            }
            if (!validatePassword(username, password)) {
                throw new PelteRoException("Invalid username or password.");
            }

            // look up user in prsnl xml
            String xml = getCacheEntry(log, "PRSNL", 0, 0, 0);
            Element root = DOMHelper.parseString(GOODRESPONSE0 + GOODRESPONSE1 + xml + GOODRESPONSE2);
            NodeList nl = root.getElementsByTagName("Prsnl");

            String userXml = null;
            boolean done = false;
            String profileXml = getCacheEntry(log, username.toUpperCase(), 0, 0, 0);
            Element profile = DOMHelper.parseString(profileXml);
            String docMnemonic = DOMHelper.getElementValue(profile, "userid/physid");

            if (docMnemonic != null) {
                CodigentToken ct = (CodigentToken)loginToken;
                ct.getDocs().put(docMnemonic, docMnemonic);
            }

            for (int i = 0; i < nl.getLength() && !done; i++) {
                Element child = (Element)nl.item(i);
                NodeList cl = child.getElementsByTagName("Username");

                for (int j = 0; j < cl.getLength() && !done; j++) {
                    Element name = (Element)cl.item(j);
                    if (username.equals(DOMHelper.getElementValue(name))) {
                        userXml = DOMHelper.element2String(child);

                        ((CodigentToken)loginToken).setFacilities(parsePermissions(profile, "facilities", "facility", "mnemonic"));
                        ((CodigentToken)loginToken).setGroups(parsePermissions(profile, "doctorgroups", "doctorgroup", "mnemonic"));
                        ((CodigentToken)loginToken).setLocations(parsePermissions(profile, "locations", "location", "mnemonic"));

                        HashMap ass = parsePermissions(profile, "doctor.associations", "association", "desc");
                        ass.put("Authorized User".toUpperCase(), "Authorized User".toUpperCase());
                        ((CodigentToken)loginToken).setAssociations(ass);

                        // search body for mnemonic
                        Element us = DOMHelper.getElement(profile, "userid");
                        if (us == null) {
                            throw new PelteRoException("Could not find userid tag in profile XML: " + profileXml);
                        }
                        String mnemonic = us.getAttribute("mnemonic");

                        if (mnemonic != null) {
                            CodigentToken ct = (CodigentToken)loginToken;
                            ct.getDocs().put(mnemonic, mnemonic);
                        }
                        done = true;
                    }
                }
            }


            if (userXml != null && userXml.length() > 0) {
                int indexOf = userXml.indexOf('<', 2);
                String stripped = userXml.substring(indexOf, userXml.length());
                String ret = GOODRESPONSE0 + GOODRESPONSE1 + stripped + GOODRESPONSE2;
                return(ret);
            } else if (userXml == null) {
                return(BADRESPONSE1 + "<Error><![CDATA[\n\nCould not find " + username +
                       " in PRSNL.XML file.\n\n]]></Error>" +
                       BADRESPONSE2);

            } else {
                throw new PelteRoException("UserXML: " + userXml);
            }

        } catch (Throwable e) {
            return(BADRESPONSE1 + "<Error><![CDATA[\n\n" + e.getMessage() + "\n\n]]></Error>" +
                   BADRESPONSE2);
        }

    }

    private boolean validatePassword(String username, String password) throws PelteRoException {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        try {
            URL url = new URL(PKUtils.makeUrl(securityUrl, securityServlet));
            String userPassword = username + ":" + password;
            String encoding = Base64.encode(userPassword);
            URLConnection uc = url.openConnection();
            uc.setRequestProperty("Authorization", "Basic " + encoding);
            uc.setRequestProperty("Cookie", "SESSIONID=999999999");
            InputStream content = uc.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(content));
            try {
                String s;
                while ((s = in.readLine()) != null) {
                    pw.println(s);
                }
            } finally {
                in.close();
            }

            return(true);

        } catch (MalformedURLException e) {
            throw new PelteRoException("Invalid URL", e);
        } catch (IOException e) {
            return(false);
        }
    }


    private String readPelteRoEventSetHierarchy(Log log, BackendRequest request) throws PelteRoException {

        Element e = request.getElement();
        String type = null;

        NodeList evs = e.getElementsByTagName("EventSets");

        for (int i = 0; i < evs.getLength(); i++) {
            Element ev = (Element)evs.item(i);
            NodeList ev2 = ev.getElementsByTagName("EventSet");

            for (int j = 0; j < ev2.getLength(); j++) {
                Element ev3 = (Element)ev2.item(j);
                String name = DOMHelper.getElementValue(ev3, "Name");

                if ("PKLAB".equals(name)) {
                    type = "LABDICT";
                } else if ("microbiology".equals(name)) {
                    type = "MICDICT";

                } else if ("Clinical Documents".equals(name)) {
                    type = "NOTESDICT";
                } else if ("Imaging".equals(name)) {
                    type = "RADDICT";

                } else if ("Path".equals(name)) {
                    type = "PADICT";

                } else if ("BBK".equals(name)) {
                    type = "BBKDICT";

                } else if ("Intake-Output".equals(name)) {
                    type = "QUERYDICT";

                } else if ("Vital Signs".equals(name)) {
                    type = "QUERYDICT";

                } else {
                    throw new PelteRoException("Did not find request for EventSet: " + name);
                }
            }
        }
        String xml = getCacheEntry(log, type, 0, 0, 0);
        String ret = GOODRESPONSE0 + GOODRESPONSE1 + xml + GOODRESPONSE2;
        return(ret);
    }

    private String readHupl(String logPrefix, Log log, BackendToken loginToken, BackendRequest request, BackendSession bsess)
            throws PelteRoException {

        // 1: Parse the UCRPTS.xml file, stuff all facilities/patients into
        //    appropriate data structures.
        // 2: Remove patients that aren't associated with the current user.

        // Parse the UCRPTS file and pick off the facilities.
        CodigentToken codigentToken = (CodigentToken)loginToken;
        HashMap facilities = codigentToken.getFacilities();

        // Actually generate the auths and patients
        readPatients(log, facilities, loginToken, bsess, false);

        // Get the patients and accounts back.  Clone is called so that
        // we can filter the lists afterwards without modifying the values
        // retained in the token.
        ArrayList pats = (ArrayList)((CodigentToken)loginToken).getPatients().clone();
        ArrayList accts = (ArrayList)((CodigentToken)loginToken).getAccounts().clone();
        Element e;

        HashMap huplIds = new HashMap();

        StringBuffer ret = new StringBuffer();
        ret.append(GOODRESPONSE0).append(GOODRESPONSE1);
        ret.append("<PatientManagerList>");
        ret.append("<HEL>");

        for (Iterator acctIt = accts.iterator(); acctIt.hasNext(); ) {
            e = (Element)acctIt.next();
            // Add all the PatientManagerRelationship data to this guy.
            Element elem = DOMHelper.createElement(e, "AccountPrsnlReltns/AccountPrsnlReltn", true);
            DOMHelper.setElementValue(elem, "ExpiredIndicator", "False");
            Element prnsl = DOMHelper.createElement(elem, "Prsnl", false);
            DOMHelper.setElementValue(prnsl, "FullName", codigentToken.getUser().getFullName());
            DOMHelper.setElementValue(prnsl, "PrsnlId", codigentToken.getUser().getId());

            Element prsnlReltnType = DOMHelper.createElement(elem, "PrsnlReltnType", false);
            DOMHelper.setElementValue(prsnlReltnType, "Display", AUTH_RELATIONSHIP_NAME);
            DOMHelper.setElementValue(prsnlReltnType, "Meaning", AUTH_RELATIONSHIP_NAME);
            DOMHelper.setElementValue(prsnlReltnType, "Value", AUTH_RELATIONSHIP_ID);

            String raw = DOMHelper.element2String(e);
            int indexOf = raw.indexOf('<', 2);
            String stripped = raw.substring(indexOf, raw.length());
            ret.append(stripped);

            // Every hel will have a corresponding an associated patient.
            // remember the association so that when we iterate through
            // the HPL, we can make sure we get just the right ones.
            String patId = DOMHelper.getElementValue(e, "PersonId");
            huplIds.put(patId, patId);
        }

        ret.append("</HEL>");
        ret.append("<HUPL>");

        for (Iterator patIt = pats.iterator(); patIt.hasNext(); ) {
            e = (Element)patIt.next();
            if (huplIds.get(DOMHelper.getElementValue(e, "PersonId")) != null) {
                String raw = DOMHelper.element2String(e);
                int indexOf = raw.indexOf('<', 2);
                String stripped = raw.substring(indexOf, raw.length());
                ret.append(stripped);
            }
        }

        ret.append("</HUPL>");
        ret.append("</PatientManagerList>");
        ret.append(GOODRESPONSE2);

        return(ret.toString());

    }


    private String readHpl(String logPrefix, Log log, BackendToken loginToken, BackendRequest request, BackendSession bsess) throws PelteRoException {

        // Parse the UCRPTS.xml file, stuff all facilities/patients into
        // appropriate data structures.

        // Parse the UCRPTS file and pick off the facilities.
        HashMap facilities = ((CodigentToken)loginToken).getFacilities();

        // Actually generate the auths and patients
        readPatients(log, facilities, loginToken, bsess, true);

        ArrayList pats = ((CodigentToken)loginToken).getPatients();
        ArrayList accts = ((CodigentToken)loginToken).getAccounts();
        Element e;
        String raw, stripped;

        StringBuffer ret = new StringBuffer();
        ret.append(GOODRESPONSE0).append(GOODRESPONSE1);
        ret.append("<PatientManagerList>");
        ret.append("<HPL>");

        for (Iterator patIt = pats.iterator(); patIt.hasNext(); ) {
            e = (Element)patIt.next();
            raw = DOMHelper.element2String(e);
            int indexOf = raw.indexOf('<', 2);
            stripped = raw.substring(indexOf, raw.length());
            ret.append(stripped);
        }

        ret.append("</HPL>");
        ret.append("<HEL>");

        for (Iterator acctIt = accts.iterator(); acctIt.hasNext(); ) {
            e = (Element)acctIt.next();
            raw = DOMHelper.element2String(e);
            int indexOf = raw.indexOf('<', 2);
            stripped = raw.substring(indexOf, raw.length());
            ret.append(stripped);
        }

        ret.append("</HEL>");
        ret.append("</PatientManagerList>");
        ret.append(GOODRESPONSE2);

        return(ret.toString());
    }

    private void readPatients(Log log, HashMap facilities, BackendToken loginToken, BackendSession bsess, boolean hpl) throws PelteRoException {

        // Create data structures to conveniently hold what we pull from
        // UCRPTS.xml
        ArrayList patients = new ArrayList();
        ArrayList accounts = new ArrayList();

        // Get the UCRPTS entry
        String fromDb = getCacheEntry(log, "UCRPTS", 0, 0, 0);

        // Prepend the top part of the XML header.
        int indexOf = fromDb.indexOf('<', 2);
        String xml = GOODRESPONSE1 + fromDb.substring(indexOf, fromDb.length()) + GOODRESPONSE2;

        // Parse the XML
        Element root = DOMHelper.parseString(xml);

        NodeList nl = root.getElementsByTagName("facility");

        Element facility;

        String userXml = null;
        boolean done = false;

        // Traverse the facilities.  Almost simultaneously, populate any data structures in the
        // loginToken
        for (int i = 0; i < nl.getLength(); i++) {
            facility = (Element)nl.item(i);
            // Only facilities the user has permission for.
            if (facilities.get(facility.getAttribute("mnemonic")) != null) {
                NodeList pkl = facility.getElementsByTagName("patient");
                for (int j = 0; j < pkl.getLength(); j++) {
                    Element pk = (Element)pkl.item(j);
                    HashMap backendListType = null;
                    if (hpl || null != (backendListType = associatedPatient(pk, loginToken, bsess))) {
                        NodeList pats = pk.getElementsByTagName("Person");
                        for (int k = 0; k < pats.getLength(); k++) {
                            Element p = (Element)pats.item(k);
                            patients.add(p);
                        }
                        NodeList accts = pk.getElementsByTagName("Account");
                        for (int k = 0; k < accts.getLength(); k++) {
                            Element a = (Element)accts.item(k);
                            if (backendListType != null) {
                                Iterator blts = backendListType.values().iterator();
                                while (blts.hasNext()) {
                                    Element blt = DOMHelper.createElement(a, "BackendListType", false);
                                    DOMHelper.setElementValue(blt, "Value", (String)blts.next());
                                }
                            }
                            accounts.add(a);
                        }
                    }
                }
            }
        }

        // Both lists are kept on the token, where readHupl and readHpl read them back.
        ((CodigentToken)loginToken).setPatients(patients);
        ((CodigentToken)loginToken).setAccounts(accounts);

    }

    /**
     * For a given patient, returns whether or not this user is associated
     * with that patient.
     *
     * @param  pat The Patient to check
     * @param loginToken THe Token
     * @param bsess The BackendSession
     * @return  List of relationships between the patient and the logged in
     * user.  The map will be keyed by relationship name and the value will
     * be the id of the patient manager relationship.  If this patient isn't
     * associated with the user, then this will by null.
     */
    private HashMap associatedPatient(Element pat, BackendToken loginToken, BackendSession bsess) throws PelteRoException {

        HashMap associationType = new HashMap();

        HashMap docs = ((CodigentToken)loginToken).getDocs();
        HashMap groups = ((CodigentToken)loginToken).getGroups();
        HashMap associations = ((CodigentToken)loginToken).getAssociations();

        // Any or all of these will be null
        String group, doc, type, backendListType = null;

        // If there's no BEListType in the profile, just use HOSPITALIST.
        if (bsess.getSession().getUser().getPlProfile() == null ||
                (backendListType = bsess.getSession().getUser().getPlProfile().getBackendListType()) == null) {
            backendListType = "HOSPITALIST";
        }

        boolean manualDelete = false;

        String patName = DOMHelper.getElementValue(pat, "pkeeper/Persons/Person/FullName");

        // For each doctor specified...
        NodeList nl = pat.getElementsByTagName("doctor");
        for (int i = 0; i < nl.getLength(); i++) {
            Element doctor = (Element)nl.item(i);

            // First we'll check to see whether or not
            // this doctor is associated with a particular group for
            // which the logged in user has permission.
            group = doctor.getAttribute("group").toUpperCase();

            // Check against the logged in user.
            doc = doctor.getAttribute("mnemonic").toUpperCase();

            // Check special case attribute description of AUTH
            type = doctor.getAttribute("type").toUpperCase();

            if ("DELETED".equalsIgnoreCase(type)) {
                manualDelete = true;
            }
            // The doctor is the logged in user.
            if (("HOSPITALIST".equalsIgnoreCase(backendListType) || "GROUP".equalsIgnoreCase(backendListType) ||
                    "OWN".equalsIgnoreCase(backendListType)) && doc != null && docs.get(doc) != null && type !=
                    null && associations.get(type) != null) {

                associationType.put("OWN", Long.toString(999999902L));
            }

            if (("HOSPITALIST".equalsIgnoreCase(backendListType) || "GROUP".equalsIgnoreCase(backendListType)) && group != null &&
                    groups.get(group) != null && type != null &&
                    associations.get(type) != null) {

                associationType.put("GROUP", Long.toString(999999901L));
            }

        }

        // If the patient's nurse unit matches one of the user's permitted
        // locations, the patient shows on the HUPL.
        HashMap locs = ((CodigentToken)loginToken).getLocations();
        String location = DOMHelper.getElementValue(pat, "pkeeper/Accounts/Account/NurseUnit/Meaning");

        if ("LOCATION".equalsIgnoreCase(backendListType) && location != null && locs.get(location) != null) {
            associationType.put("LOCATION", Long.toString(999999903L));
        }

        // A "deleted" doctor entry removes the own association for
        // HOSPITALIST lists and all associations otherwise.
        if (manualDelete) {
            if ("HOSPITALIST".equalsIgnoreCase(backendListType)) {
                associationType.remove("OWN");
            } else {
                associationType = new HashMap();
            }
        }

        if (0 == associationType.size()) {
            return(null);
        } else {
            return(associationType);
        }
    }

    private String clinicalEventInstance(String logPrefix, Log log, BackendToken loginToken, BackendRequest request) throws PelteRoException {


        PatientList hupl = null;

        synchronized (((CodigentToken)loginToken).getAccountPatientSyncer()) {

            hupl = ((CodigentToken)loginToken).getHupl();
        }
        Element e = request.getElement();

        String type = null;

        NodeList evs = e.getElementsByTagName("EventSets");
        boolean remap = false;

        for (int i = 0; i < evs.getLength(); i++) {
            Element ev = (Element)evs.item(i);
            String name = DOMHelper.getElementValue(ev, "EventSet");
            if ("PKLAB".equals(name)) {
                type = "LABDATA";
            } else if ("microbiology".equals(name)) {
                type = "MICDATA";
                remap = true;
            } else if ("Path".equals(name)) {
                type = "PATHDATA";
                remap = true;

            } else if ("BBK".equals(name)) {
                type = "BBKDATA";
                remap = true;

            } else if ("Imaging".equals(name)) {
                type = "RADDATA";
                remap = true;

            } else if ("Clinical Documents".equals(name)) {
                type = "NOTEDATA";
                remap = true;

            } else if ("Intake-Output".equals(name)) {
                type = "IODATA";
                remap = true;

            } else if ("Vital Signs".equals(name)) {
                type = "VSDATA";
                remap = true;

            } else {

                throw new PelteRoException("Did not find request for EventSet: " + name);

            }
        }

        return(getCacheEntriesByHupl(log, type, hupl, getStartTime(request), getEndTime(request), "EventId", remap));
    }

    private String readAllergyRequest(String logPrefix, Log log, BackendToken loginToken, BackendRequest request) throws PelteRoException {

        PatientList hupl = null;

        synchronized (((CodigentToken)loginToken).getAccountPatientSyncer()) {
            hupl = ((CodigentToken)loginToken).getHupl();
        }


        return(getCacheEntriesByHupl(log, "ALLERGYDATA", hupl, getStartTime(request), getEndTime(request), "AllergyId", true));
    }

    private String readOrdersByPersonIds(String logPrefix, Log log, BackendToken loginToken, BackendRequest request) throws PelteRoException {

        PatientList hupl = null;

        synchronized (((CodigentToken)loginToken).getAccountPatientSyncer()) {
            hupl = ((CodigentToken)loginToken).getHupl();
        }

        boolean pharm = false;
        Element e = request.getElement();

        NodeList evs = e.getElementsByTagName("CatalogTypes");

        for (int i = 0; i < evs.getLength(); i++) {
            Element ev = (Element)evs.item(i);
            NodeList ev2 = ev.getElementsByTagName("CatalogType");

            for (int j = 0; j < ev2.getLength(); j++) {
                Element ev3 = (Element)ev2.item(j);
                String meaning = DOMHelper.getElementValue(ev3, "Meaning");

                if ("PHARMACY".equals(meaning)) {
                    pharm = true;
                }
            }
        }

        String ret = null;

        if (pharm) {
            ret = getCacheEntriesByHupl(log, "PHADATA", hupl, getStartTime(request), getEndTime(request), null, false);
        } else {
            ret = getCacheEntriesByHupl(log, "ORDERDATA", hupl, getStartTime(request), getEndTime(request), null, false);
        }

        return(ret);
    }

    // hideous convenience functions.
    private boolean logRequestResponse(Log log) throws PelteRoException {
        return(saveResponses || log.logRequestResponse());
    }

    private String buildRequest(BackendRequest request, Log log) throws PelteRoException {
        return(buildRequestHead(request) + " Request: \t" + request.getCleanedString(log.getUser().getPassword()));
    }

    private String buildRequest(BackendRequest request, Log log, int length) throws PelteRoException {
        return(buildRequestHead(request) + " Request: \t" + request.getCleanedString(log.getUser().getPassword(), length));
    }

    private String buildRequestHead(BackendRequest request) {
        return(request.toShortString());
    }

    private String buildResponseHead(BackendRequest request, long duration) {
        return(buildRequestHead(request) + " Response (" + duration + " ms): \t");
    }

    /*
     * Reads the first available chunk, or everything when all is set.
     */
    private String grabResponse(Reader reader, boolean all) throws PelteRoException {
        int numChars = 0;
        int bufSize = XML_CLIPPED_SIZE;
        StringBuffer response = new StringBuffer();
        char[] charsRead = new char[bufSize];

        try {
            numChars = reader.read(charsRead, 0, bufSize);

            if (numChars == -1) {
                throw new PelteRoException("Trouble reading input off socket. ");
            } else {
                response.append(charsRead, 0, numChars);
            }

            if (all) {
                while (numChars != -1) {
                    charsRead = new char[bufSize];
                    numChars = reader.read(charsRead, 0, bufSize);

                    if (numChars > 0) {
                        response.append(charsRead, 0, numChars);
                    }
                }
            }
        } catch (IOException e) {
            throw new PelteRoException("Trouble reading input off socket.", e);
        }


        return(response.toString());
    }

    /**
     * Append the request or response XML to a text file next to the log file.
     * @param log       The Log, as passed in to getResponseToRequest
     * @param xml       The request or response text to save
     */
    private void saveRequestAndResponse(Log log, String xml) {
        try {
            File fileObj = makeFile(log);
            if (!fileObj.exists()) {
                if (!fileObj.createNewFile()) {
                    log.error(null, "CodigentTransport.saveRequestAndResponse", "Unable to create file for saving the xml requests and responses.");
                    return;
                }
            }

            FileOutputStream fout = new FileOutputStream(fileObj.getPath(), true);
            try {
                StringBuffer tempBuffer = new StringBuffer();

                tempBuffer.append("[" + PKTimestamp.newInstance().toTimeString() + "] ");
                tempBuffer.append(xml);
                tempBuffer.append("\n");
                fout.write(tempBuffer.toString().getBytes());
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    File makeFile(Log log) throws IOException {

        File logFile = new File(log.getFilename());
        String name = logFile.getName();

        int i = name.indexOf(".log");

        if (i > 0) {
            name = name.substring(0, i) + ".txt";

        }

        return(new File(logFile.getParentFile(), name));
    }

    private PKTimestamp getStartTime(BackendRequest request) throws PelteRoException {

        Element e = request.getElement();
        String startTime = DOMHelper.getElementValue(e, "Payload/FromDateTime");
        PKTimestamp startTimestamp = null;

        if (startTime != null) {
            startTimestamp = new PKTimestamp();

            if (!startTimestamp.parseISO8601String(startTime)) {
                startTimestamp = null;
            }
        }

        return(startTimestamp);
    }

    private PKTimestamp getEndTime(BackendRequest request) throws PelteRoException {

        Element e = request.getElement();
        String endTime = DOMHelper.getElementValue(e, "Payload/ToDateTime");
        PKTimestamp endTimestamp = null;

        if (endTime != null) {
            endTimestamp = new PKTimestamp();

            if (!endTimestamp.parseISO8601String(endTime)) {
                endTimestamp = null;
            }
        }

        return(endTimestamp);
    }

    public static String GOODRESPONSE0 = "<?xml version=\"1.0\"?>";

    public static String GOODRESPONSE1 =
        "<ReplyMessage>\n" + "<TransactionId>0</TransactionId>\n" + "<Status>Success</Status>\n" + "<Payload>\n";


    public static String GOODRESPONSE2 =
        "</Payload>\n" + "</ReplyMessage>\n";

    private static String BADRESPONSE1 =
        "<?xml version=\"1.0\"?>\n" + "<ReplyMessage>\n" + "<TransactionId>0</TransactionId>\n" + "<Status>ERROR</Status>\n";

    private static String BADRESPONSE2 =
        "</ReplyMessage>\n";


    private static String BADRESPONSE = BADRESPONSE1 + BADRESPONSE2;

    // A fake code set with the Group, Own and Location relationship codes
    // used by the backend list types.
    private static String MAGICCODESET =
        "<CodeSet>" +
        "<CodeSetNumber>999999900</CodeSetNumber>" +
        "<Codes>" +
        "<Code><Display>Group</Display><Meaning>Group</Meaning><Value>999999901</Value></Code>" +
        "<Code><Display>Own</Display><Meaning>Own</Meaning><Value>999999902</Value></Code>" +
        "<Code><Display>Location</Display><Meaning>Location</Meaning><Value>999999903</Value></Code>" +
        "</Codes>" +
        "<Key/>" +
        "</CodeSet>";

}
