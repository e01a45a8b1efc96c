/*
 * Reads billing rows from dbinit/billdeptrouter.csv and creates or updates a billing router, a
 * department and a billing area for each row, linked in that chain. load checks the header,
 * tokenizes comma-separated lines and passes each one to processLine. Each obtain method looks a
 * record up by name through its persistence client, creates it with a fresh id if absent, persists
 * it and commits the shared transaction. main initializes Mobilizer, starts the transaction, runs
 * load and then ends the transaction.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.Department;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PBillingRouterClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.DelimitedStreamTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;

public class LoadBillingData {
	private Transaction trans;
	public LoadBillingData(Transaction trans) {
		this.trans = trans;
	}
	
	void load() throws Exception {
		File file = new ConfigFile("dbinit/billdeptrouter.csv");
		int lineNumber = 1;
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		String header = reader.readLine();
		// A file with no lines, or whose header does not start with "#BillingAreaCode", is
		// rejected before any row is read.
		if (header == null || !header.startsWith("#BillingAreaCode")) {
			throw new PelteRoException("File has incorrect format: " + file);
		}
		DelimitedStreamTokenizer stream = new DelimitedStreamTokenizer(reader, ',');
		Iterator line = null;
		while ((line = stream.nextLine()) != null) {
			lineNumber++;
			try {
				processLine(line);
			} catch (Exception ex) {
				// Prints the file and row as a prefix without a newline, then rethrows, so the
				// first bad row stops the whole load.
				System.err.print("Error: "+file+"("+lineNumber+"): ");
				throw ex;
			}
		}
		} finally {
			// Closes the file whether the rows succeed or fail.
			reader.close();
		}
		System.err.println("Billing data loaded. ");
	}
	/**
	 * Expects five columns in order: a leading value that is read and discarded, area name,
	 * department name, router name and router info, each trimmed.
	 */
	private void processLine(Iterator line) throws PelteRoException {
		String ignore = ((String)line.next()).trim();
		String billAreaName = ((String)line.next()).trim();
		String deptName = ((String)line.next()).trim();
		String routerName = ((String)line.next()).trim();
		String routerInfo = ((String)line.next()).trim();

		// The order matters: the router must exist before the department can store its id, and the
		// department before the billing area can point to it.
		BillingRouter router = obtainBillingRouter(routerName, routerInfo);
		Department dept = obtainDepartment(deptName, router);
		BillingArea ba = obtainBillingArea(billAreaName, dept);
	}
	/**
	 * Entry point for callers without a router; the null router leaves an existing department's
	 * router link unchanged.
	 */
	public void process(String deptName, String billAreaName) throws PelteRoException {
		Department dept = obtainDepartment(deptName, null);
		BillingArea ba = obtainBillingArea(billAreaName, dept);
	}
	BillingRouter obtainBillingRouter(String name, String routerInfo) throws PelteRoException
	{
		PBillingRouterClient client = new PBillingRouterClient();
		BillingRouter router = client.getByName(trans,name);
		if (router == null) {
			router = new BillingRouter();
			router.setId(client.getUniqueId(trans));
			router.setName(name);
		}
		// Description and router info are overwritten on both new and existing routers, so
		// reloading the file refreshes them.
		router.setDescription(name);
		router.setRouterInfo(routerInfo);
		client.persistIt(trans, router);
		// Each obtain method commits immediately, so every record is committed on its own and a
		// later failing row does not undo earlier rows.
		trans.commit();
		return router;
		
	}
	Department obtainDepartment(String name, BillingRouter router) throws PelteRoException
	{
		PDepartmentClient client = new PDepartmentClient();
		Department dept = client.getByName(trans, name);
		if (dept == null) {
			dept = new Department();
			dept.setId(client.getUniqueId());
			dept.setName(name);
			dept.setActiveStatus(true);
		}
		if (router != null)
			dept.setBillingRouterId(router.getId());

		client.persistIt(trans,dept);
		trans.commit();
		return dept;
		
	}
	void warn(String msg) { System.err.println("Warning: "+msg); }
	/**
	 * Department must be non-null because its id is read unconditionally; both callers pass the
	 * result of obtainDepartment. An existing area tied to another department is only warned about
	 * and is then moved to the new department.
	 */
	BillingArea obtainBillingArea(String name, Department department) throws PelteRoException{
		PBillingAreaClient client = new PBillingAreaClient();
		BillingArea area = client.getByName(trans, name);
		if (area == null) {
			area = new BillingArea();
			area.setId(client.getUniqueId());
			area.setName(name);
		} else
			if (area.getDepartmentId() != department.getId())
				warn("duplicate billing area: "+name);
		area.setDepartmentId(department.getId());
		client.persistIt(trans, area);
		trans.commit();
		return area;
		
	}
	public static void main(String[] args) {
		Transaction trans = null;
		try {
			Mobilizer.getInstance().initialize(args, 33L);
			trans = new Transaction();
			trans.start();
			new LoadBillingData(trans).load();
			// On an exception the stack trace is printed and main returns without ending the
			// transaction.
			trans.end();
			trans = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
