/*
 * Holds patients keyed by id and prepares them during a sync run: it attaches accounts to their
 * patients, drops non-placeholder patients that got no account, computes current account ids, and
 * adds family and other personnel as dynamic properties. applyBizLogic fixes the order:
 * setAccountLists, calculateCurrentAccountIds, collection of placeholder patients, then
 * generateOtherAndFamilydoc, which needs the ids computed earlier. Sub-lists filtered by list type
 * are cached in cachedLists, and each method here that changes membership or list types resets
 * that cache.
 */
package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.repository.Transaction;

import java.util.Hashtable;
import java.util.Iterator;

public class PatientList extends PKHashMapList
{
  /**
   * Sub-lists built by getPatientList, keyed by list type; clearCache replaces the whole table, so
   * every key is rebuilt on next use.
   */
  private transient Hashtable cachedLists = new Hashtable();

  /**
   * Class objects resolved by name on first use through classForName and kept in these static
   * fields for later calls.
   */
  static Class patientClass;
  static Class applyBizLogicTaskClass;
  static Class accountListClass;
  static Class placeHolderPatientListClass;

  public PatientList()
  {
    // Resolves the Patient class once and hands it to the superclass constructor.
    super(patientClass == null ? patientClass
      = classForName("com.peltero.datamodel.Patient") : patientClass);
  }

  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  public Patient getPatientById(long PatientId)
    throws PelteRoInvalidIdException
  {
    return(Patient) getObjectById(PatientId);
  }

  public Patient getPatientByIndex(int index)
  {
    return(Patient) getObjectByIndex(index);
  }

  /**
   * Returns a shallow copy of the cached sub-list of patients matching the
   * given list type, building and caching it on first use.
   */
  public PatientList getPatientList(Patient.ListType l)
    throws PelteRoIllegalArgumentException
  {
    PatientList cachedList = (
      PatientList) cachedLists.get(l);

    if (cachedList == null) {
      cachedList = new PatientList();
      Iterator iter = toArrayList().iterator();

      while (iter.hasNext()) {
        Patient pat = (Patient) iter.next();

        // HUPL, HPL and PlaceHolder match exactly; NotPlaceHolder takes every non-placeholder; the
        // two combined types take either member type. For patients typed HUPL, HPL and
        // PlaceHolder, NotPlaceHolder yields the first two and HUPLAndHpl yields the same two. Any
        // other type yields an empty list.
        if ((pat.getListType() == l) && ((l == Patient.HUPL) || (l ==
          Patient.HPL) || (l == Patient.PlaceHolder)))
          cachedList.add(pat);
        else if ((l == Patient.NotPlaceHolder)
          && (pat.getListType() != Patient.PlaceHolder))
          cachedList.add(pat);
        else if ((l == Patient.HUPLOrPlaceHolder)
          && ((pat.getListType() == Patient.PlaceHolder)
          || (pat.getListType() == Patient.HUPL)))
          cachedList.add(pat);
        else if ((l == Patient.HUPLAndHpl)
          && ((Patient.HUPL == pat.getListType())
          || (Patient.HPL == pat.getListType()))) cachedList.add(pat);
      }

      // Empty results are cached too, and an entry stays until clearCache runs, even if patients'
      // list types change in between.
      cachedLists.put(l, cachedList);
    }

    try {
      // Callers get the result of shallowClone, not the cached instance itself.
      return(PatientList) cachedList.shallowClone();
    }
    catch (CloneNotSupportedException e) {
      throw new PelteRoIllegalArgumentException(
        "Trouble returning cached list.", e);
    }
  }

  private void clearCache()
  {
    cachedLists = new Hashtable();
  }

  public Patient[] toArray()
  {
    // An empty list yields an empty array.
    Patient[] type = new Patient[0];
    // Passing a Patient[] makes the result's runtime type Patient[], so the cast holds.
    Patient[] all = (Patient[]) toArrayList().toArray(type);
    return all;
  }

  public void applyBizLogic(Transaction trans, Session session, PKLists ignored,
    PKLists applied, SemanticStack ss) throws PelteRoException
  {
    Log log = session.getLog();

    // Fetches the AccountList output of ApplyBizLogicTask from the blackboard; session must be a
    // SyncSession or the cast fails.
    AccountList accts = (AccountList) ((SyncSession) session).getBlackBoard().getOutput(
      applyBizLogicTaskClass == null ? applyBizLogicTaskClass
      = classForName("com.peltero.syncengine.ApplyBizLogicTask")
      : applyBizLogicTaskClass,
      accountListClass == null ? accountListClass
      = classForName("com.peltero.datamodel.AccountList") : accountListClass);

    if (accts == null) {
      throw new PelteRoIllegalArgumentException(
        "Patient.applyBizLogic: accountlist is null");
    }

    PKPersonnel prsnl = session.getUser();

    // Accounts must be attached first, because the next step and the removal of account-less
    // patients read each patient's account list.
    setAccountLists(log, accts);

    calculateCurrentAccountIds(log, prsnl);

    PlaceHolderPatientList phpList = new PlaceHolderPatientList();

    // The cache was just cleared, so this placeholder sub-list is rebuilt from current list types.
    PatientList patList = getPatientList(Patient.PlaceHolder);

    for (Iterator i = patList.iterator(); i.hasNext();) {
      Patient pat = (Patient) i.next();
      phpList.add(pat.getPlaceHolderPatient());
    }

    generateOtherAndFamilydoc(accts, session);

    // phpList reaches applied only when the blackboard has a chain for PlaceHolderPatientList;
    // otherwise it is dropped.
    if (((SyncSession) session).getBlackBoard().getChainNoException(
      placeHolderPatientListClass == null
      ? placeHolderPatientListClass = classForName(
      "com.peltero.datamodel.PlaceHolderPatientList")
      : placeHolderPatientListClass) != null) {
      applied.insertList(phpList);
    }
  }

