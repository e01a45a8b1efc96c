/*
 * Loads service-site reference data from CSV files into the repository. Each file is loaded in its
 * own transaction. Each parsed row either updates the stored value with the same sync id or
 * creates a new one. The row then sets the value's name, its abbreviation and a numeric meaning
 * derived from the type column, and the value is persisted. A row that throws stops its file, and
 * that file's transaction is aborted.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.persistencemodel.PServiceSiteClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.CsvParser;

import java.io.File;
import java.io.IOException;

public class LoadServiceSites {

	/**
	 * One parsed CSV record. CsvParser is built with this class, and nextRow returns instances of
	 * it one per row, then null once the file is exhausted.
	 */
	public static class Row {
		public long id;
		public String name;
		public String abbrev_name;
		public String type; // "inpatient", "outpatient", "office"
	}

	public static void main(String [] args)
	{
		try {
			// Reads servicesites.csv from the working directory. Any exception is only printed.
			main(args, new String[] { "servicesites.csv" });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void main(String [] startupArgs, String [] fileNames) throws Exception
	{
		Mobilizer.getInstance().initialize(startupArgs, 1L);
		// Files load in order, each in its own transaction. An exception on a later file stops the
		// loop, but files whose transactions already ended are left as they are.
		for (int i = 0; i < fileNames.length; i++) {
			load(new File(fileNames[i]));
		}
	}
	
	public static void load(File file) throws PelteRoException, IOException, IllegalAccessException
	{
		Transaction trans = null;
		try {
			trans = new Transaction();
			trans.start();
			System.out.println("Loading " + file.getAbsolutePath());
			// The Row class is looked up on first use and cached in rowClass for later calls.
			CsvParser parser = new CsvParser(file, rowClass == null ? (rowClass = classForName("com.peltero.repositoryupkeep.LoadServiceSites$Row")) : rowClass);
			PServiceSiteClient client = new PServiceSiteClient();
			Row row;
			while ((row = (Row)parser.nextRow()) != null) {
				ReferenceDataValue serviceSite = (ReferenceDataValue)client.getBySyncID(trans, row.id);
				if (serviceSite == null) {
					serviceSite = (ReferenceDataValue)client.generatePKSyncObject();
					serviceSite.setId(row.id);
				}
				serviceSite.setName(row.name);
				serviceSite.setAbbrevName(row.abbrev_name);
				// The type match ignores case: inpatient gives meaning 1, outpatient 2 and office
				// 3. Anything else, including a null type, throws and aborts the whole file.
				if ("inpatient".equalsIgnoreCase(row.type))
					serviceSite.setMeaning(1L);
				else if ("outpatient".equalsIgnoreCase(row.type))
					serviceSite.setMeaning(2L);
				else if ("office".equalsIgnoreCase(row.type))
					serviceSite.setMeaning(3L);
				else
					throw new PelteRoException("Unknown service site type (expected inpatient, outpatient, or office): " + row.type);
				client.persistIt(trans, serviceSite);
			}
			trans.end();
			// Clearing trans marks success, so the finally block does not abort.
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}

	static Class rowClass;
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
