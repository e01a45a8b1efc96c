/*
 * Describes one named filter: a list of values that are Longs or Strings, an optional special
 * argument, and the accessor method it applies to. setMethods parses a method name through
 * HHFieldDefinition.parseMethodsFromString into the methods list and the root class, and allows at
 * most one method. toString reads methods, so setMethods must run before it is called.
 */
package com.peltero.handheld;

import com.peltero.central.PelteRoException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class HHFilter {

	private String name;

	/**
	 * Holds Long and String entries in the order they were added; getFilterValues hands out this
	 * same list, not a copy.
	 */
	private ArrayList filterValues = new ArrayList();

	private String specialArg;

	/**
	 * Set from the return value of parseMethodsFromString.
	 */
	private Class root;
	private ArrayList methods;

	public HHFilter() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addFilterValueLong(long value) {
		filterValues.add(new Long(value));
	}

	public void addFilterValueString(String value) {
		filterValues.add(value);
	}

	public ArrayList getFilterValues() {
		return filterValues;
	}

	public String toString() {
		StringBuffer returnString = new StringBuffer();
		returnString.append(name);
		returnString.append(" SpecialArg: " + specialArg + " Values: ");
		Iterator iter = filterValues.iterator();
		while (iter.hasNext()) {
			returnString.append(iter.next() + " ");
		}
		for (int i = 0; i < methods.size(); i++) {
			returnString.append(
				" MethodName: " + ((Method) methods.get(i)).toString());
		}
		return returnString.toString();
	}

	// currently filters will need only one method, thus only supporting one
	// deep.
	public void setMethods(String methodName) throws PelteRoException {
		// A fresh list on each call, so an earlier parse never leaks into this one.
		methods = new ArrayList();
		root = HHFieldDefinition.parseMethodsFromString(
			methodName,
			methods,
			true);
		// The check runs after parsing, so methods and root already hold the rejected result when
		// this throws.
		if (methods.size() > 1) {
			throw new PelteRoException(
				"HHFilter.setMethods: Cannot currently have methods more than one deep: "
					+ methodName);
		}
	}

	public ArrayList getMethods() {
		return methods;
	}

	public void setSpecialArg(String specialArg) {
		this.specialArg = specialArg;
	}

	public String getSpecialArg() {
		return specialArg;
	}

}
