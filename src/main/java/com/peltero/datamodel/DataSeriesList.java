/*
 * Sorted list of DataSeries elements; the element class is looked up by name on first construction
 * and reused from the static field afterwards.
 */
package com.peltero.datamodel;

public class DataSeriesList extends PKSortedArrayList {
	static Class dataSeriesClass;

	public DataSeriesList() {
		super((dataSeriesClass == null) ? (dataSeriesClass = loadClass("com.peltero.datamodel.DataSeries")) : dataSeriesClass);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