  public void calculateCurrentAccountIds(Log log, Personnel prsnl)
    throws PelteRoException
  {
    Iterator iter = iterator();

    while (iter.hasNext()) {
      Patient pat = (Patient) iter.next();

      // Only non-placeholder HUPL patients get a current account id; HPL and placeholder patients
      // are left as they are.
      if ((pat.getListType() == Patient.HUPL) && (!pat.isPlaceHolder())) {
        pat.calculateCurrentAccountId(log, prsnl);
      }
    }

    clearCache();
  }

  public void setAccountLists(Log log, AccountList accts)
    throws PelteRoException
  {
    // Attach each account to its patient.
    Iterator i = accts.iterator();

    while (i.hasNext()) {
      Account account = (Account) i.next();
      long patientId = account.getPatientId();
      Patient patient = getPatientById(patientId);

      // An account whose patient is not in this list is skipped.
      if (patient == null) {
        continue;
      }

      // One important account marks the patient important; nothing here sets it back to false.
      if (account.getImportant()) {
        patient.setImportant(true);
      }

      AccountList list = patient.getAccountList();
      list.add(account);
    }

    // If it didn't get an account, we must delete it.
    Iterator iter = iterator();

    while (iter.hasNext()) {
      Patient pat = (Patient) iter.next();

      if (!pat.isPlaceHolder()) {
        AccountList patAccts = pat.getAccountList();

        if (patAccts.size() == 0) {
          String str = "No accounts found for patient: " + pat.getId();
          log.debugln(Log.SYNCENGINE, 2, str);
          // Removing through the iterator keeps the iteration valid while the list shrinks.
          iter.remove();
        }
      }
    }

    clearCache();
  }

  public void makeHUPL()
  {
    setListType(Patient.HUPL);
  }

  public void makeHPL()
  {
    setListType(Patient.HPL);
  }

  private void setListType(Patient.ListType l)
  {
    Iterator iter = iterator();

    while (iter.hasNext()) {
      Patient pat = (Patient) iter.next();
      pat.setListType(l);
    }

    // List types have changed, so cached sub-lists are stale.
    clearCache();
  }

  private void generateOtherAndFamilydoc(AccountList accts, Session session)
    throws PelteRoException
  {
    Log log = session.getLog();

    Iterator iterator = iterator();

    while (iterator.hasNext()) {
      Patient pat = (Patient) iterator.next();

      if (pat.isHPL() || pat.isPlaceHolder()) {
        continue;
      }

      // Any non-HPL, non-placeholder patient without a positive current account id aborts the
      // whole run, so calculateCurrentAccountIds must have run first.
      if (pat.getCurrentAccountId() <= 0) {
        throw new PelteRoException(
          "current account id is not correct " + pat);
      }

      Account acc = accts.getAccountById(pat.getCurrentAccountId());

      DynamicProperty familyPhy = new DynamicProperty();

      // Both a positive id and a non-null name are needed: id 0 with a name adds nothing.
      if ((acc.getFamilyPrsnlId() > 0) && (acc.getFamilyPrsnlName() != null)) {
        familyPhy.setId(acc.getFamilyPrsnlId());
        familyPhy.setValue(acc.getFamilyPrsnlName());
        pat.setDynamicProperty(familyPhy);
        log.debugln(Log.ASSEMBLER,
          "added one dynamic property" + familyPhy);
      }

      DynamicProperty otherPhy = new DynamicProperty();

      if ((acc.getOtherPrsnlId() > 0) && (acc.getOtherPrsnlName() != null)) {
        otherPhy.setId(acc.getOtherPrsnlId());
        otherPhy.setValue(acc.getOtherPrsnlName());
        pat.setDynamicProperty(otherPhy);
        log.debugln(Log.ASSEMBLER,
          "added one dynamic property" + otherPhy);
      }
    }
  }

  public static class Statistics
  {

    public int beHuplSize;
    public int hplSize;
    public int populatedHuplSize;
    public int filteredHuplSize;
  }

  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // The checked ClassNotFoundException becomes an Error, so a missing class surfaces unchecked
      // from the constructor or applyBizLogic.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
