/*
 * Loads hierarchical picker trees from CSV files in dbinit: category branches with leaf entries
 * that reference nomenclature codes. main chooses the charge or diagnosis loader by file-name
 * prefix, and each loader builds an instance with the matching picker client, nomenclature client,
 * vocabulary and leaf type. load runs all rows in one transaction, committing every ten rows and
 * at the end, and aborting if anything throws. For each row, processLine resolves the department,
 * walks or creates the category path, then adds or updates the leaf, creating the nomenclature
 * when its code is unknown. A per-instance cache keyed by prefixed strings avoids repeated
 * department and category lookups.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerCharge;
import com.peltero.datamodel.HpickerProblem;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.DelimitedStreamTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;

public class LoadHpicker
{
	private PHpickerClient client;
	private PNomenclatureClient nomenClient;
	/**
	 * Keys are "dept-<name>" for departments and "cat-<parentId>-<name>-<departmentId>" for
	 * categories; the prefixes keep the two kinds from colliding.
	 */
	private HashMap cache = new HashMap();
	private PDepartmentClient departmentClient = new PDepartmentClient();
	private long leafType;
	/**
	 * Created in load and used by every helper, so the helpers only work while load is running.
	 */
	private Transaction trans;
	private int warnings = 0;
	private int vocab;
	private File file;
	/**
	 * Filled lazily by the static loader methods the first time each one runs.
	 */
	static Class hpickerProblemClass;
	static Class hpickerChargeClass;
	
	/**
	 * vocab is stored on each nomenclature this loader creates, and leafType is set on every leaf
	 * it writes.
	 */
	public LoadHpicker(File file, PHpickerClient client, PNomenclatureClient nomenClient, int vocab, long leafType)
	{
		this.file = file;
		this.client = client;
		this.nomenClient = nomenClient;
		this.leafType = leafType;
		this.vocab = vocab;
	}

	void warn(String warning)
	{
		System.out.println("Warning: "+warning);
		warnings++;
	}

	public void load() throws Exception {
		BufferedReader reader = null;
		try {
			int lineNumber = 1;
			System.out.println("Loading: "+file.getAbsolutePath());
			trans = new Transaction();
			trans.start();
			reader = new BufferedReader(new FileReader(file));
			String header = reader.readLine();
			// An empty file fails here, separately from a file whose first line has the wrong
			// header.
			if (header == null)
				throw new PelteRoException("File is empty");
			if (!header.startsWith("#Department")) {
				throw new PelteRoException("File has no header or is wrong format");
			}
			DelimitedStreamTokenizer stream = new DelimitedStreamTokenizer(reader, ',');
			int count = 0;
			Iterator line = null;
			while ((line = stream.nextLine()) != null) {
				lineNumber++;
				try {
					processLine(line, lineNumber);
				} catch (Exception ex) {
					System.err.print("Error: "+file+"("+lineNumber+"): ");
					throw ex;
				}
				// Commits after every tenth row: with 25 rows, commits happen after rows 10 and
				// 20, and the final commit covers the last 5.
				count++;
				if ((count % 10) == 0)
					trans.commit();
			}
			System.out.println("Done with "+file+"\nRows processed: "+count+" Warnings: "+warnings);
			trans.commit();
			trans.end();
			// Clearing trans marks success so the finally block does not abort; if any step
			// throws, trans is still set and gets aborted.
			trans = null;
		} finally {
			if (trans != null) {
				trans.abort();
			}
			if (reader != null)
				reader.close();
		}
	}
	/**
	 * Columns are department, code, description and sort order, followed by any number of category
	 * names from the root down. Blank category names are skipped and the path stays at the
	 * previous level, so "A,,B" yields A then B. With no categories the leaf hangs at parent id 0.
	 */
	private void processLine(Iterator line, int lineNumber) throws PelteRoException {
		String depName = (String)line.next();
		String code = (String)line.next();
		String description = (String)line.next();
		String sortOrder = (String)line.next();
		Department department = getDepartment(depName);
		if (department != null) {
			long departmentId = department.getId();
			Hpicker branch = null;
			while (line.hasNext()) {
				String subCat = (String)line.next();
				Hpicker subNode = obtainCategory(branch, subCat, departmentId, sortOrder);
				if (subNode != null)
					branch = subNode;
			}
			if (addLeaf(branch, code, description, departmentId, sortOrder) == null) {
				warn("Row: "+lineNumber+"Nomenclature with code "+code+" not found");
			}
		} else
			warn("Row: "+lineNumber+": Department '"+depName+"' not found.");
	}
	
	/**
	 * Returns null for a blank name, which tells processLine to keep the current branch. A parent
	 * id of 0 means top level. The result is cached whether it was found or newly created. The
	 * row's sort order is applied only when a branch is created, so existing branches keep theirs.
	 */
	Hpicker obtainCategory(Hpicker parent, String name, long departmentId, String sortOrder) throws PelteRoException
	{
		if (name == null || name.trim().length() == 0)
			return null;
		long parentId = 0;
		if (parent != null)
			parentId = parent.getSyncId();
		// For example, parent sync id 12, name "Labs" and department 4 give the key
		// "cat-12-Labs-4".
		String key = "cat-"+parentId+"-"+name+"-"+departmentId;
		Hpicker branch = (Hpicker)cache.get(key);
		if (branch == null) {
			branch = client.getBranch(trans, parentId, name, 7, departmentId);
			if (branch == null) {
				// Not stored yet: build a new branch owned by the department.
				branch = (Hpicker)client.generatePKSyncObject();
				branch.setSyncId(client.getUniqueId(trans));
				branch.setReference(0);
				branch.setIsBranch(1);
				branch.setType(0);
				branch.setParentId(parentId);
				branch.setDescription(name);
				branch.setOwnerType(Owner.TYPE_DEPARTMENT);
				branch.setOwnerId(departmentId);
				// A non-numeric sort order becomes a PelteRoException, which stops the load and
				// aborts the transaction.
				if (sortOrder != null && sortOrder.length() > 0) {
					try {
						branch.setSortOrder(Integer.parseInt(sortOrder));
					} catch (NumberFormatException ex) {
						throw new PelteRoException(ex);
					}
				}
				client.persistIt(trans, branch);
			}
			cache.put(key, branch);
		}
		return branch;
	}
	/**
	 * A leaf is found by parent, description and department and is not cached. An existing leaf
	 * has its sort order (when given), description, reference and type overwritten; ownership
	 * fields are set only on a new leaf.
	 */
	Hpicker addLeaf(Hpicker category, String code, String description, long departmentId, String sortOrder) throws PelteRoException
	{
		Nomenclature nomen = obtainNomenclature(code, description);
		if (nomen == null)
			return null;
		long parentId = category == null ? 0 : category.getSyncId();
		Hpicker leaf = client.getLeaf(trans, parentId, description, 7, departmentId);
		if (leaf == null) {
			leaf = (Hpicker)client.generatePKSyncObject();
			leaf.setSyncId(client.getUniqueId(trans));
			leaf.setIsBranch(0);
			leaf.setParentId(parentId);
			leaf.setOwnerType(Owner.TYPE_DEPARTMENT);
			leaf.setOwnerId(departmentId);
		}
		if (sortOrder != null && sortOrder.length() > 0) {
			try {
				leaf.setSortOrder(Integer.parseInt(sortOrder));
			} catch (NumberFormatException ex) {
				throw new PelteRoException(ex);
			}
		}
		leaf.setDescription(description);
		// Links the leaf to its nomenclature through the nomenclature's sync id.
		leaf.setReference(nomen.getSyncId());
		leaf.setType(leafType);
		client.persistIt(trans, leaf);
		return leaf;
	}
	/**
	 * Looks the code up first; an existing nomenclature is returned unchanged, so the CSV
	 * description does not update it. A new charge nomenclature also gets the description as its
	 * guideline and a maximum quantity of 10.
	 */
	Nomenclature obtainNomenclature(String code, String description) throws PelteRoException
	{
		Nomenclature nomen = nomenClient.getByCode(trans, code);
		if (nomen == null) {
			nomen = (Nomenclature)nomenClient.generatePKSyncObject();
			nomen.setSyncId(nomenClient.getUniqueId(trans));
			nomen.setCode(code);
			nomen.setVocabulary(vocab);
			nomen.setDescription(description);
			if (nomen instanceof ChargeNomenclature) {
				ChargeNomenclature c = (ChargeNomenclature)nomen;
				c.setGuideline(description);
				c.setMaxQuantity(10);
			}
			nomenClient.persistIt(trans, nomen);
		}
		return nomen;
	}
	/**
	 * Only departments that are found are cached, so a missing name is queried again on every row
	 * that uses it.
	 */
	Department getDepartment(String deptName) throws PelteRoException
	{
		String key = "dept-"+deptName;
		Department department = (Department)cache.get(key);
		if (department == null) {
			department = departmentClient.getByName(trans, deptName);
			if (department != null)
				cache.put(key, department);
		}
		return department;
	}
	
	/**
	 * File names are lowercased before matching, so "HpickerCharge_lab.CSV" goes to the charge
	 * loader, and files with other names are ignored. Each file gets its own transaction, and an
	 * exception stops the remaining files because the try block wraps the whole loop.
	 */
	public static void main(String[] args)
	{
		try {
			Mobilizer.getInstance().initialize(args, 33L);
			File dbinitDir = new ConfigFile("dbinit");
			File files[] = dbinitDir.listFiles();
			for (int i=0; i<files.length; i++) {
				File f = files[i];
				if (f.isFile()) {
					String name = f.getName().toLowerCase();
					if (name.endsWith(".csv")) {
						if (name.startsWith("hpickercharge")) {
							loadChargeHpicker(f);
						} else
						if (name.startsWith("hpickerdiagnosis")) {
							loadDiagnosisHpicker(f);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	/**
	 * The picker class is resolved once and kept in a static field for later calls.
	 */
	public static void loadDiagnosisHpicker(File f) throws Exception
	{
		new LoadHpicker(f,
			new PHpickerClient(hpickerProblemClass != null ? hpickerProblemClass: (hpickerProblemClass = loadClass("com.peltero.datamodel.HpickerProblem"))),
			new PDiagnosisNomenclatureClient(), Vocabulary.TYPE_ICD9, HpickerProblem.TYPE_NOMENCLATURE
		).load();
	}
	public static void loadChargeHpicker(File f) throws Exception
	{
		new LoadHpicker(f,
			new PHpickerClient(hpickerChargeClass != null ? hpickerChargeClass : (hpickerChargeClass = loadClass("com.peltero.datamodel.HpickerCharge"))),
			new PChargeNomenclatureClient(), Vocabulary.TYPE_CPT4, HpickerCharge.TYPE_NOMENCLATURE
		).load();
	}
	/**
	 * Wraps the checked ClassNotFoundException in an Error so it can be used inside the argument
	 * expressions above.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
