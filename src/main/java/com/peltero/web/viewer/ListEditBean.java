/*
 * Holds a list of objects for an editing view, the index of the row open for editing and a
 * reference id. A PKSyncObjectList is converted through toArrayList, while an ArrayList is stored
 * as the given reference, so later changes to it show here.
 */
package com.peltero.web.viewer;

import com.peltero.datamodel.PKSyncObjectList;

import java.util.ArrayList;

public class ListEditBean {
  private ArrayList objList;
  /**
   * -1 means no row is being edited.
   */
  private int editableRow = -1;
  private long refId = 0;
  
  public ListEditBean() {
    super();
  }

  public ListEditBean(PKSyncObjectList objList) {
    super();
    this.objList = objList.toArrayList();
  }

  public ListEditBean(ArrayList objList) {
    super();
    this.objList = objList;
  }

  public int getEditableRow() {
    return editableRow;
  }

  public ArrayList getObjList() {
    return objList;
  }

  public void setEditableRow(int editableRow) {
    this.editableRow = editableRow;
  }

  public void setObjList(PKSyncObjectList objList) {
    this.objList = objList.toArrayList();
  }
  
  public void setObjList(ArrayList objList) {
    this.objList = objList;
  }

  public long getRefId() {
    return refId;
  }

  public void setRefId(long refObjId) {
    this.refId = refObjId;
  }
}
