/*
 * Declares billing area operations: find areas by id, all of them, or by one Department or a
 * DepartmentList; create, save and delete areas; link an area to a department; create a billing
 * batch schedule for an area; and expose the areas as a ReferenceDataSet.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatchSchedule;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.ReferenceDataSet;

public interface BillingAreaAccess {

    public BillingArea findBillingAreaById(long id)
    	throws PelteRoException;

    public BillingAreaList findBillingAreaAll()
    	throws PelteRoException;

	public BillingAreaList findBillingAreaByDepartment(Department department)
    	throws PelteRoException;
	
    /**
     * Takes both the department and the area so their link is stored in one call. None of these
     * methods takes a Transaction.
     */
    public void saveBillingAreaForDepartment(Department department, BillingArea billingArea)
		throws PelteRoException;

    public void saveBillingArea(BillingArea billingArea)
    	throws PelteRoException;
    
    public BillingArea createBillingArea()
    	throws PelteRoException;

    public BillingBatchSchedule createScheduleForBillingArea(BillingArea billingArea)
    	throws PelteRoException;

    public void deleteBillingArea(BillingArea billingArea)
    	throws PelteRoException;

    /**
     * Takes no argument, so the returned set depends only on the areas the implementation reads.
     */
    public ReferenceDataSet getAsReferenceDataSet()
    	throws PelteRoException;
    
    public BillingAreaList findBillingAreaByDepartmentList(DepartmentList departmentList)
		throws PelteRoException;
    
}
