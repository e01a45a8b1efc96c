/*
 * A contract for an object that caches account and patient ID lists, the hupl and hpl lists with
 * their accounts, and important and removed IDs. It also holds a preview flag, a flag recording
 * whether the too-many-patients alert was sent, and patient list statistics.
 * getAccountPatientSyncer exposes an associated object, and clearCached takes a preview flag.
 */
package com.peltero.backenddatahandler;

import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PatientList;

public interface AccountPatientCacheToken {
  public Object getAccountPatientSyncer();

  public void setAccountIdList(AccountList cachedAccountIdList);

  public AccountList getAccountIdList();

  public void setPatientIdList(PatientList patientIds);

  public PatientList getPatientIdList();

  public void setHupl(PatientList hupl);

  public PatientList getHupl();

  public void setHuplAccounts(AccountList al);

  public AccountList getHuplAccounts();

  public void setHpl(PatientList hpl);

  public PatientList getHpl();

  public void setHplAccounts(AccountList al);

  public AccountList getHplAccounts();

  public AccountList getImportantIds();

  public void setImportantIds(AccountList importantIds);

  public AccountList getRemovedIds();

  public void setRemovedIds(AccountList removedIds);

  public boolean getPreview();

  public void setPreview(boolean val);

  public boolean isTooManyPatientsAlertSent();

  public void setTooManyPatientsAlertSent(boolean val);

  public PatientList.Statistics getStatistics();

  public void setStatistics(PatientList.Statistics stats);

  public void clearCached(boolean preview);
}
