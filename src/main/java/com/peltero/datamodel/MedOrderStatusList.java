/*
 * Holds MedOrderStatus reference values. Before the inherited business logic runs, it drops every
 * status that MedOrderList reports as excluded by its abbreviated or full name.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.util.Iterator;
import java.util.List;

public class MedOrderStatusList extends ReferenceDataValueList 
{
  /**
   * Holds the element class, resolved on first construction and reused after that.
   */
  static Class medOrderStatusClass;
  
  public MedOrderStatusList()
  {
    super(medOrderStatusClass == null ? 
      medOrderStatusClass = classForName("com.peltero.datamodel.MedOrderStatus")
      : medOrderStatusClass);
  }
  
  public void applyBizLogic(Transaction trans, 
    Session session, 
    PKLists assembled, 
    PKLists applied,
    SemanticStack ss) throws PelteRoException
  {
    // This snapshot is taken before removeAll, so the loop can walk the old contents while the
    // list is rebuilt.
    List all = toArrayList();
    removeAll();
    for (Iterator i = all.iterator(); i.hasNext();)
    {
      MedOrderStatus status = (MedOrderStatus)i.next();
      // A match on either name drops the status. One is kept only when neither name is excluded.
      if (MedOrderList.isStatusExcluded(status.getAbbrevName()) 
        || MedOrderList.isStatusExcluded(status.getName()))
      {
        continue;
      }
      add(status);
    }
    // Runs after filtering, so the inherited logic sees only the statuses that were kept.
    super.applyBizLogic(trans, session, assembled, applied, ss);
  }
  
  /**
   * Wraps the checked ClassNotFoundException in an Error, so the constructor's super call needs no
   * try block.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
