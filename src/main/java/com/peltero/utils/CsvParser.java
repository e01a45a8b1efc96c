package com.peltero.utils;

import com.peltero.central.PelteRoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Class that parses a CSV file and builds objects of a row class from the contents of the file.
 * 
 */
public class CsvParser {
	
	private Class rowClass;
	private BufferedReader reader;
	private DelimitedStreamTokenizer tokenizer;
	private ArrayList columns = new ArrayList();
	
	/** Constructor that creates a CSV parser 
	 * @throws PelteRoException exception thrown by PelteRo
	 * @throws IOException exception thrown by a non-existent file or file path
	 */
	public CsvParser(File file, Class rowClass) throws IOException, PelteRoException {
		this.rowClass = rowClass;
		reader = new BufferedReader(new FileReader(file));
		tokenizer = new DelimitedStreamTokenizer(reader, ',');
		// The first record is the header row. Header names are matched to declared fields of the
		// row class.
		ArrayList headers = tokenizer.nextArray();
		Map fieldMap = hashFields(rowClass);
		Field genericField = (Field) fieldMap.get("_generic");
		// A _generic field must accept a Map, because it collects columns that have no matching
		// field.
		if (null != genericField && !genericField.getType().isAssignableFrom((Column.mapClass==null)?(Column.mapClass = Column.classForName("java.util.Map")) : Column.mapClass)) {
			reader.close();
			throw new PelteRoException("Error: _generic field in class " + rowClass.getName() + " is not a Map");
		}
		// A column's index is its position in the header. An unmatched name goes into the _generic
		// map if there is one, and is otherwise dropped with a message.
		for (int index = 0; index < headers.size(); index++) {
			String columnName = (String) headers.get(index);
			Field field = (Field) fieldMap.get(columnName);
			if (null != field) {
				Column column = Column.newColumn(rowClass, columnName, index);
				columns.add(column);
			} else if (null != genericField) {
				GenericColumn column = new GenericColumn(columnName, index, genericField);
				columns.add(column);
			} else {
				System.out.println("Column ignored: " + columnName);
			}
		}
	}
	
