/*
 * Writes one CSV file per department and picker kind, listing leaf hpicker entries with their
 * nomenclature code, description, sort order and the descriptions of their ancestors. main
 * initializes the platform and takes department names from the arguments, or from all departments
 * when there are none. For each department it runs two passes, charges and then diagnoses, each
 * with its own hpicker client, leaf type, nomenclature client and file prefix. dump opens a
 * transaction and stores it in the trans field, which dumpHpicker and the inner Dumper both read,
 * and ends it in a finally block. Dumper walks the department's list, resolves each leaf's
 * nomenclature, and writes one row per leaf.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerCharge;
import com.peltero.datamodel.HpickerProblem;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.PKList;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Tool for dumping out hpickers for a given department
 */
public class DumpHpickers {
	
	private PHpickerClient hpickerClient;
	private String deptName;
	private String prefix;
	
	/**
	 * Set by dump and used by every lookup in dumpHpicker and Dumper; null before dump runs.
	 */
	private Transaction trans;
	/**
	 * Only non-branch entries whose type equals this value become rows.
	 */
	private long leafType;
	private PNomenclatureClient nomenClient;
	private PDepartmentClient deptClient;
	
	public DumpHpickers(String deptName, PHpickerClient hpickerClient, long leafType, PNomenclatureClient nomenClient, String prefix) {
		this.deptName = deptName;
		this.hpickerClient = hpickerClient;
		this.leafType = leafType;
		this.nomenClient = nomenClient;
		this.prefix = prefix;
		this.deptClient = new PDepartmentClient();
	}
	
	private void dump() throws PelteRoException, IOException {
		try {
			// The finally block ends the transaction even when the department lookup or a write
			// fails.
			trans = TransactionPool.getInstance().getTransaction();
			
			dumpHpicker(deptName, makeFileName(prefix, deptName));
		}
		finally {
			if (trans != null) {
				trans.end();
			}
		}
	}
	
	private void dumpHpicker(String deptName, File fileName) throws PelteRoException, IOException {
		// An unknown department throws before the output file is opened, so no file is created for
		// it.
		Department dept = deptClient.getByName(trans, deptName);
		if (dept == null) {
			throw new PelteRoException("Department not found: " + deptName);
		}
		// FileWriter replaces any existing file with the same name.
		Writer writer = new FileWriter(fileName);
		System.out.println("Writing: " + fileName);
		try {
			// Header row. Data rows end with a trailing comma because write appends a comma after
			// every field.
			writer.write("#Department,Code,Description,Sort,Category 1,Category 2,Cateogry N,...\n");
			PKList list = hpickerClient.getListForDepartment(trans, dept, false);
			new Dumper(writer, dept, list).dump();
		}
		finally {
			writer.close();
		}
	}

	private File 
	makeFileName(String prefix, String deptName) {
		// Produces for example hpickercharge-<stripped name>.csv. If two departments reduce to the
		// same stripped name, the later dump overwrites the earlier file.
		return new File(prefix + "-" + PKUtils.stripNonAlphaNumeric(deptName) + ".csv");
	}

	public static void main(String[] args) {
		try {
			Mobilizer.getInstance().initialize(new String[] { "-configpath", "../pkConfig" }, 0L);
			String[] deptNames;
			// With no arguments every department is dumped.
			if (args.length == 0) {
				deptNames = getAllDepartments();
			}
			else {
				deptNames = args;
			}
			// A failure in any department escapes to the catch below and stops the remaining
			// departments.
			for (int i = 0; i < deptNames.length; i++) {
				String deptName = deptNames[i];
				// The HpickerCharge Class is loaded on first use and reused on later loop passes;
				// HpickerProblem below works the same way.
				new DumpHpickers(
					deptName,
					new PHpickerClient(hpickerChargeClass == null
						? (hpickerChargeClass = classForName("com.peltero.datamodel.HpickerCharge"))
						: hpickerChargeClass),
					HpickerCharge.TYPE_NOMENCLATURE,
					new PChargeNomenclatureClient(),
					"hpickercharge"
				).dump();
				new DumpHpickers(
					deptName,
					new PHpickerClient(hpickerProblemClass == null
						? (hpickerProblemClass = classForName("com.peltero.datamodel.HpickerProblem"))
						: hpickerProblemClass),
					HpickerProblem.TYPE_NOMENCLATURE,
					new PDiagnosisNomenclatureClient(),
					"hpickerdiagnosis"
				).dump();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private static String[] getAllDepartments() throws PelteRoException {
		// Called before dump opens a transaction, so this lookup takes none.
		PKList list = new PDepartmentClient().getAll();
		List res = new ArrayList();
		Iterator i = list.iterator();
		while (i.hasNext()) {
			Department dept = (Department)i.next();
			res.add(dept.getName());
		}
		return (String[])res.toArray(new String[res.size()]);
	}

	static Class hpickerChargeClass;
	static Class hpickerProblemClass;
	
	static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    }
	    catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
	
	/**
	 * Inner class rather than static, so it reads the outer instance's leafType, nomenClient,
	 * hpickerClient and trans.
	 */
	class Dumper {
		Writer writer;
		Department dept;
		PKList	list;
		
		public Dumper(Writer writer, Department dept, PKList list) {
			this.writer = writer;
			this.dept = dept;
			this.list = list;
		}
		
		public void dump() throws IOException, PelteRoException {
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Hpicker h = (Hpicker)i.next();
				// Branch rows and entries of another type are skipped; only matching leaves
				// produce output.
				if (h.getIsBranch() == 0 && h.getType() == leafType) {
					// The leaf's reference is looked up as a sync ID. A missing nomenclature gives
					// a warning and no row.
					Nomenclature nomen = (Nomenclature) nomenClient.getBySyncID(trans, (h.getReference()));
					if (nomen == null) {
						System.out.println("Warning: hpicker has dangling reference to nomenclature " + h.getReference());
						continue;
					}
					write(dept.getName());
					write(nomen.getCode());
					write(h.getDescription());
					write(String.valueOf(h.getSortOrder()));
					// The local list shadows the Dumper's field; it holds the ancestor
					// descriptions in root-first order.
					List list = getBranches(h);
					Iterator j = list.iterator();
					while (j.hasNext()) {
						String s = (String)j.next();
						write(s);
					}
					writer.write("\n");	
				}
			}
		}
		
		private List getBranches(Hpicker h) throws PelteRoException {
			List list = new LinkedList();
			// Climbs through parents until parent ID 0. Each description is inserted at the front,
			// so leaf → B → A (root) yields [A, B].
			while (h.getParentId() != 0L) {
				Hpicker current = h;
				h = (Hpicker)hpickerClient.getByDeptAndSyncId(trans, dept, h.getParentId(), false);
				if (h == null) {
					// something has a dangling parent, warn and quit
					System.out.println("Warning: hpicker " + current.getId() + " has danling parent " + current.getParentId());
					// Keeps the descriptions gathered before the missing parent; the row is still
					// written.
					break;
				}
				list.add(0, h.getDescription());
			}
			return list;
		}
		
		private void write(String s) throws IOException {
			// A field containing a comma or double quote is wrapped in quotes, and each inner
			// double quote becomes a single quote, so a"b,c is written as "a'b,c",. Other fields
			// are written unquoted.
			if (s.indexOf(',') > -1 || s.indexOf("\"") > -1) {
				writer.write("\"");
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					if (c == '"') {
						c = '\'';
					}
					writer.write(c);
				}
				writer.write("\"");				
			}
			else {
				writer.write(s);
			}
			writer.write(',');
		}
	}
}
