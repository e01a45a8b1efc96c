/*
 * Writes the schema creation DDL to createscript.sql in the working directory instead of running
 * it. It follows the same order as the live creation tool: the DDL state table set and its support
 * script first, then each named set initialized, scripted and support-scripted in three passes.
 * All output is appended to one buffer. Failures in a step are printed and skipped, so the script
 * can be partial; only setup or lookup errors end the run, with exit status 1.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.repository.Database;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class CreateScript
{
	public static void main(String[] args)
	{
		try
		{
			ArrayList MainArgs = new ArrayList(), tables = new ArrayList();

			boolean ourArgs = false;
			// Text before -defs is passed to the Mobilizer; each later argument names a table set.
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equals("-defs"))
				{
					ourArgs = true;
				}
				else if (ourArgs)
				{
					tables.add(args[i]);
				}
				else
				{
					System.out.println(args[i]);
					MainArgs.add(args[i]);
				}
			}

			Mobilizer.getInstance().initialize((String[])MainArgs.toArray(new String[0]), 8192L);

			File file = new File("createscript.sql");
			// The writer is opened before any generation, so an existing createscript.sql is
			// truncated even if nothing is produced.
			FileWriter writer = new FileWriter(file);
			StringBuffer out = new StringBuffer();
			TableSet tableSet = null;

			try
			{
				tableSet = new DDLTableDefs();
				tableSet.generateCreateScript(out);
				System.err.println("Created: " + tableSet);
			}
			catch (Exception ex)
			{
				System.err.println("Not created: " + tableSet
						+ " + Error was: ");
				ex.printStackTrace();
			}

			try
			{
				// This step runs even if the one above failed. When the constructor threw,
				// tableSet is null, and the resulting exception is reported by the catch below.
				tableSet.generateCreateSupportScript(out);
				System.err.println("Created: " + tableSet);
			}
			catch (Exception ex)
			{
				System.err.println("Not created: " + tableSet
						+ " + Error was: ");
				ex.printStackTrace();
			}

			String def;
			String clazz;
			Iterator iter;

			for (iter = tables.iterator(); iter.hasNext();)
			{
				tableSet = null;
				def = (String)iter.next();
				clazz = "com.peltero.repositorytesters." + def;
				try
				{
					tableSet = (TableSet)Class.forName(clazz).newInstance();
				}
				catch (ClassNotFoundException ex)
				{
					clazz = "com.peltero.repositoryobjects." + def;
				}
				// This lookup sits outside a try, so a name found in neither package ends the
				// whole run.
				if (tableSet == null)
					tableSet = new TableSet(Class.forName(clazz));
				tableSet.initialize();
			}

			for (iter = tables.iterator(); iter.hasNext();)
			{
				tableSet = null;
				def = (String)iter.next();
				clazz = "com.peltero.repositorytesters." + def;
				try
				{
					tableSet = (TableSet)Class.forName(clazz).newInstance();
				}
				catch (ClassNotFoundException ex)
				{
					clazz = "com.peltero.repositoryobjects." + def;
				}
				try
				{
					if (tableSet == null)
						tableSet = new TableSet(Class.forName(clazz));
					tableSet.generateCreateScript(out);
					System.err.println("Created: " + clazz);
				}
				catch (Exception ex)
				{
					System.err.println("Not created: " + clazz
							+ " + Error was: ");
					ex.printStackTrace();
				}
			}

			for (iter = tables.iterator(); iter.hasNext();)
			{
				tableSet = null;
				def = (String)iter.next();
				clazz = "com.peltero.repositorytesters." + def;
				try
				{
					tableSet = (TableSet)Class.forName(clazz).newInstance();
				}
				catch (ClassNotFoundException ex)
				{
					clazz = "com.peltero.repositoryobjects." + def;
				}
				try
				{
					if (tableSet == null)
						tableSet = new TableSet(Class.forName(clazz));
					tableSet.generateCreateSupportScript(out);
					System.err.println("Created Triggers and FKs: " + clazz);
				}
				catch (Exception ex)
				{
					System.err.println("Did not create Triggers and FKs: " + clazz
							+ " + Error was: ");
					ex.printStackTrace();
				}
			}

			// The special tables' text, returned when no transaction is given, is placed ahead of
			// the buffer, but only when some DDL was generated.
			if (out.length() > 0)
			{
				writer.write(Database.getInstance().createSpecialTables(null));
			}
			writer.write(out.toString());
			writer.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			System.exit(1);
		}
	}

}
