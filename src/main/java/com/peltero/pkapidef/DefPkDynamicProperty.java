/*
 * Exposes a storage dynamic property record through the PkDynamicProperty interface as a read-only
 * view. Every public accessor reads straight from the wrapped record, and this class defines no
 * setter.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDynamicProperty;

public class DefPkDynamicProperty extends ObjectBase implements PkDynamicProperty {
  /**
   * Wrapped record; it is also returned as the sync object for the base class.
   */
  final DynamicProperty dynamicproperty;

  public DefPkDynamicProperty(DynamicProperty dynamicproperty,
      Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.dynamicproperty = dynamicproperty;
  }

  DynamicProperty fromPk() {
    return dynamicproperty;
  }

  protected PKSyncObject getPKSyncObject() {
    return dynamicproperty;
  }

  public Session getSession() {
    return asession;
  }

  public String getName() throws PelteRoException {
    String result = dynamicproperty.getName();
    return result;
  }

  public String getValue() throws PelteRoException {
    String result = dynamicproperty.getValue();
    return result;
  }

  /**
   * Passed through as a raw long; no mapping to a class is done here.
   */
  public long getParentClassType() throws PelteRoException {
    long result = dynamicproperty.getParentClassType();
    return result;
  }

  public long getLabelId() throws PelteRoException {
    long result = dynamicproperty.getLabelId();
    return result;
  }
}
