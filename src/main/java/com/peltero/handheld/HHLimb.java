/*
 * Builds records by walking a tree of limbs over an object graph. Each limb may call a no-argument
 * method on the object it receives, write the result into record fields by index, and pass the
 * result down to its branches. A method that returns a PKList makes the limb copy the records once
 * per list element. setMethod, addFieldDef and addBranch must run before load.
 */
package com.peltero.handheld;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.utils.PKUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

class HHLimb {

	private HHTableDefinition tableDefinition;
	private Object value;
	/**
	 * Integer indexes into tableDefinition's fields; load passes them to HHRecord.setValue.
	 */
	private ArrayList fieldDefs = new ArrayList();
	private Method method;
	/**
	 * Decides in load whether the records are copied per element or filled directly.
	 */
	private boolean methodReturnsList;
	private ArrayList branches = new ArrayList();

	public HHLimb(HHTable t) {
		this.tableDefinition = t.getDefinition();
	}

	public HHLimb(HHTableDefinition t) {
		this.tableDefinition = t;
	}

	protected void setValue(Object newValue) {
		value = newValue;
	}

	protected Object getValue() {
		return value;
	}

	protected void addFieldDef(int i) throws PelteRoException {
		fieldDefs.add(new Integer(i));
	}

	public boolean anyFieldDefs() {
		return fieldDefs.size() > 0;
	}

	protected void setMethod(Method m) throws PelteRoException {
		this.method = m;
		// A method with a void return type is rejected because load needs a value to store or pass
		// on.
		Class ret = method.getReturnType();
		if (ret == null || ret.equals(void.class)) {
			throw new PelteRoException(
				"Method in " + m.toString() + " returns no value");
		}
		if (PKUtils.isPKList(ret)) {
			methodReturnsList = true;
		} else {
			methodReturnsList = false;
		}
	}

	protected Method getMethod() {
		return method;
	}

	protected boolean getMethodReturnsList() {
		return methodReturnsList;

	}

	public void addBranch(HHLimb l) throws PelteRoException {

		String s;

		if (l.getMethod() == null) {
			s = "HHLimb: Cannot add limb with null method.";
			throw new PelteRoException(s);
		}

		// getBranch compares Method references with ==, so uniqueness is by object identity.
		if (getBranch(l.getMethod()) != null) {
			s = "HHLimb: Duplicate methods in limb.";
			throw new PelteRoException(s);
		}

		branches.add(l);

	}

	public HHLimb getBranch(Method m) {
		for (int i = 0; i < branches.size(); i++) {
			HHLimb b = (HHLimb) branches.get(i);
			if (b.getMethod() == m) {
				return b;
			}
		}
		return null;
	}

	/**
	 * A limb with no method, such as the root, takes the incoming object as its value. The method
	 * is invoked with no arguments.
	 */
	public ArrayList load(ArrayList records, Object incoming)
		throws PelteRoException {

		String s;

		if (method == null) {
			value = incoming;
		} else {

			try {

				value = method.invoke(incoming, null);
			} catch (IllegalAccessException e) {
				s =
					"HHLimb.load: Trouble involving "
						+ method
						+ " on "
						+ incoming;
				throw new PelteRoException(s, e);
			} catch (InvocationTargetException e) {
				s =
					"HHLimb.load: Trouble involving "
						+ method
						+ " on "
						+ incoming;
				throw new PelteRoException(s, e);
			}

		}

		if (methodReturnsList) {

			// A list can't be stored in a field, so every field bound here is named in the error.
			if (anyFieldDefs()) {
				s = "HHLimb.load: A field cannot be a list.";
				//build a meaningful error message.
				int max = fieldDefs.size();
				Integer fdi;
				for (int i = 0; i < max; i++) {
					fdi = (Integer) fieldDefs.get(i);
					s += "\nfield: "
						+ tableDefinition.getFieldDefinition(fdi).toString();
				}
				throw new PelteRoException(s);
			}

			// Replicate the records for each element of the list,
			// load the branches on each copy and merge the output.
			PKList list = (PKList) value;
			ArrayList allRecs = new ArrayList();

			if (list == null) {
				throw new PelteRoException(
					"HHLimb.load: PKList cannot be null. "
						+ "Incoming "
						+ incoming
						+ " method "
						+ method
						+ " tableDefinition "
						+ tableDefinition);
			}

			Iterator j = list.iterator();

			// Example: 2 records and a 3-element list give three copies of the 2 records, one copy
			// per element, for 6 records in all. An empty list returns an empty list.
			while (j.hasNext()) {

				ArrayList dupRecs =
					HHRecord.replicate(records);
				allRecs.addAll(loadBranches(dupRecs, j.next()));
			}

			return allRecs;

		} else if (anyFieldDefs() && value != null) {
			// a fieldDef need not be followed by a traversal list.

			int maxFd = fieldDefs.size();
			Integer fdi;
			int fdii;
			for (int i = 0; i < maxFd; i++) {
				fdi = (Integer) fieldDefs.get(i);
				fdii = fdi.intValue();
				try {
					int max = records.size();
					for (int j = 0; j < max; j++) {
						HHRecord r = (HHRecord) records.get(j);
						// Every record gets the same value object.
						r.setValue(fdii, value);
					}
				} catch (Exception e) {
					HHFieldDefinition fd =
						tableDefinition.getFieldDefinition(fdi);
					s =
						"HHLimb.load: trying to set value in\n{"
							+ fd.toString()
							+ "} to {"
							+ value
							+ "}";
					throw new PelteRoException(s, e);
				}
			}
		}

		return loadBranches(records, value);

	}

	/**
	 * The branches are chained: each one receives the record list returned by the one before it.
	 * So if one branch copies the records per list element, the later branches fill the larger
	 * set.
	 */
	private ArrayList loadBranches(ArrayList records, Object incoming)
		throws PelteRoException {
		for (int i = 0; i < branches.size(); i++) {
			HHLimb branch = (HHLimb) branches.get(i);
			records = branch.load(records, incoming);
		}
		return records;
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * Each level adds one tab of indent, and branches print at depth + 1.
	 */
	public String toString(int depth) {

		String indent = "\n";
		String ret;
		for (int i = 0; i < depth; i++) {
			indent += "\t";
		}

		ret = indent + "Limb[" + depth + "]: ";
		ret += " { Method: "
			+ ((method != null)
				? method.getName() + " " + methodReturnsList
				: "none")
			+ " } ";

		ret += " { FieldDefs: ";
		if (fieldDefs.size() != 0) {
			for (int i = 0; i < fieldDefs.size(); i++) {
				// fieldDefs holds indexes into the table definition
				ret += tableDefinition.getFieldDefinition(
					(Integer) fieldDefs.get(i)).getSname() + " ";
			}
			ret += " } ";
		} else {
			ret += "none } ";
		}

		ret += " { Value: " + ((value != null) ? value.toString() : "none")
			+ " } ";

		for (int i = 0; i < branches.size(); i++) {
			HHLimb b = (HHLimb) branches.get(i);
			ret += b.toString(depth + 1);
		}
		return ret;

	}

}
