/*
 * Generates drop DDL for the support schema of each table set named after -defs, then of the DDL
 * state set, into destroysupportscript.sql. With -deneuter it runs that script in one transaction
 * and stops at the first failing statement. Generation failures are printed and skipped; other
 * errors exit with status 1.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.repository.Transaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class DestroySupport
{
	public static void main(String[] args)
	{
		boolean deneuter = false;
		try
		{
			ArrayList MainArgs = new ArrayList(), tables = new ArrayList();

			boolean ourArgs = false;
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equals("-defs"))
				{
					ourArgs = true;
				}
				else
				{
					// The -deneuter flag is still added to MainArgs or tables, depending on
					// whether it comes before -defs.
					if(args[i].equals("-deneuter"))
						deneuter=true;						
					if (ourArgs)
					{
						tables.add(args[i]);
					}
					else
					{
						System.out.println(args[i]);
						MainArgs.add(args[i]);
					}
				}
			}

			Mobilizer.getInstance().initialize((String[])MainArgs.toArray(new String[0]));

			File file = new File("destroysupportscript.sql");
			FileWriter writer = new FileWriter(file);
			StringBuffer out = new StringBuffer();

			for (Iterator iter = tables.iterator(); iter.hasNext();)
			{
				String def = (String)iter.next();
				String clazz = "com.peltero.repositorytesters." + def;
				TableSet tableSet = null;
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
					tableSet.generateDropSupportScript(out);
					System.err.println("Destroyed support for: " + clazz);
				}
				catch (Exception ex)
				{
					System.err.println("Didn't destroy support for: " + clazz
							+ " + Error was: ");
					ex.printStackTrace();
				}
			}
			TableSet tableSet = null;
			try
			{
				tableSet = new DDLTableDefs();
				// This runs after the named sets, matching the order used for the table drop
				// script.
				tableSet.generateDropSupportScript(out);
				System.err.println("Destroyed support for: " + tableSet);
			}
			catch (Exception ex)
			{
				System.err.println("Didn't destroy support for: " + tableSet
						+ " + Error was: ");
				ex.printStackTrace();
			}
			writer.write(out.toString());
			writer.close();
			
			if(deneuter)
			{
				FileReader fr = new FileReader("destroysupportscript.sql");
				BufferedReader reader = new BufferedReader(fr);
				StringBuffer tempbuffer = new StringBuffer();
				String temp = new String();
				while((temp = reader.readLine()) != null)
				{
					// Lines are appended with no separator between them.
					tempbuffer.append(temp);
				}
				fr.close();
				Transaction trans = null;
				try
				{
					trans = new Transaction();
					trans.start();
					// readLine has already removed line terminators, so in practice only
					// semicolons separate statements; tokens are passed on untrimmed.
					StringTokenizer st = new StringTokenizer(tempbuffer.toString(),";\n",false);
					while(st.hasMoreTokens())
					{
						// Any failing statement leaves the loop for the catch below, and the
						// finally block then aborts the whole transaction.
						trans.getStatement().executeUpdate(st.nextToken());
					}
					trans.end();
					trans = null;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					if (trans != null)
						trans.abort();
				}
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			System.exit(1);
		}
	}

}
