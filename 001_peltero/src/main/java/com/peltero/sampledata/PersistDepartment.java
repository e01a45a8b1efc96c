package com.peltero.sampledata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class PersistDepartment {
	
	/**
	 * Writes all departments in one transaction, so they are stored together or not at all. An
	 * empty list still starts and ends a transaction.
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
			// Clearing trans after end means the finally block aborts only when persistIt or end
			// threw.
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
			ex.printStackTrace(System.out);
		}
	}
	public DepartmentList retrieveDepartments()throws PelteRoException{
		return null;
	}
}
