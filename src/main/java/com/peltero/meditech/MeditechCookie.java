package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.User;

import java.util.HashMap;

/**
 * Backend state for a session. MeditechMissingCharges obtains it from the session's cookie and
 * reads the HUPL accounts from it.
 */
public class MeditechCookie implements BackendCookie {

  private User user;
  private PersonnelList personnelList;
  private ReferenceDataSetList rdsList;
  /**
   * This is a separate field from rdsList, with its own accessors. Setting one never changes the
   * other.
   */
  private ReferenceDataSetList referenceDataSetList;

  /** Built from the personnel list when it is set. */
  private HashMap userNumberMap = null;
  private AccountList huplAccounts = null;

  /** Whether the password may be ignored */
  private boolean passwordOverride = false;
  
  public synchronized PersonnelList getPersonnelList() {
    return personnelList;
  }

  /**
   * The list field is assigned before the map is rebuilt. If getUserNumberMap throws, the new list
   * is kept but the map still reflects the previous list. A null list fails at the map call.
   */
  public synchronized void setPersonnelList(PersonnelList personnelList)
    throws PelteRoException {

    this.personnelList = personnelList;
    userNumberMap = personnelList.getUserNumberMap();
  }

  public HashMap getUserNumberMap() {
    return userNumberMap;
  }

  public ReferenceDataSetList getRdsList() {
    return rdsList;
  }

  public void setRdsList(ReferenceDataSetList rdsList) {
    this.rdsList = rdsList;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public ReferenceDataSetList getReferenceDataSetList() {
    return referenceDataSetList;
  }

  public void setReferenceDataSetList(ReferenceDataSetList set) {
    this.referenceDataSetList = set;
  }

  public AccountList getHuplAccounts() {
    return huplAccounts;
  }

  public void setHuplAccounts(AccountList accounts) {
    huplAccounts = accounts;
  }

  /** @return whether the passwordOverride is set,
    which signifies whether the password input can be ignored. */
  public boolean getPasswordOverride() {
    return passwordOverride;
  }

  /** Set whether the passwordOverride is set, which
    means that this request can ignore the Password entered */
  public void setPasswordOverride(boolean override) {
    passwordOverride = override;
  }
}
