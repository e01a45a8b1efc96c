/*
 * Reads CSV rows of module name and active flag and creates or updates one Module per row inside a
 * single Transaction. A row's id is the static MODULE_ID of class com.peltero.apps.<name>, read by
 * reflection. The Module with that sync id is fetched or created fresh, then given the name, id
 * and flag, and persisted. An exception from any row skips end() and leaves trans non-null, so the
 * finally block aborts.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.Module;
import com.peltero.persistencemodel.PModuleInventoryClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.CsvParser;

import java.io.File;
import java.lang.reflect.Field;

public class LoadActiveModules
{
	/**
	 * Row class handed to CsvParser, resolved by name on the first load and reused on later loads.
	 */
	static Class rowClass;

	public static void main(String[] args)
	{
		try
		{
			Mobilizer.getInstance().initialize(args, 1L);
			load(new File("activemodules.csv"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Loads each named file in turn, each in its own transaction; unlike the one-argument main, it
	 * does not call Mobilizer initialize.
	 */
	public static void main(String[] startupArgs, String[] fileNames) throws Exception
	{
		for (int i = 0; i < fileNames.length; i++)
			load(new File(fileNames[i]));
	}

	public static void load(File file) throws Exception
	{
		Transaction trans = null;

		try
		{
			trans = new Transaction();
			trans.start();
			System.out.println("Loading " + file.getAbsolutePath());
			CsvParser parser = new CsvParser(file, (rowClass != null) ? rowClass : (rowClass = classForName("com.peltero.repositoryupkeep.LoadActiveModules$Row")));
			PModuleInventoryClient client = new PModuleInventoryClient();
			for (Row row = null; (row = (Row)parser.nextRow()) != null;)
			{
				// A name with no matching com.peltero.apps class, or no MODULE_ID field,
				// throws and aborts the whole file.
				long moduleId = resolveId(row.name);
				Module module = (Module)client.getBySyncID(trans, moduleId);
				if (module == null)
				{
					module = new Module();
				}
				module.setName(row.name);
				module.setId(moduleId);
				// Boolean.valueOf(String) gives TRUE only for "true" in any case; any other text,
				// including null, gives FALSE.
				module.setActive(Boolean.valueOf(row.active));
				System.out.println("Module: " + row.name + " ID:" + moduleId + " Active:" + module.getActive());
				client.persistIt(trans, module);
			}
	
			trans.end();
			trans = null;
		}
		finally
		{
			if (trans != null)
				trans.abort();
		}
	}

	/** Reads the MODULE_ID constant of the named application class. */
	private static long resolveId(String appName) throws Exception
	{
		Class clazz = Class.forName("com.peltero.apps." + appName);
		Field f = clazz.getDeclaredField("MODULE_ID");
		// A null target works because the field is read as static; int, short, byte or char values
		// widen to long.
		return f.getLong(null);
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			// Turns the checked exception into an Error, so the call can sit inside the expression
			// in load.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Has a public no-argument constructor and public fields, the shape CsvParser is given through
	 * rowClass.
	 */
	public static class Row
	{
		public String name;
		public String active;

		public Row()
		{
		}
	}

}
