/*
 * Creates the repository schema in the database. It starts the Mobilizer with the leading
 * command-line arguments, creates the special tables in one transaction, and then creates the DDL
 * state table set and its support schema. It then handles each table set named after -defs in
 * three full passes: initialize, create tables, create support schema. Because of this order,
 * support objects such as foreign keys and triggers are built only after every listed table
 * exists. Any failure stops the run with a PelteRoException.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.StartupOptions;
import com.peltero.repository.Database;
import com.peltero.repository.Transaction;

import java.util.ArrayList;
import java.util.Iterator;

public class Create
{
	public static void main(String[] args) throws PelteRoException
	{
		try
		{
			ArrayList MainArgs = new ArrayList(), tables = new ArrayList();

			boolean ourArgs = false;
			// Arguments before the first -defs go to the Mobilizer and are echoed; later ones are
			// table set names, so "a b -defs X Y" gives MainArgs [a, b] and tables [X, Y].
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

			Mobilizer.getInstance().initialize((String[])MainArgs.toArray(new String[0]), StartupOptions.SO_MOBILIZERCONFIG);

			// create the special tables first

			Transaction trans = null;
			try
			{
				trans = new Transaction();
				trans.start();
				Database.getInstance().createSpecialTables(trans);
				trans.end();
				// The transaction is cleared only after end succeeds, so the finally block aborts
				// it only when a step inside it threw.
				trans = null;
			}
			catch (Exception ex)
			{
				throw new PelteRoException("Not created: Special Tables + Error was: ", ex);
			}
			finally
			{
				if (trans != null)
					trans.abort();
			}
			TableSet tableSet = null;

			try
			{
				tableSet = new DDLTableDefs();
				tableSet.createTable();
				System.err.println("Created: " + tableSet);
			}
			catch (Exception ex)
			{
				throw new PelteRoException("Not created: " + tableSet
						+ " + Error was: ", ex);
			}
			try
			{
				tableSet.createSupportSchema();
				System.err.println("Created: " + tableSet);
			}
			catch (Exception ex)
			{
				throw new PelteRoException("Not created: " + tableSet
						+ " + Error was: ", ex);
			}

			String def;
			String clazz;
			Iterator iter;

			for (iter = tables.iterator(); iter.hasNext();)
			{
				tableSet = null;
				def = (String)iter.next();
				// In each pass, a name is first tried as a TableSet subclass in this package. If
				// that class is absent, the class of that name in repositoryobjects is wrapped in
				// a plain TableSet.
				clazz = "com.peltero.repositorytesters." + def;
				try
				{
					tableSet = (TableSet)Class.forName(clazz).newInstance();
				}
				catch (ClassNotFoundException ex)
				{
					clazz = "com.peltero.repositoryobjects." + def;
				}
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
					tableSet.createTable();
					System.err.println("Created: " + clazz);
				}
				catch (Exception ex)
				{
					throw new PelteRoException("Not created: " + clazz
							+ " + Error was: ", ex);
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
					tableSet.createSupportSchema();
					System.err.println("Created FKs and triggers: " + clazz);
				}
				catch (Exception ex)
				{
					throw new PelteRoException("Not created: " + clazz
							+ " + Error was: ", ex);
				}
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// PelteRoExceptions from the steps keep their message; anything else is wrapped.
			if (exception instanceof PelteRoException)
				throw (PelteRoException)exception;
			throw new PelteRoException("Not created: Error was: ", exception);
		}
	}

}
