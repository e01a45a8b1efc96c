/*
 * Gives every concrete backend a shared way to fetch id lists and detail lists through handler
 * objects, while leaving the backend-specific queries and updates abstract. getIdsUsingHandler and
 * getDetailsUsingHandler choose flags and an optional iterator and pass them to getList. getList
 * either runs one request or submits one task per iterator element to a thread pool, merging each
 * partial list into a shared result. getListCommon builds a request through the handler, sends it,
 * optionally applies an XSLT and dumps the exchange, then lets the handler translate the response
 * into the result list. initialize must run before any fetch, because it sets the session, log and
 * thread pool that the other methods rely on.
 */
package com.peltero.backenddatahandler;

import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Chain;
import com.peltero.blackboard.Link;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.central.ThreadPool;
import com.peltero.central.ThreadWaiter;
import com.peltero.central.Threadable;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedOrderStatusList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKHashMapList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.StopWatch;
import com.peltero.xmltranslator.XmlToXmlConvertor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Default implementation of Backend. This class implements the query by detail
 * logic that is common to all backends.
 */
public abstract class AbstractBackend implements Backend, BackendArgsDef, BackendSession,
        BackendConst {

    /**
     * Log taken from the session passed into the initialize() call.
     */
    protected Log log;
    /**
     * Set by initialize(); the log, the thread pool calls in getList and the Backend result of
     * getSession all come from it.
     */
    protected Session session;

    /**
     * Whether to save requests/responses to the xml dump directory.
     */
    private static boolean saveResponse = false;

    /** Whether to generally use multithreading or not. */
    private static boolean multiThread = true;

    /** Remember if the static configuration params have been initialized */
    private static boolean oneTimeInitialized = false;

    /**
     * Low-priority pool taken from the Mobilizer in initialize(); each per-iterator-element task
     * in getList is submitted to it.
     */
    private ThreadPool threadPool;

    // flags for getList()
    private static final int FLAG_GET_IDS = 0x100;

    /**
     * Selects the detail branch of getListCommon; exactly one of FLAG_GET_IDS and FLAG_GET_DETAILS
     * is set by the public entry points.
     */
    private static final int FLAG_GET_DETAILS = 0x200;

    /**
     * When set, each element yielded by the iterator is a PKList that replaces idlist for that
     * task; without it the element is only passed through as iterobj.
     */
    private static final int FLAG_ITER_IDS = 0x400;

    /**
     * Used to build the dump path in saveFile.
     */
    private static final String FILESEP = System.getProperty("file.separator");

    /**
     * Grab initialization params from configuration
     */
    private static synchronized void oneTimeInitialize() throws PelteRoException {
        // The static flags are read from Configuration once per JVM; the method is synchronized so
        // concurrent initialize() calls cannot both read or half-set them.
        if (!oneTimeInitialized) {
            multiThread = Configuration.BackendThreadRequests.getValue();
            saveResponse = Configuration.BackendSaveResponse.getValue();
            oneTimeInitialized = true;
        }
    }

    /**
     * Order matters: the static flags are read first, and session must be set before log is taken
     * from it. Returns the subclass's handler names for the caller to register.
     */
    public String initialize(Session s) throws PelteRoException {
        oneTimeInitialize();
        session = s;
        log = session.getLog();
        threadPool = Mobilizer.getInstance().getLowThreadPool();
        return getHandlerNames();
    }

    /**
     * Return the string to be added to the list of backend modules that should
     * be initialized for this client
     */
    public abstract String getHandlerNames();

    /**
     * Ids are fetched with no input id list, so getListCommon names the step "get...IdList", and
     * the handler's id iterator, if any, drives the request split.
     */
    public PKList getIdsUsingHandler(User user, BackendArgs args, BackendIdHandler handler,
            SemanticStack ss) throws PelteRoException {
        return getList(user, args, null, handler, FLAG_GET_IDS, handler.getIdIterator(args), ss);
    }

    /**
     * Fetches details for the given ids; a handler iterator wins, otherwise a large id list is
     * split into chunks. Example: chunk size 100 and 250 ids give an IdListChunkIterator and
     * FLAG_ITER_IDS, so three requests are made and merged.
     */
    public PKList getDetailsUsingHandler(User user, BackendArgs args, PKList idlist,
            BackendDetailHandler handler, SemanticStack ss) throws PelteRoException {
        // Only handlers that opt in get an empty list without a backend round trip when there are
        // no ids; other handlers still send a request for a null or empty list.
        if (handler.getReturnEmptyDetailsForMissingIds()) {
            if (idlist == null || idlist.size() == 0) {
                return handler.createPKList();
            }
        }
        /* Notify the args that detail only is being requested. */
        args.setDetailRequest(true);
        // Detail requests never use the duplicate comparator; only id fetches in getList do.
        int flags = FLAG_GET_DETAILS;
        Iterator iter = handler.getDetailIterator(this, args, idlist);
        // Chunking is only applied when the handler gives no iterator of its own and there is an
        // id list to split; a chunk size of zero or less disables it.
        if (iter == null && idlist != null) {
            int chunkSize = handler.getChunkingSize();
            if (chunkSize > 0 && idlist.size() > chunkSize) {
                iter = new IdListChunkIterator(idlist, chunkSize, handler);
                flags |= FLAG_ITER_IDS;
            }
        }
        // Chunked args force list mode, so the iterator in use must then yield PKList elements or
        // the cast in getList fails.
        if (args.isChunked()) {
            flags |= FLAG_ITER_IDS;
        }
        return getList(user, args, idlist, handler, flags, iter, ss);
    }

    /**
     * Runs a one-shot action: a null request from the handler means there is nothing to send and
     * the method returns silently. Otherwise the response is dumped when enabled and then checked
     * by the handler, which is where failures surface.
     */
    public void performActionUsingHandler(User user, BackendArgs args, PKList datalist,
            BackendActionHandler handler, SemanticStack ss) throws PelteRoException {
        BackendRequest request = handler.createActionRequest(this, args, datalist, ss);
        if (request == null) {
            return;
        }
        BackendResponse response = handler.getResponseToRequest(this, request, null, ss);
        if (saveResponse) {
            saveFile(
                    "Perform" + handler.getClass().getName() + "-" + System.currentTimeMillis(),
                    request, response, null);
        }
        handler.validateResponse(this, request, response, args);
    }

    /**
     * Returns a fresh list created by the handler, filled either by one direct getListCommon call
     * (no iterator) or by one task per iterator element whose partial results are merged in.
     */
    private PKList getList(User user, BackendArgs args, PKList idlist, BackendHandler handler,
            int flags, Iterator iter, SemanticStack ss) throws PelteRoException {

        PKList results = handler.createPKList();

        if (iter != null) {
            // request is broken up into pieces, and/or lists are translated not
            // at the end but individually, so we possibly have to filter out
            // duplicates.
            Comparator nodupCompare = null;
            ThreadWaiter waiter = null;
            // Duplicate filtering is only set up for id fetches, because separate id requests can
            // return the same id.
            if ((flags & FLAG_GET_IDS) != 0) {
                nodupCompare = ((BackendIdHandler) handler).getIdNoDuplicateComparator();
                // A waiter is created only when multithreading is configured and the handler
                // allows it; otherwise waiter stays null and is passed to ThreadPool.execute as
                // null.
                if (multiThread && ((BackendIdHandler) handler).parallelizeIds()) {
                    waiter = new ThreadWaiter();
                    debugMT(handler, "starting");
                }
            } else if (((flags & FLAG_GET_DETAILS) != 0) && multiThread
                    && ((BackendDetailHandler) handler).parallelizeDetails()) {
                waiter = new ThreadWaiter();
                debugMT(handler, "starting");
            }
            // Fixed for the whole loop, so either every element of this iterator is a PKList or
            // none is.
            boolean iterHasLists = (flags & FLAG_ITER_IDS) != 0;
            while (iter.hasNext()) {
                Object iterobj = iter.next();
                if (iterHasLists) {
                    // In list mode idlist is overwritten per element; in the other mode every task
                    // shares the idlist given to getList.
                    idlist = (PKList) iterobj;
                }
                // Copies into final locals so the anonymous Threadable can capture the values of
                // this iteration.
                final Object fiterobj = iterobj;
                final PKList partial = handler.createPKList();
                final PKList inputids = idlist;
                final Comparator compare = nodupCompare;
                // When args is Cloneable, each task calls cloneBackendArgs rather than using the
                // shared args object.
                final boolean cloneArgSignal = args != null && (args instanceof Cloneable);
                SemanticStack innerSS = ss;
                // The partial list starts with the input list's cacheable setting; mergeLists
                // later copies it onto the result when a comparator is used.
                if (idlist != null) {
                    partial.setCacheable(idlist.getCacheable());
                }

                Threadable threadable = new Threadable() {
                    public void run() throws PelteRoException {
                        BackendArgs argsForThread;
                        if (cloneArgSignal) {
                            argsForThread = args.cloneBackendArgs();
                        } else {
                            argsForThread = args;
                        }
                        getListCommon(user, argsForThread, partial, inputids, fiterobj, handler,
                                flags, innerSS);
                        // Tasks may finish concurrently, so merging into the shared result is done
                        // under its lock; the order in which partials arrive is therefore not
                        // fixed.
                        synchronized (results) {
                            mergeLists(results, partial, compare);
                        }
                    }
                };
                ThreadPool.execute(threadPool, waiter, threadable, session);
            }
            // All tasks must finish before finalTranslate, so it sees the complete merged list.
            if (waiter != null) {
                debugMT(handler, "threads running: " + waiter.threadCount());
                waiter.waitAll();
                debugMT(handler, "done");
            }
            // finalTranslate runs only on the iterator path; the single-request path below leaves
            // the handler's translate as the last step.
            handler.finalTranslate(this, results, args);
        } else {
            // With no iterator, the same idlist is passed both as the id list and as the iterator
            // object, and results is filled in place.
            getListCommon(user, args, results, idlist, idlist, handler, flags, ss);
        }

        // rehash runs on both paths after all additions, after the merges and after
        // finalTranslate.
        if (results != null) {
            results.rehash();
        }
        return results;
    }

    /**
     * The handler's own args class overrides the default. The class needs an accessible
     * no-argument constructor; any failure in creation or in the two setters is wrapped in a
     * PelteRoException naming the handler's base name.
     */
    protected BackendArgs createArgs(BackendHandler handler, Class defaultClass, User user,
            PKList origIdList) throws PelteRoException {
        Class cl = handler.getBackendArgsClass();
        if (cl == null) {
            cl = defaultClass;
        }
        try {
            BackendArgs newInstance = (BackendArgs) cl.newInstance();
            newInstance.setUser(user);
            newInstance.setOriginalIdList(origIdList);
            return newInstance;
        } catch (Exception e) {
            throw new PelteRoException("cannot create BackendArgs for type "
                    + handler.getBaseName(), e);
        }
    }

    /**
     * Logged at debug level 4 in the backend category.
     */
    private void debugMT(BackendHandler handler, String s) {
        log.debugln(Log.BACKEND, 4, "BE Multithreading: " + handler.getBaseName() + ": " + s);
    }

    /**
     * Performs one request/translate cycle and appends into resultlist. The step name comes from
     * the list's allowed class and whether ids are given. Example: a list allowing "Patient" with
     * idlist null gives "getPatientIdList"; with ids it gives "getPatientList"; a null resultlist
     * gives "getMultiIdList" or "getMultiList".
     */
    private void getListCommon(User user, BackendArgs args, PKList resultlist, PKList idlist,
            Object iterobj, BackendHandler handler, int flags, SemanticStack ss)
            throws PelteRoException {
        String classname = "Multi";
        if (resultlist != null) {
            classname = resultlist.getAllowedClassName();
        }
        String name = "get" + classname + (idlist == null ? "Id" : "") + "List";
        // ssTop wraps the whole cycle, and ssPointer is reused to time each phase in turn; both
        // are closed on the normal path only, since exceptions skip their end() calls.
        SemanticStack ssTop = ss.start(name);
        SemanticStack ssPointer = ss.start("Create Request");

        boolean isid = false;
        String xsltPropname = null;
        BackendRequest request;
        // Id requests receive only the iterator object; detail requests also receive the id list
        // and the semantic stack. Each branch picks its own XSLT property name.
        if ((flags & FLAG_GET_IDS) != 0) {
            isid = true;
            BackendIdHandler ihandler = (BackendIdHandler) handler;
            request = ihandler.createIdRequest(this, args, iterobj);
            xsltPropname = ihandler.getIdXsltPropertyName();
        } else {
            BackendDetailHandler dhandler = (BackendDetailHandler) handler;
            request = dhandler.createDetailRequest(this, args, idlist, iterobj, ss);
            xsltPropname = dhandler.getDetailXsltPropertyName();
        }
        ssPointer.end();
        // A null request is skipped with only a log entry, leaving resultlist untouched, unless
        // the handler asks for it to be translated anyway.
        if (request == null && !handler.getWantNullRequestTranslated()) {
            log.entry("Cerner", "No request for class " + classname);
        } else {
            BackendResponse response = null;
            try {
                // When the request is null but translation is wanted, response stays null and
                // translate still runs below.
                response = request == null ? null : handler.getResponseToRequest(this, request,
                        iterobj, ss);
            } catch (Exception e) {
                // throwBackendException never returns normally, so the translate step below is not
                // reached after a send failure.
                throwBackendException(e, "send request", request, response, classname);
            }
            ssPointer = ss.start("Translate Response");
            // Keeps the untransformed response so the dump can hold both versions when an XSLT
            // applies.
            BackendResponse preXslt = response;
            response = performXsltTransformation(log, response, xsltPropname);
            if (saveResponse) {
                saveFile(
                        "Read" + classname + (isid ? "Id" : "Detail") + "-"
                                + System.currentTimeMillis(), request, preXslt, response);
            }
            try {
                handler.translate(this, request, response, resultlist, args, iterobj);
            } catch (PelteRoPasswordException e) {
                throw e;
            } catch (Exception e) {
                throwBackendException(e, "translate request", request, response, classname);
            }
            ssPointer.end(resultlist != null ? resultlist.toString() : "");
            // The translate-phase duration, which includes the XSLT and dump, is added to the
            // log's aggregate translation wait.
            log.backendTranslationWait.add(ssPointer.getDuration());
        }
        ssTop.end();
    }

    /**
     * Without a property name the response is returned unchanged. Otherwise a new XmlMessage is
     * built with the same transaction name and id, holding the transformed string.
     */
    private BackendResponse performXsltTransformation(Log log, BackendResponse response,
            String propPartialName) throws PelteRoException {
        if (propPartialName == null) {
            return response;
        }
        return new XmlMessage(response.getTransactionName(), response.getId(),
                XmlToXmlConvertor.performTransformation(propPartialName, response.getString(), log));
    }

    /**
     * Merge the partial list given into the primary list, filtering out
     * duplicates according to the comparator also given. An object of the
     * secondary list whose id is already in the primary list is dropped when
     * the comparator orders the primary object before it.
     * 
     * @param primary
     * @param secondary
     * @param nodupCompare
     */
    private void mergeLists(PKList primary, PKList secondary, Comparator nodupCompare)
            throws PelteRoException {
        // Without a comparator everything in secondary is appended. With one, primary must be a
        // PKHashMapList for id lookup, otherwise a critical exception is thrown.
        if (nodupCompare != null) {
            if (!(primary instanceof PKHashMapList)) {
                throw new PelteRoCriticalException(
                        "AbstractBackend.getIds: comparator used with non PKHashMapList");
            }
            // The result's cacheable flag takes the value of whichever partial list is merged
            // last.
            primary.setCacheable(secondary.getCacheable());
            // Removes objects from secondary itself while iterating, using the iterator's own
            // remove. Example: primary holds object A with id 7 and secondary holds B with id 7;
            // if compare(A, B) < 0, B is removed and A stays; otherwise B remains in secondary and
            // goes to addAll.
            for (Iterator iter = secondary.iterator(); iter.hasNext();) {
                PKSyncObject so = (PKSyncObject) iter.next();
                PKSyncObject po = primary.getObjectById(so.getId());
                if (po != null) {
                    if (nodupCompare.compare(po, so) < 0) {
                        iter.remove();
                    }
                }
            }
        }
        primary.addAll(secondary);
    }

    /**
     * Always throws a PelteRoCriticalException. A missing request, log or log user produces a
     * short message instead of the detailed one, since the details need all three.
     */
    final protected void throwBackendException(Exception e, String prefix, BackendRequest request,
            BackendResponse response, String name) throws PelteRoException {
        if (null == request) {
            throw new PelteRoCriticalException("Null request", e);
        }
        if (null == log) {
            throw new PelteRoCriticalException("No Log", e);
        }
        if (null == log.getUser()) {
            throw new PelteRoCriticalException("No user", e);
        }
        // At debug level 15 the full cleaned request and the response are logged before
        // truncation.
        log.debugln(Log.BACKEND, 15, "request: \n" + request.getCleanedString(log.getUser().getPassword()) + "\nresponse: \n" + response);
        // The request text is cleaned using the user's password and capped at 2000 characters,
        // then the whole message is capped at 4000. Example: a 5000-character request yields 2000
        // characters of it, and the reply is cut wherever the 4000 limit falls.
        String msg = "failed in " + prefix + ": " + name + "\n"
                + truncate(String.valueOf(request.getCleanedString(log.getUser().getPassword())), 2000)
                + "\nReply:\n" + String.valueOf(response);
        msg = truncate(msg, 4000);
        throw new PelteRoCriticalException(msg, e);
    }

    public Log getLog() {
        return log;
    }

    public Session getSession() {
        return session;
    }

    /*
     * For the abstract backend, the response is handled by the BERepository.
     * 
     * @see
     * com.peltero.backenddatahandler.BackendSession#getResponseToRequest
     * (com.peltero.backenddatahandler.BackendRequest,
     * com.peltero.central.SemanticStack)
     */
    public BackendResponse getResponseToRequest(BackendRequest request, SemanticStack ss)
            throws PelteRoException {
        SemanticStack ssPointer = ss.start("Wait for Response");
        StopWatch backendWait = null;
        StopWatch backendSynchronousLock = null;
        StopWatch backendStartupLock = null;
        StopWatch failure = new StopWatch("Failed request");
        Chain chain = ss.getChain();
        // Reuses the current link's stopwatches when a chain and link exist, so the backend time
        // counts toward that link; any missing one is replaced by a fresh local stopwatch.
        if (chain != null) {
            Link link = chain.getCurrentLink();
            if (link != null) {
                backendWait = link.getBackendWaitStopWatch();
                backendSynchronousLock = link.getBackendSynchronousLockStopWatch();
                backendStartupLock = link.getBackendStartupLockStopWatch();
            }
        }
        if (backendWait == null) {
            backendWait = new StopWatch("Backend Time");
        }
        if (backendSynchronousLock == null) {
            backendSynchronousLock = new StopWatch("Backend SynchronousLock");
        }
        if (backendStartupLock == null) {
            backendStartupLock = new StopWatch("Backend StartupLock");
        }
        // The request carries the three stopwatches into the repository call.
        request.setBackendWait(backendWait);
        request.setBackendSynchronousLock(backendSynchronousLock);
        request.setBackendStartupLock(backendStartupLock);
        BackendResponse response = null;
        boolean success = false;
        try {
            // failure is punched before the call and again only if the call throws; that elapsed
            // time is then added to backendWait. success is set only after ssPointer.end, so an
            // exception from end() also counts as a failure.
            failure.punch();
            response = BERepository.getInstance().getResponseToRequest(this, request);
            ssPointer.end();
            success = true;
        } finally {
            if (!success) {
                failure.punch();
                backendWait.add(failure.elapsed());
            }
        }
        return response;
    }

    public Backend getBackend() {
        return this;
    }

    /**
     * Writes request, pre-XSLT response and post-XSLT response into one file under
     * Const.path/xmlResponse, wrapped in a Transaction element. The post-XSLT part is skipped when
     * it is the same object, which is the case when no XSLT ran. Any error is printed and rethrown
     * as a PelteRoException.
     */
    protected void saveFile(String fileName, BackendRequest request, BackendResponse preXslt,
            BackendResponse postXslt) throws PelteRoException {
        FileOutputStream fout = null;
        try {
            String pathname = Const.path + FILESEP + "xmlResponse" + FILESEP + fileName + ".xml";
            fout = new FileOutputStream(pathname);
            fout.write("<Transaction>".getBytes());
            if (request != null) {
                writeXml(fout, request.getString());
            }
            if (preXslt != null) {
                writeXml(fout, preXslt.getString());
            }
            if (postXslt != null && postXslt != preXslt) {
                writeXml(fout, postXslt.getString());
            }
            fout.write("</Transaction>".getBytes());
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new PelteRoException("**** saveFile : " + e);
        } finally {
            // Closes the stream again in all cases; after the normal close above this second close
            // has no effect, and its IOException is ignored.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    // already reported or irrelevant once the dump is finished
                }
            }
        }
    }

    /**
     * Drops a leading XML declaration, up to its first '>', so several documents can sit inside
     * the single Transaction root. Other text is written unchanged.
     */
    private void writeXml(FileOutputStream fout, String xml) throws IOException {
        byte[] bytes = xml.getBytes();
        int offset = 0;
        if (xml.startsWith("<?xml")) {
            offset = xml.indexOf('>') + 1;
        }
        fout.write(bytes, offset, bytes.length - offset);
    }

    /**
     * Cuts the string to at most size characters; m must not be null.
     */
    protected String truncate(String m, int size) {
        return (m.length() > size) ? m.substring(0, size) : m;
    }

    /**
     * The default throws; a backend that records viewed records must override this.
     */
    public void submitViewedRecords(PKList list, String objType, SemanticStack ss)
            throws PelteRoException {
        throw new UnsupportedOperationException("submitViewedRecords not supported");
    }

    /**
     * Same as submitViewedRecords: unsupported unless a subclass overrides it.
     */
    public void queryViewedRecords(PKList list, String objType, SemanticStack ss)
            throws PelteRoException {
        throw new UnsupportedOperationException("queryViewedRecords not supported");
    }

    /**
     * From here down the methods are abstract, so each concrete backend supplies its own query and
     * update logic; none of them go through getList unless the subclass chooses to.
     */
    public abstract void markFilteredAccounts(AccountList accounts);

    public abstract MedOrderStatusList getMedOrderStatusList(User u, MedOrderStatusList ml, SemanticStack ss);

    public abstract MedOrderStatusList getMedOrderStatusIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract BlackBoard createBlackBoard(SyncSession s) throws PelteRoException;

    public abstract void modifyUser(User user, User modifiedUser, String oldUsername, SemanticStack ss) throws PelteRoException;

    public abstract void addUser(User user, UserList newUsers, String role, SemanticStack ss) throws PelteRoException;

    public abstract ProviderGroupList getProviderGroupListForPKPersonnel(User user, PKPersonnel personnel, SemanticStack ss) throws PelteRoException;

    public abstract ProviderGroupList getProviderGroupList(User user, SemanticStack ss) throws PelteRoException;

    public abstract ReferenceDataSetList getLocationGroupList(User user, SemanticStack ss) throws PelteRoException;

    public abstract LocationHierarchyList getLocationHierarchyList(User user, LocationHierarchyList locationHierarchyList, SemanticStack ss) throws PelteRoException;

    public abstract LocationHierarchyList getLocationHierarchyList(User user, SemanticStack ss) throws PelteRoException;

    /**
     * The extra int parameter is passed through to the subclass, which decides how it limits the
     * data.
     */
    public abstract MedicationList getMedicationList(User u, PatientList patients, MedicationList medications, int daysData, SemanticStack ss) throws PelteRoException;

    public abstract MedicationList getMedicationIdList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract AllergyDefinitionList getAllergyDefinitionList(User u, AllergyDefinitionList allergyDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract AllergyDefinitionList getAllergyDefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract AllergyList getAllergyList(User u, AllergyList allergies, SemanticStack ss) throws PelteRoException;

    public abstract AllergyList getAllergyIdList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract NoteDefinitionList getNoteDefinitionList(User u, NoteDefinitionList noteDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract NoteDefinitionList getNoteDefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract NoteList getNoteList(User u, NoteList notes, SemanticStack ss) throws PelteRoException;

    public abstract NoteList getNoteIdList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract ResultList getResultList(User u, ResultList results, SemanticStack ss) throws PelteRoException;

    public abstract ResultList getResultIdList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract OrderList getOrderList(User u, PatientList patients, OrderList orders, SemanticStack ss) throws PelteRoException;

    public abstract OrderList getOrderIdList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract OrderDefinitionList getOrderDefinitionList(User u, OrderDefinitionList orderDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract OrderDefinitionList getOrderDefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract MedOrderDefinitionList getMedOrderDefinitionList(User u, MedOrderDefinitionList medOrderDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract MedOrderDefinitionList getMedOrderDefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract MedOrderList getMedOrderList(User u, PatientList patients, MedOrderList medOrders, SemanticStack ss) throws PelteRoException;

    public abstract MedOrderList getMedOrderIdList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract IODefinitionList getIODefinitionList(User u, IODefinitionList ioDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract IODefinitionList getIODefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract IOList getIOList(User u, PatientList patients, IOList ios, SemanticStack ss) throws PelteRoException;

    public abstract IOList getIOIdList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract VitalDefinitionList getVitalDefinitionList(User u, VitalDefinitionList vitalDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract VitalDefinitionList getVitalDefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract void setBackendPassword(String username, String curPassword, String newPassword, SemanticStack ss) throws PelteRoException;

    public abstract VitalList getVitalList(User u, PatientList p, VitalList v, VitalDefinitionInfoList definitionInfos, SemanticStack ss) throws PelteRoException;

    public abstract VitalList getVitalIdList(User u, PatientList p, VitalDefinitionInfoList definitionInfos, SemanticStack ss) throws PelteRoException;

    public abstract ResultDefinitionList getResultDefinitionList(User u, ResultDefinitionList resultDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract ResultDefinitionList getResultDefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract Nomenclature getNomenclatureById(User u, String nomenclatureId, SemanticStack ss) throws PelteRoException;

    /**
     * Unlike most of these methods, this one takes a Transaction and returns a plain long instead
     * of a list.
     */
    public abstract long getExternalIdForNomenclature(Transaction transaction, long nomenclatureId, SemanticStack ss, DiagnosisNomenclatureAccess nomenclatureAccess) throws PelteRoException;

    public abstract NomenclatureList getNomenclatureByFilters(User u, String[] filterNames, String[] filterValues, SemanticStack ss) throws PelteRoException;

    public abstract ChargeList getChargeList(User u, ChargeList charges, SemanticStack ss) throws PelteRoException;

    public abstract ChargeList getChargeIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract ChargeTransactionList getChargeTransactionList(User u, ChargeTransactionList transactions, SemanticStack ss) throws PelteRoException;

    public abstract ChargeTransactionList getChargeTransactionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract User getUserInfo(User u, SemanticStack ss) throws PelteRoException;

    public abstract Status getSubmissionStatus(ArrayList list, SemanticStack ss) throws PelteRoException;

    public abstract ReferenceDataSetList getReferenceDataSetList(User u, ReferenceDataSetList referenceDataSets, SemanticStack ss) throws PelteRoException;

    /**
     * Overload of the two-argument form that also takes an existing reference data set list.
     */
    public abstract ReferenceDataSetList getReferenceDataSetIdList(User u, SemanticStack ss, ReferenceDataSetList ref) throws PelteRoException;

    public abstract ReferenceDataSetList getReferenceDataSetIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract void removeProblemRelationship(User u, Problem problem, SemanticStack ss) throws PelteRoException;

    public abstract void modifyProblem(User u, Problem problem, SemanticStack ss) throws PelteRoException;

    public abstract Problem addProblem(User u, Problem problem, SemanticStack ss) throws PelteRoException;

    public abstract ProblemList getProblemList(User u, ProblemList problems, SemanticStack ss) throws PelteRoException;

    public abstract ProblemList getProblemIdList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract PositionList getPositionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract PositionList getPositionList(User u, PositionList positions, SemanticStack ss) throws PelteRoException;

    public abstract PersonnelList getPersonnelList(User u, PersonnelList personnels, SemanticStack ss) throws PelteRoException;

    public abstract PersonnelList getPersonnelIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract AccountList getHuplAccounts(User user, AccountList accounts, AccountList accountsIdList, SemanticStack ss) throws PelteRoException;

    public abstract PatientList getHupl(User user, AccountList accounts, AccountList accountsIdList, SemanticStack ss) throws PelteRoException;

    public abstract PatientList getPatientList(User u, PatientList patients, SemanticStack ss) throws PelteRoException;

    public abstract PatientList getPatientIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract PanelDefinitionList getPanelDefinitionList(User u, PanelDefinitionList panelDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract PanelDefinitionList getPanelDefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract void addPersonalNomenclatureCategory(User u, NomenclatureCategory personalNomenclature, SemanticStack ss) throws PelteRoException;

    public abstract void deleteNomenclatureFromCategory(User u, NomenclatureCategory personalNomenclature, NomenclatureList nomenclatures, SemanticStack ss) throws PelteRoException;

    public abstract void addNomenclatureToCategory(User u, NomenclatureCategory personalNomenclature, NomenclatureList nomenclatures, SemanticStack ss) throws PelteRoException;

    public abstract NomenclatureList getNomenclaturesByFilters(User u, String filter, SemanticStack ss) throws PelteRoException;

    public abstract NomenclatureCategoryList getNomenclatureCategoryList(User u, NomenclatureCategoryList nomenclatureCategories, SemanticStack ss) throws PelteRoException;

    public abstract NomenclatureCategoryList getNomenclaturePersonalCategoryIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract NomenclatureCategoryList getNomenclatureCategoryIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract ComponentList getComponentList(User u, PatientList patients, ComponentList components, ComponentList componentIds, SemanticStack ss) throws PelteRoException;

    public abstract ComponentList getComponentIdList(User u, PatientList patients, ComponentList components, SemanticStack ss) throws PelteRoException;

    public abstract ComponentDefinitionList getComponentDefinitionList(User u, ComponentDefinitionList componentDefinitions, SemanticStack ss) throws PelteRoException;

    public abstract ComponentDefinitionList getComponentDefinitionIdList(User u, SemanticStack ss) throws PelteRoException;

    public abstract Status getAuthenticationStatus(User u, SemanticStack ss) throws PelteRoException;

    /**
     * The account relationship methods, like the nomenclature lookup above, take a Transaction;
     * they may throw PelteRoException.
     */
    public abstract void removeAccountRelationship(Transaction transaction, User user, Account account, AccountPrsnlRelationship removedRelationship, SemanticStack ss) throws PelteRoException;

    public abstract void assignPatient(Transaction transaction, User user, PKPersonnel oldPersonnel, PKPersonnel newPersonnel, Account account, AccountPrsnlRelationship relationship, SemanticStack ss) throws PelteRoException;

    public abstract void addAccountRelationship(Transaction transaction, Account account, AccountPrsnlRelationship relationship, SemanticStack ss, User user, Personnel sender) throws PelteRoException;

    public abstract AccountList getAccountListPrepersonalization(User u, AccountList accounts, SemanticStack ss) throws PelteRoException;

    public abstract AccountList getAccountList(User u, AccountList accounts, SemanticStack ss) throws PelteRoException;

    public abstract AccountList getAccountIdList(User u, SemanticStack ss) throws PelteRoException;

    /**
     * Provided by each subclass; the shared code in this class does not call it.
     */
    public abstract BackendCookie getBackendCookie();

    /**
     * Provided by each subclass and may throw PelteRoException; the shared code in this class does
     * not call it.
     */
    public abstract BackendToken getBackendToken() throws PelteRoException;

}
