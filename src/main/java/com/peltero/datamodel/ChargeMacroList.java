/*
 * A charge transaction list whose element class is ChargeMacro, looked up once and cached.
 */
package com.peltero.datamodel;

public class ChargeMacroList extends ChargeTransactionList {
	static Class chargeMacroClass;

	public ChargeMacroList() {
		super((chargeMacroClass == null) ? (chargeMacroClass = loadClass("com.peltero.datamodel.ChargeMacro")) : chargeMacroClass);
	}
}
