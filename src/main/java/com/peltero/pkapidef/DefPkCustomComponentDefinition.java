/*
 * Wraps a CustomComponentDefinition record behind PkCustomComponentDefinition, keeping the session
 * and access policy supplied at construction. Getters return the record's ids, names and order
 * value unchanged. Every setter calls checkWriteAccess before it writes, so the record changes
 * only after that call returns without throwing.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCustomComponentDefinition;

/**
 * Represent Custom Lab Component Definition.
 */

public class DefPkCustomComponentDefinition extends ObjectBase
    implements PkCustomComponentDefinition {
  /**
   * Final reference to the wrapped record. All reads and writes below go to it, so changes made
   * through this wrapper are seen by any other holder of the same record.
   */
  final CustomComponentDefinition customcomponentdefinition;

  public DefPkCustomComponentDefinition(CustomComponentDefinition customcomponentdefinition, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.customcomponentdefinition = customcomponentdefinition;
    
  }

  /**
   * Package-private unwrap returning the wrapped record itself.
   */
  CustomComponentDefinition fromPk() {
    return customcomponentdefinition;
  }

  /**
   * Returns the same record under its PKSyncObject type, so fromPk and this hook refer to one
   * object.
   */
  protected PKSyncObject getPKSyncObject() {
    return customcomponentdefinition;
  }

  public Session getSession() {
    return asession;
  }
  

  public long getComponentDefinitionId() throws PelteRoException {
    long result = customcomponentdefinition.getComponentDefinitionId(                  );
    return result;
  }
  

  public long getInstitutionId() throws PelteRoException {
    long result = customcomponentdefinition.getInstitutionId(                  );
    return result;
  }
  

  public String getPKName() throws PelteRoException {
    String result = customcomponentdefinition.getPKName(                  );
    return result;
  }
  

  public String getComponentDefinitionAbbrevName() throws PelteRoException {
    String result = customcomponentdefinition.getComponentDefinitionAbbrevName(                  );
    return result;
  }
  

  public String getComponentDefinitionName() throws PelteRoException {
    String result = customcomponentdefinition.getComponentDefinitionName(                  );
    return result;
  }
  

  /**
   * Returned as an int, unlike the long ids above.
   */
  public int getPKOrder() throws PelteRoException {
    int result = customcomponentdefinition.getPKOrder(                  );
    return result;
  }
  

  public void setComponentDefinitionId(long newComponentDefinitionId) throws PelteRoException {
    // Checked first, so a thrown exception leaves the definition id untouched.
    checkWriteAccess();
    customcomponentdefinition.setComponentDefinitionId(newComponentDefinitionId                  );
  }
  

  public void setInstitutionId(long newInstitutionId) throws PelteRoException {
    checkWriteAccess();
    customcomponentdefinition.setInstitutionId(newInstitutionId                  );
  }
  

  public void setPKName(String newPKName) throws PelteRoException {
    checkWriteAccess();
    customcomponentdefinition.setPKName(newPKName                  );
  }
  

  /**
   * The parameter names differ from the other setters, but the pattern is the same: check, then
   * write.
   */
  public void setComponentDefinitionAbbrevName(String compdefAbbrevName) throws PelteRoException {
    checkWriteAccess();
    customcomponentdefinition.setComponentDefinitionAbbrevName(compdefAbbrevName                  );
  }
  

  public void setComponentDefinitionName(String compdefName) throws PelteRoException {
    checkWriteAccess();
    customcomponentdefinition.setComponentDefinitionName(compdefName                  );
  }
  

  public void setPKOrder(int newPKOrder) throws PelteRoException {
    checkWriteAccess();
    customcomponentdefinition.setPKOrder(newPKOrder                  );
  }
  

}
