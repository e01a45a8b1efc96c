/*
 * Builds sample billing areas from the departments already stored and writes them in one
 * transaction. main initializes Mobilizer with the command-line arguments, calls
 * retrieveBillingAreas, then passes its list to insertBillingAreas, so departments must be stored
 * before this runs.
 */
package com.peltero.sampledata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.DepartmentList;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PBillingArea;

import java.util.Iterator;

public class PersistBillingArea {
	
	/**
	 * Persists every area inside a single transaction; trans is set to null only after end()
	 * returns, so the finally block aborts whenever a persistIt call or end() itself throws, and
	 * nothing from that batch is kept.
	 */
	public void insertBillingAreas(BillingAreaList billingAreas) throws PelteRoException {
		
		PBillingAreaClient sclient = new PBillingAreaClient();
		Transaction trans = null;
		
		Iterator iter = billingAreas.iterator();
		
		try {
			trans = new Transaction();
			trans.start();
			
			while (iter.hasNext()) {
				BillingArea billingArea = (BillingArea)iter.next();
				sclient.persistIt(trans, billingArea);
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

			PersistBillingArea sampledata = new PersistBillingArea();
			System.out.println("\n getting BillingAreas");
			BillingAreaList billingAreas = sampledata.retrieveBillingAreas();
			System.out.println("\n persisting BillingAreas");
			sampledata.insertBillingAreas(billingAreas);

		}
		catch (Exception ex) {
			// Failures are printed here, not rethrown, so main returns normally even when nothing
			// was stored.
			ex.printStackTrace(System.out);
		}
	}
	/**
	 * Builds one billing area per name, each in the stored department of the same index (in turn
	 * when there are fewer departments). Nothing is stored here.
	 */
	public BillingAreaList retrieveBillingAreas() throws PelteRoException{
		PBillingArea areaPersist = new PBillingArea();
		BillingAreaList billingAreas = new BillingAreaList();
		DepartmentList depts = (DepartmentList) new PDepartmentClient().getAll();
		String[] area_names = {"Hospital Billing Area","Clinic Billing Area"};
		for (int j=0;j<area_names.length;j++ ){
			BillingArea area = new BillingArea();
			area.setId(areaPersist.getUniqueId());
			area.setName(area_names[j]);
			// With two names and one department, 0 % 1 and 1 % 1 both give index 0; with no
			// departments, size() is 0 and the modulo throws ArithmeticException.
			area.setDepartmentId(depts.getDepartmentByIndex(j % depts.size()).getId());
			billingAreas.add(area);
		}
		return billingAreas;
	}
}