	/**
	 * Only fields declared directly on the row class are found, not inherited ones. They must be
	 * accessible without setAccessible, or binding throws IllegalAccessException.
	 */
	private Map hashFields(Class rowClass) {
		Map fieldMap = new HashMap();
		Field[] fields = rowClass.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			fieldMap.put(fields[i].getName(), fields[i]);
		}
		return fieldMap;
	}
	
	/**
	 * Returns null once the file is exhausted, and then closes the file. Each data line gets a new
	 * row instance.
	 */
	public Object nextRow() throws IOException, PelteRoException, IllegalArgumentException, IllegalAccessException {
		Object row = null;
		ArrayList array = (reader != null) ? tokenizer.nextArray() : null;
		if (array != null) {
			row = PKUtils.newInstance(rowClass);
			for (int i = 0; i < columns.size(); i++) {
				Column column = (Column) columns.get(i);
				// A line with fewer fields than the header makes values.get(index) throw
				// IndexOutOfBoundsException.
				column.bindData(row, array);
			}
		} else if (reader != null) {
			reader.close();
			reader = null;
		}
		return row;
	}
	
	/**
	 * Debug output: String[] elements are followed by ";" and all other fields by ",".
	 */
	static void dump(Object row) throws Exception {
		Field[] fields = row.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			Object v = field.get(row);
			if (v instanceof String[]) {
				String[] a = (String[]) v;
				for (int j = 0; j < a.length; j++) {
					System.out.print(a[j] + ";");
				}
			} else {
				System.out.print(field.get(row) + ",");
			}
		}
		System.out.println("");
	}
	
	abstract static class Column {
		String columnName;
		int index;
		Field field;
		private static HashMap columnTypes = new HashMap();

		static{
			columnTypes.put((Column.stringClass==null)?(stringClass = classForName("java.lang.String")):Column.stringClass,
				(Column.stringColumnClass ==null)? (stringColumnClass = classForName("com.peltero.utils.CsvParser$StringColumn")):(Column.stringColumnClass));
			columnTypes.put((Column.stringArrayClass==null)?(stringArrayClass = classForName("[Ljava.lang.String;")):Column.stringArrayClass,
					(Column.stringArrayColumnClass ==null)? (stringArrayColumnClass = classForName("com.peltero.utils.CsvParser$StringArrayColumn")):(Column.stringArrayColumnClass));
			columnTypes.put(Long.TYPE,
					(Column.longColumnClass ==null)? (longColumnClass = classForName("com.peltero.utils.CsvParser$LongColumn")):(Column.longColumnClass));
			columnTypes.put(Integer.TYPE,
					(Column.intColumnClass ==null)? (intColumnClass = classForName("com.peltero.utils.CsvParser$IntColumn")):(Column.intColumnClass));
			columnTypes.put((Column.longArrayClass==null)?(longArrayClass = classForName("[J")):Column.longArrayClass,
					(Column.longArrayColumnClass ==null)? (longArrayColumnClass = classForName("com.peltero.utils.CsvParser$LongArrayColumn")):(Column.longArrayColumnClass));
			columnTypes.put((Column.intArrayClass==null)?(intArrayClass = classForName("[I")):Column.intArrayClass,
					(Column.intArrayColumnClass ==null)? (intArrayColumnClass = classForName("com.peltero.utils.CsvParser$IntArrayColumn")):(Column.intArrayColumnClass));
		}
		
		/** Constructor that creates a column bound to a field of the row class.
		 * 
		 */
		public Column(String columnName, int index, Field field) {
			this.columnName = columnName;
			this.index = index;
			this.field = field;
		}
		
		/** Function that takes the value at this column's index from an array and binds it to the row.
		 * 
		 * @param row object serving as the bridge between column and data
		 * @param values array containing values to be bound to the row
		 * @throws IllegalAccessException an exception thrown when the field cannot be accessed
		 * @throws IllegalArgumentException an exception thrown by falsely passed in method argument
		 */
		void bindData(Object row, ArrayList values) throws IllegalArgumentException, IllegalAccessException  {
			bindData(row, (String) values.get(index));
		}
		
		/** Binds data to a specific column.
		 * 
		 * @param row object serving as the bridge between column and data
		 * @param value value to be bound to a specific column
		 * @throws IllegalAccessException an exception thrown when the field cannot be accessed
		 * @throws IllegalArgumentException an exception thrown by falsely passed in method argument
		 */
		abstract void bindData(Object row, String value) throws IllegalArgumentException, IllegalAccessException ;

		/** Function that builds a column of the type matching the named field of the row class.
		 * 
		 * @param rowClass class being parsed and with which a new column will be constructed
		 * @param columnName name of the column
		 * @param index index of column
		 * @throws PelteRoException exception thrown by a non-existent column
		 * @return a column containing specific data
		 */
		static Column newColumn(Class rowClass, String columnName, int index) throws PelteRoException  {
			Field field = null;
			try {
				// Only names already found in the field map reach here, so this exception is
				// normally just wrapped.
				field = rowClass.getDeclaredField(columnName);
			} catch (NoSuchFieldException e) {
				throw new PelteRoException(e);
			}
			Column column = null;
			if (field != null) {
				Class type = field.getType();
				// The lookup uses the exact type, so a wrapper such as Integer is treated as
				// unsupported.
				Class columnType = (Class) columnTypes.get(type);
				if (columnType == null) {
					throw new IllegalArgumentException("Column " + columnName + " has unsupported type " + type);
				}
				column = newColumn(columnType, columnName, index, field);
			}
			return column;
		}

		/** Function that constructs a new column of the given column class. 
		 * 
		 * @param columnClass class being parsed and with which a new column will be constructed
		 * @param columnName name of the column
		 * @param index index of column
		 * @param field the field the column binds to
		 * @throws PelteRoException exception thrown by PelteRo
		 * @return column containing a specific type of data
		 */
		static Column newColumn(Class columnClass, String columnName, int index, Field field) throws PelteRoException {
			try {
				// Every Column subclass needs a public (String, int, Field) constructor. Without
				// one, this throws a PelteRoException.
				Constructor ctor = columnClass.getConstructor(new Class[] { 
						(stringClass==null)?(stringClass = classForName("java.lang.String")):stringClass, Integer.TYPE, 
						(fieldClass==null) ? (fieldClass = classForName("java.lang.reflect.Field")) :(fieldClass)} );
				return (Column) ctor.newInstance(new Object[] { columnName, new Integer(index), field} );
			} catch (NoSuchMethodException e) {
				throw new PelteRoException(e);
			} catch (InstantiationException e) {
				throw new PelteRoException(e);
			} catch (IllegalAccessException e) {
				throw new PelteRoException(e);
			} catch (IllegalArgumentException e) {
				throw new PelteRoException(e);
			} catch (InvocationTargetException e) {
				throw new PelteRoException(e);
			}
		}

		// Loads a class by name; a missing class becomes a NoClassDefFoundError
		static Class classForName(String str){
			try{
				return Class.forName(str);
			}catch(ClassNotFoundException cnfEx){
				throw new NoClassDefFoundError(cnfEx.getMessage());
			}			
		}		
		static Class fieldClass;
		static Class stringClass;
		static Class mapClass;
		static Class stringColumnClass;
		static Class stringArrayClass;
		static Class stringArrayColumnClass;
		static Class longColumnClass;
		static Class intColumnClass;
		static Class longArrayClass;
		static Class longArrayColumnClass;
		static Class intArrayClass;
		static Class intArrayColumnClass;
	}
	
	static class GenericColumn extends Column {
		
		public GenericColumn(String columnName, int index, Field field) {
			super(columnName, index, field);
		}
		
		void bindData(Object row, String value) throws IllegalArgumentException, IllegalAccessException  {
			// The row class must already create the _generic map. A null map here throws
			// NullPointerException.
			Map genericFields = (Map) field.get(row);
			genericFields.put(columnName, value);
		}
	}
	
	static class StringColumn extends Column {
		
		public StringColumn(String columnName, int index, Field field) {
			super(columnName, index, field);
		}
		void bindData(Object row, String value) throws IllegalArgumentException, IllegalAccessException  {
			// The tokenizer never produces null fields, so an empty cell is stored as "".
			field.set(row, value);
		}
	}
	
	static class StringArrayColumn extends Column {
		
		public StringArrayColumn(String columnName, int index, Field field) {
			super(columnName, index, field);
		}
		void bindData(Object row, String value) throws IllegalArgumentException, IllegalAccessException  {
			String[] strings = PKUtils.parseStringArray(value);
			field.set(row, strings);
		}
	}

	
	static class IntColumn extends Column {
		
		public IntColumn(String columnName, int index, Field field) {
			super(columnName, index, field);
		}
		void bindData(Object row, String value) throws IllegalArgumentException, IllegalAccessException  {
			// Empty cells arrive as "", not null, and Integer.parseInt("") throws
			// NumberFormatException.
			if (value != null) {
				field.setInt(row, Integer.parseInt(value));
			}
		}
	}
	
	static class LongColumn extends Column {
		
		public LongColumn(String columnName, int index, Field field) {
			super(columnName, index, field);
		}
		void bindData(Object row, String value) throws IllegalArgumentException, IllegalAccessException  {
			// An empty cell throws NumberFormatException, as in IntColumn.
			if (value != null) {
				field.setLong(row, Long.parseLong(value));
			}
		}
	}

	
	static class LongArrayColumn extends Column {
		
		public LongArrayColumn(String columnName, int index, Field field) {
			super(columnName, index, field);
		}
		void bindData(Object row, String value) throws IllegalArgumentException, IllegalAccessException  {
			long[] longs = PKUtils.parseLongArray(value);
			field.set(row, longs);
		}
	}
	
	static class IntArrayColumn extends Column {
		
		public IntArrayColumn(String columnName, int index, Field field) {
			super(columnName, index, field);
		}
		void bindData(Object row, String value) throws IllegalArgumentException, IllegalAccessException  {
			int[] ints = PKUtils.parseIntArray(value);
			field.set(row, ints);
		}
	}
}
