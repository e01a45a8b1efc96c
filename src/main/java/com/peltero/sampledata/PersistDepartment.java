/*
 * Builds sample departments linked to the billing routers already stored and writes them in one
 * transaction; main initializes Mobilizer with the arguments, calls retrieveDepartments, then
 * insertDepartments, so routers must be stored first.
 */
package com.peltero.sampledata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.BillingRouterList;
import com.peltero.datamodel.DepartmentList;
import com.peltero.persistencemodel.PBillingRouterClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PDepartment;

import java.util.Iterator;

public class PersistDepartment {
	
	/**
	 * One transaction covers every department; trans becomes null only after end() returns, so a
	 * throw from persistIt or end() reaches the finally block, which aborts the batch.
	 */
	public void insertDepartments(DepartmentList departments) throws PelteRoException {
		
		PDepartmentClient sclient = new PDepartmentClient();
		Transaction trans = null;
		
		Iterator iter = departments.iterator();
		
		try {
			trans = new Transaction();
			trans.start();
			
			while (iter.hasNext()) {
				Department dept = (Department)iter.next();
				sclient.persistIt(trans, dept);
			} // end while
			
			trans.end(); 
			trans = null;

		}
		finally {
			if (trans != null)
				trans.abort();
		}
		
	}
	
	public static void main(String[] args) throws PelteRoException {

		try {
			Mobilizer.getInstance().initialize(args);

			PersistDepartment sampledata = new PersistDepartment();
			System.out.println("\n getting Departments");
			DepartmentList depts = sampledata.retrieveDepartments();
			System.out.println("\n persisting Departments");
			sampledata.insertDepartments(depts);

		}
		catch (Exception ex) {
			// Errors are printed to stdout and swallowed, so main returns normally after a
			// failure.
			ex.printStackTrace(System.out);
		}
	}
	/**
	 * Builds one active department per name, each routed by the stored router of the same index
	 * (in turn when there are fewer routers). Nothing is stored here.
	 */
	public DepartmentList retrieveDepartments()throws PelteRoException{
		PDepartment deptPersist = new PDepartment();
		DepartmentList depts = new DepartmentList();
		BillingRouterList routers = (BillingRouterList) new PBillingRouterClient().getAll();
		String[] dept_names = {"Hospital Department","Clinic Department"};
		for (int j=0;j<dept_names.length;j++ ){
			Department dept = new Department();
			dept.setId(deptPersist.getUniqueId());
			dept.setName(dept_names[j]);
			dept.setActiveStatus(true);
			// With two names and two routers, index 0 takes router 0 and index 1 takes router 1;
			// an empty router list makes size() 0 and the modulo throws ArithmeticException.
			dept.setBillingRouterId(routers.getBillingRouterByIndex(j % routers.size()).getId());
			depts.add(dept);
		}
		return depts;
	}
}
