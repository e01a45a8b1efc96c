/*
 * Writes rows of one class as a CSV file: the constructor opens a working file, takes the row
 * class's declared fields as columns and writes their names as the header, each print writes one
 * line of those fields' String values, and close renames the working file into place. The finished
 * name joins the name with codeType, and earlier files of that name are first shifted into
 * numbered hidden copies.
 */
package com.peltero.loader.refdata;

import com.peltero.utils.PKUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes data to an output file. 
 */
public class OutputFile {
	public OutputFile( String name, Class rowClass, String codeType)
	  throws IOException
	{
		this.name = name;
		this.codeType = codeType;
		this.rowClass = rowClass;

		// Rows go to name + ".csv.processing" until close renames the file.
		file = createTempFile( name );
		out = new BufferedWriter( new FileWriter( file));

		columns = new ArrayList();
		Field[] fields = rowClass.getDeclaredFields();
		for( int i = 0; i < fields.length; i++) {
			columns.add( fields[i]);
		}
		printHeader();
	}

	public void print( Object row) 
	  throws IllegalAccessException, IOException
	{
		// A null row fails here at getClass.
		if( ! rowClass.isAssignableFrom( row.getClass())) { 
			throw new IllegalArgumentException("invalid row for rowClass " + rowClass.getName());
		}

		StringBuffer record = new StringBuffer();
		for( Iterator i = columns.iterator(); i.hasNext(); ) {
			Field field = (Field) i.next();
			// Each column field must hold a String or null; a value of any other type fails this
			// cast.
			String value = (String) field.get(row);
			if( record.length() > 0) record.append( ',');
			record.append( clean( value));
		}
		out.write( record + newline);
		out.flush();
		records++;
	}

	public int getRecords() { return records; }
	private String clean( String s) {
		if( null == s) return "";
		// Quotes a value only if it holds a comma or a quote, doubling inner quotes: a"b is
		// written as "a""b".
		if( s.indexOf(',') < 0 && s.indexOf('"') < 0) return s;
		s = PKUtils.replaceSubstring( s, "\"", "\"\"");
		return "\"" + s + "\"";
	}

	public void close()
	  throws IOException
	{
		out.close();
		File finished = createFile( name);
		file.renameTo( finished);
	}

	private void printHeader()
	  throws IOException
	{
		StringBuffer header = new StringBuffer();
		for( Iterator i = columns.iterator(); i.hasNext(); ) {
			Field field = (Field) i.next();
			if( header.length() > 0) header.append(',');
			header.append( field.getName());
		}
		out.write( header + newline);
		out.flush();
	}


	private File createTempFile( String name) {
		return new File(makeName(name, 0) + ".processing");
	}

	private File createFile( String name) {
		name += codeType;
		// rename all the numbered file names.
		for( int i = 10; i >= 0; i--) {
			File dest = new File( makeName( name, i+1));
			File src = new File( makeName( name, i));
			if( dest.exists()) dest.delete();
			if( src.exists()) src.renameTo( dest);
		}
		return new File( makeName( name, 0));
	}

	private String makeName( String name, int count) {
		if( count > 0) {
			return "." + name + "." + count + ".csv";
		} else {
			return name + ".csv";
		}
	}
	private String codeType;
	private static final String newline = System.getProperty("line.separator");
	private File file;
	private Class rowClass;
	private Writer out;
	private List columns;
	private String name;
	private int records = 0;
}
