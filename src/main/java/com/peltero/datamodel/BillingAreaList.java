/*
 * A sorted list of BillingArea objects, with typed lookups by id and index and an in-place filter
 * that drops inactive billing areas.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

import java.util.Iterator;

/**
 * BillingAreaList contains a list of BillingArea objects.
 *
 */
public class BillingAreaList extends PKSortedArrayList
{

    public BillingAreaList()
    {
        super(billingAreaClass == null ? billingAreaClass = loadClass("com.peltero.datamodel.BillingArea") : billingAreaClass);
    }
   
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
     
    public BillingArea getBillingAreaById(long id) throws PelteRoInvalidIdException
    {
        return (BillingArea)getObjectById(id);
    }
    
    public BillingArea getBillingAreaByIndex(int index)
    {
        return (BillingArea)getObjectByIndex(index);
    }
    
    /**
     * Removes Billing Areas that are marked inactive.
     *
     */
    public void removeInactive ()
    {
      BillingArea billingArea;
      for (Iterator iter = this.iterator(); iter.hasNext();)
      {
        billingArea = (BillingArea)iter.next();
        // Removal goes through the iterator, so the list can shrink during the loop without
        // skipping elements or breaking the iteration; areas whose activeStatus is false are
        // removed and all others stay.
        if (billingArea.getActiveStatus() == false) 
        {
          iter.remove();
        }
      }
    }
    
	static Class billingAreaClass;

	/**
	 * Wraps ClassNotFoundException as NoClassDefFoundError, so the lookup can sit inside the
	 * constructor's super(...) argument.
	 */
	static Class loadClass (String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
