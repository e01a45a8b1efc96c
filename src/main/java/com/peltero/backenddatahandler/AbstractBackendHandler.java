/*
 * Base class for backend handlers. It holds the settings for one named data type, and subclasses
 * supply translate. baseName is the key used to read the chunk sizes and the parallel flags from
 * Configuration. The chunk sizes are read lazily on first use and then cached. Result lists come
 * from a validated PKList class. Optional strategy objects create the ID and detail iterators, and
 * the getters return null when none is set. When passResponseToRequest is on, getResponseToRequest
 * skips the backend and turns the request itself into the response. finalTranslate and
 * fixupObjectBeforeAddingToPKList are no-op hooks.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.PrePKListModifier;

import java.util.Comparator;
import java.util.Iterator;

public abstract class AbstractBackendHandler implements BackendHandler, BackendArgsDef, BackendConst, PrePKListModifier {

  // statics
  public static interface IdIteratorCreator {
    public Iterator createIdIterator(BackendArgs args) throws PelteRoException;
  }

  public static interface DetailIteratorCreator {
    public Iterator createDetailIterator(BackendSession bess, BackendArgs args, PKList idlist) throws PelteRoException;
  }


  // class values
  private String baseName;
  /**
   * An upper bound passed to Configuration; it stays Integer.MAX_VALUE unless the four-argument
   * constructor is used.
   */
  private int maxChunkingSize = Integer.MAX_VALUE; // maximum chunkingSize
  private int defaultChunkingSize;
  /**
   * Equals Integer.MIN_VALUE, which marks a chunk size as not yet read; 0 cannot serve as the
   * marker because NEVER_CHUNK is 0.
   */
  private static final int NEVER_INITIALIZED = 0x80000000; // sentinel value

  public static final int NEVER_CHUNK = 0;

  private int chunkingSize = NEVER_INITIALIZED;
  private int idChunkingSize = NEVER_INITIALIZED;

  private Class listClass;
  private Class backendArgsClass;
  private Class requiredArgsClass;
  private IdIteratorCreator idIteratorCreator;

  private Comparator noDupComparator = null;
  private boolean passResponseToRequest = false;
  private String idXsltPropertyName = null;
  private String detailXsltPropertyName = null;
  private boolean emptyForMissingId = true;
  private boolean wantNullRequestTranslated = false;
  private DetailIteratorCreator detailIteratorCreator;


  /**
   * setListClass validates the class, so construction fails with an exception for a class that
   * does not extend PKList.
   */
  public AbstractBackendHandler(String baseName, int defaultChunkingSize, Class listClass) throws PelteRoException {
    this.baseName = baseName;
    this.defaultChunkingSize = defaultChunkingSize;
    this.detailIteratorCreator = null;
    this.idIteratorCreator = null;
    this.setListClass(listClass);
  }

  /**
   * maxChunkingSize is assigned after the delegated constructor runs, which still works because
   * the chunk sizes are only read later, on first use.
   */
  public AbstractBackendHandler(String baseName, int defaultChunkingSize, int maxChunkingSize, Class listClass) throws PelteRoException {
    this(baseName, defaultChunkingSize, listClass);
    this.maxChunkingSize = maxChunkingSize;
  }

  public String getBaseName() {
    return this.baseName;
  }

  /**
   * Configuration is read on the first call and the result is cached, so later configuration
   * changes are not picked up; the values come from baseName, the default and the maximum.
   */
  public final int getChunkingSize() throws PelteRoException {
    if (chunkingSize == NEVER_INITIALIZED) {
      chunkingSize = Configuration.getChunkingSize(baseName, defaultChunkingSize, maxChunkingSize);
    }

    return chunkingSize;
  }

  /**
   * Uses the same default and maximum as getChunkingSize, but has its own cache and configuration
   * lookup.
   */
  public final int getIdChunkingSize() throws PelteRoException {
    if (idChunkingSize == NEVER_INITIALIZED)
      idChunkingSize = Configuration.getIdChunkingSize(baseName, defaultChunkingSize, maxChunkingSize);

    return idChunkingSize;
  }

  public void setPassResponseToRequest(boolean value) {
    passResponseToRequest = value;
  }

  /**
   * Each call creates a new list by reflection, which needs an accessible no-argument constructor;
   * any failure becomes a PelteRoCriticalException, and null is returned when no list class is
   * set.
   */
  public final PKList createPKList() throws PelteRoException {
    if (listClass == null) {
      return null;
    }
    else {
      try {
        return (PKList) listClass.newInstance();
      }
      catch (Exception ex) {
        throw new PelteRoCriticalException("AbstractBEDataTypeHandler: cannot create typed PKList");
      }
    }
  }

  public final Class getListClass() {
    return listClass;
  }

  public void setListClass(Class listClass) throws PelteRoException {
    // null is accepted and makes createPKList return null.
    if (listClass != null) {
      if (!PKList.class.isAssignableFrom(listClass))
        throw new PelteRoIllegalArgumentException("incompatible class for BackendHandler (needed PKList)");
    }

    this.listClass = listClass;
  }


  public final Iterator getIdIterator(BackendArgs args) throws PelteRoException {
    if (idIteratorCreator == null)
      return null;

    return idIteratorCreator.createIdIterator(args);
  }

  public void setIdIteratorCreator(IdIteratorCreator idIteratorCreator) {
    this.idIteratorCreator = idIteratorCreator;
  }

  public final Iterator getDetailIterator(BackendSession bess, BackendArgs args, PKList idlist) throws PelteRoException {
    if (this.detailIteratorCreator == null)
      return null;

    return this.detailIteratorCreator.createDetailIterator(bess, args, idlist);
  }

  public void setDetailIteratorCreator(DetailIteratorCreator detailIteratorCreator) {
    this.detailIteratorCreator = detailIteratorCreator;
  }

  public final Comparator getIdNoDuplicateComparator() {
    return noDupComparator;
  }

  public synchronized void setIdListNoDuplicates(Comparator comp) {
    noDupComparator = comp;
  }

  public final boolean parallelizeDetails() {
    return Configuration.getParallelDetails(baseName);
  }

  public final boolean parallelizeIds() {
    return Configuration.getParallelIds(baseName);
  }

  /**
   * In pass-through mode the backend is never contacted: a request that already implements
   * BackendResponse is returned as is, and any other request is wrapped in an XmlMessage built
   * from its string. Otherwise the backend session answers.
   */
  public BackendResponse getResponseToRequest(BackendSession backendSession, BackendRequest request, Object iterobj, SemanticStack ss) throws PelteRoException {
    if (passResponseToRequest) {
      if (request instanceof BackendResponse) {
        return (BackendResponse) request;
      }
      else {
        return new XmlMessage(request, request.getString());
      }
    }
    else {
      return backendSession.getResponseToRequest(request, ss);
    }
  }

  public final Class getBackendArgsClass() {
    return backendArgsClass;
  }

  public void setBackendArgsClass(Class backendArgsClass) throws PelteRoException {
    this.backendArgsClass = backendArgsClass;
    checkArgsClass();
  }

  public void setRequiredArgsClass(Class requiredArgsClass) throws PelteRoException {
    this.requiredArgsClass = requiredArgsClass;
    checkArgsClass();
  }

  /**
   * The check only runs once both classes are set, so the two setters can be called in either
   * order; every later set checks again.
   */
  private void checkArgsClass() throws PelteRoException {
    if ((backendArgsClass != null) && (requiredArgsClass != null)) {
      if (!requiredArgsClass.isAssignableFrom(backendArgsClass)) {
        throw new PelteRoException("BackendHandler: " + baseName + ": args class " + backendArgsClass.getName() + " must be derived from " + requiredArgsClass.getName());
      }
    }
  }

  public boolean getReturnEmptyDetailsForMissingIds() {
    return emptyForMissingId;
  }

  public void setReturnEmptyDetailsForMissingIds(boolean val) {
    emptyForMissingId = val;
  }

  public void setWantNullRequestTranslated(boolean val) {
    wantNullRequestTranslated = val;
  }

  public boolean getWantNullRequestTranslated() {
    return wantNullRequestTranslated;
  }

  public String getIdXsltPropertyName() {
    return idXsltPropertyName;
  }

  public String getDetailXsltPropertyName() {
    return detailXsltPropertyName;
  }

  /**
   * set the XSLT file name property name for ids and/or details.
   * @param idOrDetails long flags: 1 for ids, 2 for details
   * @param partialProp String may be null
   * @throws PelteRoException
   */
  public void setXsltPropertyNames(long idOrDetails, String partialProp) throws PelteRoException {
    // Only bits 1 and 2 are allowed. For example, 3 sets both names, while 0 and 4 are rejected.
    if (idOrDetails == 0 || (idOrDetails & ~3L) != 0)
      throw new PelteRoException("setXsltPropertyNames bad flags");

    if ((idOrDetails & 1L) != 0) {
      idXsltPropertyName = partialProp;
    }
    if ((idOrDetails & 2L) != 0) {
      detailXsltPropertyName = partialProp;
    }
  }

  /**
   * A PelteRoException is returned unchanged, so extraMsg is dropped for it.
   */
  public static PelteRoException exception(String extraMsg, Exception ex) {
    return (ex instanceof PelteRoException) ? (PelteRoException) ex : new PelteRoException(extraMsg, ex);
  }

  /**
   * Subclasses put data from the backend response into results; iterobj is the same object that
   * getResponseToRequest received.
   */
  public abstract void translate(BackendSession backendSession, BackendRequest request, BackendResponse response, PKList results, BackendArgs args, Object iterobj)
      throws PelteRoException;

  public void finalTranslate(AbstractBackend backend, PKList results, BackendArgs args) throws PelteRoException {
    // do nothing
  }

  public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject obj) throws PelteRoException {
    // do nothing
  }


}
