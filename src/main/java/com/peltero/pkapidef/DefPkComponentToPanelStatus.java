/*
 * Wraps a ComponentToPanelStatus datamodel record behind the PkComponentToPanelStatus interface,
 * together with the session and access policy given to the constructor. Getters read the component
 * status and panel status ids and names straight from the wrapped record and return them
 * unchanged. Each setter calls checkWriteAccess first and only then writes to the wrapped record.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentToPanelStatus;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComponentToPanelStatus;

public class DefPkComponentToPanelStatus extends ObjectBase
    implements PkComponentToPanelStatus {
  /**
   * The wrapped datamodel record. It is final, so one wrapper always stands for the same record,
   * and every getter and setter goes through it.
   */
  final ComponentToPanelStatus componenttopanelstatus;

  public DefPkComponentToPanelStatus(ComponentToPanelStatus componenttopanelstatus, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.componenttopanelstatus = componenttopanelstatus;
    
  }

  /**
   * Package-private unwrap that returns the wrapped record itself, not a copy made here.
   */
  ComponentToPanelStatus fromPk() {
    return componenttopanelstatus;
  }

  protected PKSyncObject getPKSyncObject() {
    return componenttopanelstatus;
  }

  public Session getSession() {
    return asession;
  }
  

  public long getComponentStatusId() throws PelteRoException {
    long result = componenttopanelstatus.getComponentStatusId(                  );
    return result;
  }
  

  public String getComponentStatusName() throws PelteRoException {
    String result = componenttopanelstatus.getComponentStatusName(                  );
    return result;
  }
  

  public long getPanelStatusId() throws PelteRoException {
    long result = componenttopanelstatus.getPanelStatusId(                  );
    return result;
  }
  

  public String getPanelStatusName() throws PelteRoException {
    String result = componenttopanelstatus.getPanelStatusName(                  );
    return result;
  }
  

  public void setComponentStatusId(long newComponentStatusId) throws PelteRoException {
    // Runs before the write, so if it throws, the record keeps its old component status id; the
    // other three setters follow the same order.
    checkWriteAccess();
    componenttopanelstatus.setComponentStatusId(newComponentStatusId                  );
  }
  

  public void setComponentStatusName(String newComponentStatusName) throws PelteRoException {
    checkWriteAccess();
    componenttopanelstatus.setComponentStatusName(newComponentStatusName                  );
  }
  

  public void setPanelStatusId(long newPanelStatusId) throws PelteRoException {
    checkWriteAccess();
    componenttopanelstatus.setPanelStatusId(newPanelStatusId                  );
  }
  

  public void setPanelStatusName(String newPanelStatusName) throws PelteRoException {
    checkWriteAccess();
    componenttopanelstatus.setPanelStatusName(newPanelStatusName                  );
  }
  

}
