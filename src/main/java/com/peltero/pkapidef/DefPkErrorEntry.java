/*
 * Wraps a storage error entry record behind the PkErrorEntry interface, bound to a session and
 * access policy. Getters read directly from the record. Every setter calls checkWriteAccess first,
 * so a denied write throws before the record is modified.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ErrorEntry;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkErrorEntry;

public class DefPkErrorEntry extends ObjectBase implements PkErrorEntry {
  /**
   * Record that every getter and setter works on; it is also handed to the base class as the sync
   * object.
   */
  final ErrorEntry errorentry;

  public DefPkErrorEntry(ErrorEntry errorentry, Session asession,
      PkAccessPolicy policy) {
    super(asession, policy);
    this.errorentry = errorentry;
  }

  ErrorEntry fromPk() {
    return errorentry;
  }

  protected PKSyncObject getPKSyncObject() {
    return errorentry;
  }

  public Session getSession() {
    return asession;
  }

  public String getLabel() throws PelteRoException {
    String result = errorentry.getLabel();
    return result;
  }

  public void setLabel(String newLabel) throws PelteRoException {
    checkWriteAccess();
    errorentry.setLabel(newLabel);
  }

  public String getDescription() throws PelteRoException {
    String result = errorentry.getDescription();
    return result;
  }

  public void setDescription(String newDescription) throws PelteRoException {
    checkWriteAccess();
    errorentry.setDescription(newDescription);
  }

  public String getStack() throws PelteRoException {
    String result = errorentry.getStack();
    return result;
  }

  public void setStack(String newStack) throws PelteRoException {
    checkWriteAccess();
    errorentry.setStack(newStack);
  }

  /**
   * The interface's context trace is stored as the record's semantic stack, and both the getter
   * and the setter use that field.
   */
  public String getContextTrace() throws PelteRoException {
    String result = errorentry.getSemanticStack();
    return result;
  }

  /**
   * Despite the parameter name, this writes the semantic stack, not the stack that getStack reads.
   */
  public void setContextTrace(String newStack) throws PelteRoException {
    checkWriteAccess();
    errorentry.setSemanticStack(newStack);
  }

  public String getUserName() throws PelteRoException {
    String result = errorentry.getUserName();
    return result;
  }

  public void setUserName(String newUsername) throws PelteRoException {
    checkWriteAccess();
    errorentry.setUserName(newUsername);
  }

  public long getLogId() throws PelteRoException {
    long result = errorentry.getLogId();
    return result;
  }

  /**
   * The log id is written as given, with no range check here.
   */
  public void setLogId(long newLogId) throws PelteRoException {
    checkWriteAccess();
    errorentry.setLogId(newLogId);
  }
}
