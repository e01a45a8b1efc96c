/*
 * Generates drop DDL into destroyscript.sql, first for each table set named after -defs and then
 * for the DDL state set, the reverse of creation order. With -deneuter it also reads the file back
 * and runs each statement in one transaction. Generation failures are printed and skipped; other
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

public class Destroy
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
					// The -deneuter flag is not consumed: it is still added to whichever list its
					// position selects.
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

			File file = new File("destroyscript.sql");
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
					tableSet.generateDropScript(out);
					System.err.println("Destroyed: " + clazz);
				}
				catch (Exception ex)
				{
					System.err.println("Not destroyed: " + clazz
							+ " + Error was: ");
					ex.printStackTrace();
				}
			}
			TableSet tableSet = null;
			try
			{
				tableSet = new DDLTableDefs();
				tableSet.generateDropScript(out);
				System.err.println("Destroyed: " + tableSet);
			}
			catch (Exception ex)
			{
				System.err.println("Not destroyed: " + tableSet
						+ " + Error was: ");
				ex.printStackTrace();
			}
			writer.write(out.toString());
			writer.close();
			
			if (deneuter)
			{
				FileReader fr = new FileReader("destroyscript.sql");
				BufferedReader reader = new BufferedReader(fr);
				StringBuffer tempbuffer = new StringBuffer();
				String temp = new String();
				// Lines are joined with a leading space so words from adjacent lines stay
				// separated.
				while((temp = reader.readLine()) != null)
				{
					tempbuffer.append(' ');
					tempbuffer.append(temp);
				}
				fr.close();
				Transaction trans = null;
				try
				{
					trans = new Transaction();
					trans.start();
					// Statements are split on slash characters. For example, "DROP TABLE A"
					// followed by a line "/" becomes " DROP TABLE A /", which gives one token that
					// trims to DROP TABLE A.
					StringTokenizer st = new StringTokenizer(tempbuffer.toString(),"/",false);
					while(st.hasMoreTokens())
					{
						String sql = st.nextToken().trim();
						if(sql.length() != 0)
						{
							try
							{
								trans.getStatement().executeUpdate(sql);
							}
							catch(Exception e)
							{
								// A failed statement is only printed, and the remaining statements
								// still run in the same transaction.
								System.out.println("Badness: " + e + ": " + sql);
							}
						}
					}
					trans.end();
					// The transaction is nulled after end, so finally aborts it only when start or
					// end threw.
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
