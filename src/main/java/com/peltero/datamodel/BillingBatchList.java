/*
 * A sorted list of BillingBatch objects, with typed lookups that cast the superclass's id and
 * index results to BillingBatch.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * BillingBatchList contains a list of BillingBatch objects.
 *
 */
public class BillingBatchList extends PKSortedArrayList
{

  public BillingBatchList()
  {
    super(billingBatchClass == null ? billingBatchClass = loadClass("com.peltero.datamodel.BillingBatch") : billingBatchClass);
  }

  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  public BillingBatch getBillingBatchById(long id) throws PelteRoInvalidIdException
  {
    return (BillingBatch)getObjectById(id);
  }

  public BillingBatch getBillingBatchByIndex(int index)
  {
    return (BillingBatch)getObjectByIndex(index);
  }
  
  /**
   * The element class, resolved by loadClass on the first construction and reused by every later
   * constructor call.
   */
  static Class billingBatchClass;

	static Class loadClass (String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
