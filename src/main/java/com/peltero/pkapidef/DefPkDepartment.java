/*
 * Wraps a Department record behind PkDepartment, with the session and access policy given at
 * construction. Getters return the record's status, name, label and billing router id unchanged.
 * The billing router and the preference list are converted to API objects with this session and
 * policy on each call. Setters run checkWriteAccess before writing, and the preference-list setter
 * converts the incoming collection first. initPreferences passes straight to the record.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PreferenceList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingRouter;
import com.peltero.pkapi.PkDepartment;

import java.util.Collection;

public class DefPkDepartment extends ObjectBase
    implements PkDepartment {
  /**
   * Final reference to the wrapped department record.
   */
  final Department department;

  public DefPkDepartment(Department department, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.department = department;
    
  }

  Department fromPk() {
    return department;
  }

  protected PKSyncObject getPKSyncObject() {
    return department;
  }

  public Session getSession() {
    return asession;
  }
  

  public void setActiveStatus(boolean status) throws PelteRoException {
    // Checked before the write, so a refused change leaves the active status as it was; every
    // setter here uses the same order.
    checkWriteAccess();
    department.setActiveStatus(status                  );
  }
  

  public boolean getActiveStatus() throws PelteRoException {
    boolean result = department.getActiveStatus(                  );
    return result;
  }
  

  public String getName() throws PelteRoException {
    String result = department.getName(                  );
    return result;
  }
  

  public String getLabel() throws PelteRoException {
    String result = department.getLabel(                  );
    return result;
  }
  

  public PkBillingRouter getBillingRouter() throws PelteRoException {
    // Returns a wrapped API object, whereas getBillingRouterId returns just the id stored on the
    // record.
    PkBillingRouter result = DefPkUtil.toPkBillingRouter(department.getBillingRouter(                  ), asession, policy);
    return result;
  }
  

  public long getBillingRouterId() throws PelteRoException {
    long result = department.getBillingRouterId(                  );
    return result;
  }
  

  public void setName(String newName) throws PelteRoException {
    checkWriteAccess();
    department.setName(newName                  );
  }
  

  public void setLabel(String newLabel) throws PelteRoException {
    checkWriteAccess();
    department.setLabel(newLabel                  );
  }
  

  public void setBillingRouterId(long billingRouterId) throws PelteRoException {
    checkWriteAccess();
    department.setBillingRouterId(billingRouterId                  );
  }
  

  public Collection getPreferenceList() throws PelteRoException {
    Collection result = UtilBase.toPkCollection(department.getPreferenceList(                  ), asession, policy);
    return result;
  }
  

  public void setPreferenceList(Collection preferenceList) throws PelteRoException {
    // Converted before checkWriteAccess, so a collection that cannot be converted throws before
    // the access check.
    PreferenceList convertedPreferenceList = DefPkUtil.toPreferenceList(preferenceList);
    checkWriteAccess();
    department.setPreferenceList(convertedPreferenceList                  );
  }
  

  /**
   * Initializes department preferences.
   */
  public void initPreferences() throws PelteRoException {
     // Passes the call straight to the wrapped department.
     department.initPreferences(                  );
  }
  


}
