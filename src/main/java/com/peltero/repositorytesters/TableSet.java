/*
 * Holds an ordered tree of persistent-object classes and nested TableSets and runs schema work
 * over it: it generates drop, create, support, upgrade and cleanup SQL into a StringBuffer, or
 * applies creation, upgrade, verification and initialization through a Transaction. Every walk
 * visits elements in insertion order and recurses depth-first into nested sets. It makes a fresh
 * instance of each class through newPKPersistentObjectBase. The file and console overloads build
 * the whole buffer before writing or printing it. The no-argument transactional methods open a
 * Transaction, delegate to the overload taking it, end it, and print any exception instead of
 * throwing.
 */
package com.peltero.repositorytesters;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

class TableSet {
	/**
	 * Holds Class objects and TableSet instances together; the loops treat any entry that is not a
	 * TableSet as a Class, so any other type fails with ClassCastException. Duplicate entries are
	 * kept and processed once each.
	 */
	ArrayList elements = new ArrayList();

	public TableSet() {
	}

	public TableSet(Class repClass) {
		elements.add(repClass);
	}

	/**
	 * Searches depth-first and returns the first instance whose definition's unprefixed name
	 * equals defName ignoring case, or null when nothing matches; every class visited is
	 * instantiated just to read its definition, so a match late in the tree costs one instance per
	 * earlier class.
	 */
	public PKPersistentObjectBase getPersistentObject(String defName)
			throws PelteRoException {
		PKPersistentObjectBase obj = null;
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			obj = null;
			Object element = iter.next();
			if (element instanceof TableSet) {
				obj = ((TableSet) element).getPersistentObject(defName);
			} else {
				Class clazz = (Class) element;
				obj = newPKPersistentObjectBase(clazz);
			}
			// A nested set with no match yields null, and the search moves on to the next element
			// instead of stopping there.
			if (null == obj)
				continue;
			if (obj.getDefinition().getNameNoPrefix()
					.equalsIgnoreCase(defName))
				return obj;
		}
		return null;
	}

	public TableSet(Class[] repClasses) {
		for (int i = 0; i < repClasses.length; i++) {
			elements.add(repClasses[i]);
		}
	}

	public void addTable(Class repClass) {
		elements.add(repClass);
	}

	public void addTableSet(TableSet tableSet) {
		elements.add(tableSet);
	}

	public void generateDropScript(String fileName) throws IOException,
			PelteRoException {
		// The writer is opened before generation, so the file is created or truncated even if
		// generation then throws; the buffer is written only after the whole tree succeeds, and
		// finally closes the file either way.
		FileWriter file = new FileWriter(fileName);
		try {
			StringBuffer out = new StringBuffer();
			generateDropScript(out);
			file.write(out.toString());
		} finally {
			file.close();
		}
	}

	public void generateDropScript() throws IOException, PelteRoException {
		StringBuffer out = new StringBuffer();
		generateDropScript(out);
		System.out.println(out);
	}

	public void generateDropSupportScript(String fileName) throws IOException,
			PelteRoException {
		FileWriter file = new FileWriter(fileName);
		try {
			StringBuffer out = new StringBuffer();
			generateDropSupportScript(out);
			file.write(out.toString());
		} finally {
			file.close();
		}
	}

	public void generateDropSupportScript() throws IOException,
			PelteRoException {
		StringBuffer out = new StringBuffer();
		generateDropSupportScript(out);
		System.out.println(out);
	}

	public void generateCreateScript(String fileName) throws IOException,
			PelteRoException {
		FileWriter file = new FileWriter(fileName);
		try {
			StringBuffer out = new StringBuffer();
			generateCreateScript(out);
			file.write(out.toString());
		} finally {
			file.close();
		}
	}

	public void generateCreateScript() throws IOException,
			PelteRoException {
		StringBuffer out = new StringBuffer();
		generateCreateScript(out);
		System.out.println(out);
	}

	public void generateCreateSupportScript(String fileName)
			throws IOException, PelteRoException {
		FileWriter file = new FileWriter(fileName);
		try {
			StringBuffer out = new StringBuffer();
			generateCreateSupportScript(out);
			file.write(out.toString());
		} finally {
			file.close();
		}
	}

	public void generateCreateSupportScript() throws IOException,
			PelteRoException {
		StringBuffer out = new StringBuffer();
		generateCreateSupportScript(out);
		System.out.println(out);
	}

	/**
	 * Any failure here, including SQL or instantiation errors, is printed and swallowed, so the
	 * caller sees no exception and out may hold only part of the script.
	 */
	public void generateUpgradeScript(StringBuffer out) throws IOException,
			PelteRoException {
		Transaction trans = null;

		try {
			trans = new Transaction();
			trans.start();
			generateUpgradeScript(trans, out);
			trans.end();
			trans = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void doUpgrade() throws IOException, PelteRoException {
		Transaction trans = null;

		try {
			trans = new Transaction();
			trans.start();
			doUpgrade(trans);
			trans.end();
			trans = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Per-class failures are caught inside the private createTable, so this catch mainly sees
	 * failures opening or ending the Transaction.
	 */
	public void createTable() {
		Transaction trans = null;

		try {
			trans = new Transaction();
			trans.start();
			createTable(trans);
			trans.end();
			trans = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void createSupportSchema() {
		Transaction trans = null;

		try {
			trans = new Transaction();
			trans.start();
			createSupportSchema(trans);
			trans.end();
			trans = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void generateDropScript(StringBuffer out) throws IOException,
			PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).generateDropScript(out);
			} else {
				Class clazz = (Class) element;
				PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
				// Null is passed where the transactional methods pass a Transaction; text is
				// appended in element order, so a nested set's statements appear at the point
				// where that set was added.
				out.append(base.destroyStore(null));
			}
		}
	}

	public void generateDropSupportScript(StringBuffer out)
			throws IOException, PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).generateDropSupportScript(out);
			} else {
				Class clazz = (Class) element;
				PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
				out.append(base.destroySupportSchema(null));
			}
		}
	}

	public void generateCreateScript(StringBuffer out) throws IOException,
			PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).generateCreateScript(out);
			} else {
				Class clazz = (Class) element;
				PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
				out.append(base.createTable(null));
			}
		}
	}

	public void generateCreateSupportScript(StringBuffer out)
			throws IOException, PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).generateCreateSupportScript(out);
			} else {
				Class clazz = (Class) element;
				PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
				out.append(base.createSupportSchema(null));
			}
		}
	}

	/**
	 * Chooses per class from the live database: a table that passes isCreated gets alterTable text
	 * with the flag true, and any other gets createStore text, so a new class in an existing
	 * schema yields a create rather than an alter.
	 */
	public void generateUpgradeScript(Transaction trans, StringBuffer out)
			throws IOException, PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).generateUpgradeScript(trans, out);
			} else {
				Class clazz = (Class) element;
				PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
				if (isCreated(trans, base)) {
					out.append(base.alterTable(trans, true));
				} else {
					out.append(base.createStore(null));
				}
			}
		}
	}

	/**
	 * Makes the same create-or-alter choice as generateUpgradeScript but executes through trans,
	 * calling alterTable with the flag false and createStore with the transaction instead of null;
	 * return values are ignored.
	 */
	public void doUpgrade(Transaction trans) throws IOException,
			PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).doUpgrade(trans);
			} else {
				Class clazz = (Class) element;
				PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
				if (isCreated(trans, base))
					base.alterTable(trans, false);
				else
					base.createStore(trans);
			}
		}
	}

	public void generateCleanupScript(StringBuffer out) throws IOException,
			PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).generateCleanupScript(out);
			} else {
				Class clazz = (Class) element;
				PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
				out.append(base.cleanupStore());
			}
		}
	}

	/**
	 * Probes existence by running select count(1) against the definition's full name; no rows are
	 * read, and any SQLException, whatever its cause, counts as not created.
	 */
	private boolean isCreated(Transaction trans, PKPersistentObjectBase obj) {
		try {
			ResultSet rs = trans.getStatement().executeQuery(
					"select count(1) from " + obj.getDefinition().getName());
			rs.close();
		} catch (SQLException e) {
			return false;
		}
		return true;
	}

	/**
	 * The class needs an accessible no-argument constructor. Instantiation failures are rethrown
	 * as PelteRoException. A class that is not a PKPersistentObjectBase fails the cast with
	 * ClassCastException.
	 */
	PKPersistentObjectBase newPKPersistentObjectBase(Class clazz)
			throws PelteRoException {
		try {
			PKPersistentObjectBase base = (PKPersistentObjectBase) clazz
					.newInstance();
			return base;
		} catch (InstantiationException ex) {
			throw new PelteRoException(ex);
		} catch (IllegalAccessException ex) {
			throw new PelteRoException(ex);
		}
	}

	/**
	 * Each class runs in its own try, so a failing table is reported on standard error and the
	 * rest still run within the same transaction.
	 */
	private void createTable(Transaction trans) throws IOException,
			PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).createTable(trans);
			} else {
				Class clazz = (Class) element;

				try {
					PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
					base.createTable(trans);
					System.err.println("CREATED: " + clazz);
				}
				// catch the ones that don't create
				catch (Exception ex) {
					System.err.println("NOT created: " + clazz
							+ " error was: ");
					ex.printStackTrace();
				}

			}
		}
	}

	private void createSupportSchema(Transaction trans) throws IOException,
			PelteRoException {
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).createSupportSchema(trans);
			} else {
				Class clazz = (Class) element;
				try {
					PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
					base.createSupportSchema(trans);
					System.err.println("CREATED Support for: " + clazz);
				}
				// catch and display the ones that choke
				catch (Exception ex) {
					System.err.println("Did NOT create support for " + clazz
							+ " error was: ");
					ex.printStackTrace();
				}

			}

		}
	}

	/**
	 * Returns true only if every class and nested set verifies; &= evaluates its right side even
	 * after ret is false, so every element is still checked and reports into result. For example,
	 * three classes where the second throws give true, false, true, and the method returns false.
	 */
	public boolean verifyStore(Transaction trans, StringBuffer result)
			throws IOException, PelteRoException {
		boolean ret = true;
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				ret &= ((TableSet) element).verifyStore(trans, result);
			} else {
				Class clazz = (Class) element;
				try {
					PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
					ret &= base.verifyStore(trans, result);
				} catch (Exception ex) {
					System.err.println("Didn't Verify: " + clazz
							+ " error was: ");
					ex.printStackTrace();
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Unlike the other walks, this writes nothing to a buffer; each definition updates its parent
	 * foreign keys, and any exception stops the walk and propagates.
	 */
	public void initialize() throws IOException, PelteRoException {
		boolean ret = true;
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof TableSet) {
				((TableSet) element).initialize();
			} else {
				Class clazz = (Class) element;
				PKPersistentObjectBase base = newPKPersistentObjectBase(clazz);
				// initialize this def
				base.getDefinition().updateParentForeignKeys();
			}
		}
	}

}
