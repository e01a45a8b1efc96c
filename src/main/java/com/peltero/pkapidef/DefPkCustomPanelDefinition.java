/*
 * Wraps a CustomPanelDefinition record behind PkCustomPanelDefinition, with the session and policy
 * given at construction. Scalar getters return the record's ids and names unchanged. The member
 * list is read from the record and converted with toPkCollection on each call. Writes go through
 * checkWriteAccess before they reach the record, and member definitions are unwrapped from their
 * API form, either one at a time or as a whole converted list.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCustomComponentDefinition;
import com.peltero.pkapi.PkCustomPanelDefinition;

import java.util.Collection;

/**
 * Represent Custom Lab Panel Definition.
 * The panel information includes the panel name, the abbreviated name,
 * the institution, and the member custom lab component definitions.
 */

public class DefPkCustomPanelDefinition extends ObjectBase
    implements PkCustomPanelDefinition {
  /**
   * Final reference to the wrapped panel record that every accessor reads or writes.
   */
  final CustomPanelDefinition custompaneldefinition;

  public DefPkCustomPanelDefinition(CustomPanelDefinition custompaneldefinition, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.custompaneldefinition = custompaneldefinition;
    
  }

  CustomPanelDefinition fromPk() {
    return custompaneldefinition;
  }

  /**
   * Returns the same record as fromPk, typed as PKSyncObject.
   */
  protected PKSyncObject getPKSyncObject() {
    return custompaneldefinition;
  }

  public Session getSession() {
    return asession;
  }
  

  public Collection getCustomComponentDefinitionList() throws PelteRoException {
    // The conversion runs on every call and nothing is cached here, so callers that loop should
    // keep the returned collection.
    Collection result = UtilBase.toPkCollection(custompaneldefinition.getCustomComponentDefinitionList(                  ), asession, policy);
    return result;
  }
  

  public long getInstitutionId() throws PelteRoException {
    long result = custompaneldefinition.getInstitutionId(                  );
    return result;
  }
  

  public long getPanelDefinitionId() throws PelteRoException {
    long result = custompaneldefinition.getPanelDefinitionId(                  );
    return result;
  }
  

  public String getPKName() throws PelteRoException {
    String result = custompaneldefinition.getPKName(                  );
    return result;
  }
  

  public String getPanelDefinitionAbbrevName() throws PelteRoException {
    String result = custompaneldefinition.getPanelDefinitionAbbrevName(                  );
    return result;
  }
  

  public String getPanelDefinitionName() throws PelteRoException {
    String result = custompaneldefinition.getPanelDefinitionName(                  );
    return result;
  }
  

  public void setCustomComponentDefinition(PkCustomComponentDefinition customCompDef) throws PelteRoException {
    checkWriteAccess();
    // Unwraps the API definition to its datamodel record before passing it to the panel record.
    custompaneldefinition.setCustomComponentDefinition(DefPkUtil.fromPkCustomComponentDefinition(customCompDef)                  );
  }
  

  public void setCustomComponentDefinitionList(Collection customCompDefList) throws PelteRoException {
    // Conversion runs before checkWriteAccess, unlike the other setters, so a collection that
    // cannot be converted throws before the access check is reached.
    CustomComponentDefinitionList convertedCustomCompDefList = DefPkUtil.toCustomComponentDefinitionList(customCompDefList);
    checkWriteAccess();
    custompaneldefinition.setCustomComponentDefinitionList(convertedCustomCompDefList                  );
  }
  

  public void setInstitutionId(long newInstitutionId) throws PelteRoException {
    checkWriteAccess();
    custompaneldefinition.setInstitutionId(newInstitutionId                  );
  }
  

  /**
   * The panel id is writable like any other field; the check still comes first, so a refused write
   * leaves it unchanged.
   */
  public void setPanelDefinitionId(long newPanelDefinitionId) throws PelteRoException {
    checkWriteAccess();
    custompaneldefinition.setPanelDefinitionId(newPanelDefinitionId                  );
  }
  

  public void setPKName(String newPKName) throws PelteRoException {
    checkWriteAccess();
    custompaneldefinition.setPKName(newPKName                  );
  }
  

  public void setPanelDefinitionAbbrevName(String panelDefAbbrevName) throws PelteRoException {
    checkWriteAccess();
    custompaneldefinition.setPanelDefinitionAbbrevName(panelDefAbbrevName                  );
  }
  

  public void setPanelDefinitionName(String panelDefName) throws PelteRoException {
    checkWriteAccess();
    custompaneldefinition.setPanelDefinitionName(panelDefName                  );
  }
  

}
