/*
 * A billing batch groups charge transactions under one department and one billing router, and also
 * keeps a name, a stored transaction count and the creator's personnel id and name. The
 * department, router and charge list start as fresh empty objects, so the id setters can write
 * into them without any earlier set call. The object setters replace them whole. Three comparators
 * order batches by name, by creator name or by sync creation time.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * BillingBatch object is a list of charge transactions which groups together
 * some number of transactions belonging to a particular department and router.
 *
 */
public class BillingBatch extends PKSyncObject
{
  /**
   * setDepartment must not be given null, because setDepartmentId, getDepartmentId and toString
   * all dereference this field without a check.
   */
  private Department department = new Department();
  private BillingRouter router = new BillingRouter();

  private ChargeTransactionList chgTransList = new ChargeTransactionList();
  private String name;
  private long transactionCount;
  private long createdById;
  private String createdByName;
  
  public void setDepartment (Department newDepartment)
  {
    department = newDepartment;
  }
  
  public void setDepartmentId (long newDepartmentId) 
    throws PelteRoInvalidIdException
  {
    // An id of 0 is ignored and the current department id stays in place; any other id, negative
    // ones included, is passed on to Department.setId, and its declared PelteRoInvalidIdException
    // is the only check.
    if (newDepartmentId != 0)
    {
      department.setId(newDepartmentId);      
    }
  }
  
    
  public Department getDepartment ()
  {
    return department;
  }
  
  public long getDepartmentId ()
    throws PelteRoInvalidIdException
  {
    return department.getIdNoException();  
  }
  
  public void setBillingRouter (BillingRouter newBillingRouter)
  {
    router = newBillingRouter;
  }
  
   
  public void setBillingRouterId (long newBillingRouterId)
    throws PelteRoInvalidIdException
  {
    if (newBillingRouterId != 0)
    {
      router.setId(newBillingRouterId);      
    }
  }
   
  public BillingRouter getBillingRouter ()
  {
    return router;
  }
  
  /**
   * Get id of associated billing router
   * @return long
   */
  public long getBillingRouterId ()
    throws PelteRoInvalidIdException
  {
    // Unlike getDepartmentId, this checks for a null router and reports 0 after
    // setBillingRouter(null).
    if (null == router)
    {
    	return 0;
    }
    return router.getIdNoException();
  }  
  
  public void setChargeTransactionList (ChargeTransactionList newChgTransList)
  {
    chgTransList = newChgTransList;
  }
  
  /**
   * Get the {@link ChargeTransaction} objects in this batch.
   * @return list of charges for batch.
   */
  public ChargeTransactionList getChargeTransactionList ()
  {
    return chgTransList;
  }
    
  public String getName ()
  {
    return name;
  }
  
  public void setName (String newName)
  {
    name = newName;
  }
  
  /**
   * Get the number of charge transactions in this batch.
   * @return long
   */
  public long getTransactionCount ()
  {
    // Returns the value stored by setTransactionCount; it is not computed from the charge
    // transaction list, so the two match only if callers keep them in step.
    return transactionCount;
  }
  
  public void setCreatedById (long personnelId)
  {
    createdById = personnelId;
  }
  
  public long getCreatedById ()
  {
    return createdById;
  }
  
  public void setCreatedByName (String personnelName)
  {
    createdByName = personnelName;
  }
  
  public String getCreatedByName ()
  {
    return createdByName;
  }

  /**
   * Set the number of charge transactions in this batch.
   * 
   * @param count
   */
  public void setTransactionCount (long count)
  {
    transactionCount = count;
  }  
  
  public String toString ()
  {
    // The department's toString is called directly, so a null department throws here, while a null
    // router prints as "null".
    return
      "BillingBatch with: "
      + "Name " + name 
      + " CreatedById " + createdById
      + " CreatedByName " + createdByName
      + " Router " + router  
      + " Department " + department .toString()  
      + chgTransList.toString()
      + super.toString();
  }
  
  public static final Comparator COMPARATOR_NAME = new Comparator() {
    public int compare(Object o1, Object o2) {
        return PKUtils.safeCompareIgnoreCase(((BillingBatch)o1).getName(),  
                                             ((BillingBatch)o2).getName());            
    }
};

public static final Comparator COMPARATOR_CREATOR = new Comparator() {
    public int compare(Object o1, Object o2) {
        return PKUtils.safeCompareIgnoreCase(((BillingBatch)o1).getCreatedByName(),  
                                             ((BillingBatch)o2).getCreatedByName());            
    }
};

public static final Comparator COMPARATOR_DATE = new Comparator() {
  public int compare(Object o1, Object o2) {
      // compareTo is called on the first batch's sync created time, so both batches need that time
      // set before sorting with this comparator.
      return ((BillingBatch)o1).getSyncCreatedTime().compareTo(
                  ((BillingBatch)o2).getSyncCreatedTime());            
  }
};
  
   
}
