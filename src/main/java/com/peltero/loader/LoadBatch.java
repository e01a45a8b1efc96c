/*
 * Reads CSV files named on the command line and creates or updates billing batches from them
 * inside one transaction. main loads every existing batch, department and person once, then for
 * each row matches a batch by name, a user by username and a department by billing router name
 * through the three linear find overloads. A row whose ref matches no batch gets a new batch with
 * a fresh id. Only rows with a matching department are persisted.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingBatchList;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.persistencemodel.PBillingBatchClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PBillingBatch;
import com.peltero.utils.CsvParser;
import com.peltero.utils.PKTimestamp;

import java.io.File;
import java.util.Iterator;

public class LoadBatch {
	/**
	 * Holds one parsed record; CsvParser is given Row.class and each nextRow result is cast back
	 * to Row.
	 */
	public static class Row {
		public String ref;
		public String created_time;
		public String user;
		public String billing_router;
		
 		public Row() { }
	}
	
	public static void main(String args[])
	{
		try {
			Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"}, 23);
			// allow the creation time read from the file to be persisted
			PBillingBatch.allowWriteCreateTime();
			
			Transaction trans = new Transaction();
			trans.start();
			
			PBillingBatchClient batchClient = new PBillingBatchClient(null);
			// New batches are appended to this same list, so a later row with the same ref updates
			// the batch instead of creating another.
			BillingBatchList batches = (BillingBatchList)batchClient.getAll(trans);
			
			DepartmentList departments = (DepartmentList)(new PDepartmentClient()).getAll(trans);
			PKPersonnelList personnel = (PKPersonnelList)(new PPKPersonnelClient()).getAll(trans);

			for (int argx=0; argx<args.length; argx++) {
				File file = new File(args[argx]);
				System.out.println("Loading: " + file.getAbsolutePath());
				CsvParser csvparser = new CsvParser(file, Row.class);
				Row row = null;
				
				while ((row=(Row)csvparser.nextRow()) != null) {
					BillingBatch batch = find(batches, row.ref);
					
					if (batch == null) {
						batch = new BillingBatch();
						batch.setId(batchClient.getUniqueId(trans));
						batches.add(batch);
					}

					batch.setName(row.ref);
					PKPersonnel vendor = find(personnel, row.user);
					if (vendor != null) {
						batch.setCreatedById(vendor.getId());
						batch.setCreatedByName(vendor.getUserName());
					} else {
						batch.setCreatedById(0);
						batch.setCreatedByName("auto");
					}
					Department dept = find(departments, row.billing_router);
					if (dept != null) {
						batch.setBillingRouter(dept.getBillingRouter());
						batch.setDepartment(dept);
						// This first persist runs before the timestamp is parsed, so a row with an
						// unparseable created_time still stores its name, creator and department;
						// continue skips only the second persist.
						batchClient.persistIt(trans, batch);
						
						PKTimestamp created = new PKTimestamp();
						if (!created.parseNshImportString(row.created_time)) {
							System.out.println("Failed to parse creation date/time: " + row.created_time);
							continue;
						}
						
						batch.setSyncCreatedTime(created);
						batchClient.persistIt(trans, batch);
					} else  {
						// Such a row is never persisted, though a new batch for it is already in
						// the in-memory list.
						System.out.println("Can't find department with router: " + row.billing_router);
					}
				}
			}
			
			// Reached only if every file loads without an exception; otherwise the catch prints it
			// and end() is skipped.
			trans.end();
			trans = null;
			
} catch (Exception e) {
	e.printStackTrace();
}

}

/**
 * Returns the first batch whose name equals ref, or null; every batch in the list must have a
 * non-null name.
 */
static BillingBatch find(BillingBatchList batches, String ref) throws PelteRoException
{
	Iterator iter = batches.iterator();
	while (iter.hasNext()) {
		BillingBatch batch = (BillingBatch)iter.next();
		if (batch.getName().equals(ref))
			return batch;
	}
	
	return null;
}

/**
 * Departments without a billing router are skipped; null means no router name matched.
 */
static Department find(DepartmentList departments, String router) throws PelteRoException
{
	Iterator iter = departments.iterator();

	while (iter.hasNext()) {
		Department dept = (Department)iter.next();
		BillingRouter bill = dept.getBillingRouter();
		if (bill == null)
			continue;
		if (bill.getName().equals(router))
			return dept;
	}
	
	return null;
}

/**
 * equals is called on username, so it must be non-null, while a person with a null username simply
 * never matches.
 */
static PKPersonnel find(PKPersonnelList personnel, String username) throws PelteRoException
{
	Iterator iter = personnel.iterator();

	while (iter.hasNext()) {
		PKPersonnel vendor = (PKPersonnel)iter.next();
		
		if (username.equals(vendor.getUserName()))
			return vendor;
	}
	return null;
}

}
