/*
 * Command-line entry that initializes the Mobilizer and then upgrades each named TableSet or
 * repository-object class, either applying the changes directly or collecting upgrade SQL into
 * upgrade.sql. Arguments before -defs go to the Mobilizer, and those after it are definition
 * names. A first pass initializes every named TableSet before a second pass upgrades them.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.repository.Database;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class Upgrade {
	
	public static void main(String[] args) {
	
		boolean deneuter = false;
		try {
			ArrayList mArgs = new ArrayList();
			ArrayList tables = new ArrayList();
			boolean ourArgs = false;
			
			// -deneuter sets direct mode wherever it appears but is still forwarded or listed like
			// any other argument; for example, a b -defs X -deneuter sends a and b to the
			// Mobilizer and tries both X and -deneuter as definitions.
			for (int i = 0 ; i < args.length; i++) {
				if (args[i].equals("-defs")) {
					ourArgs = true;
				} 
				else {
					if (args[i].equals("-deneuter"))
						deneuter = true;
					
					if (ourArgs)
						tables.add(args[i]);
					else {
						System.out.println(args[i]);
						mArgs.add(args[i]);
					}
				}
			}
			Mobilizer.getInstance().initialize(
					(String[]) mArgs.toArray(new String[0]),
					1L);
	
			File file = new File("upgrade.sql");
	
			FileWriter writer = new FileWriter(file);
			try {
			TableSet tableSet = null;
	
			StringBuffer out = new StringBuffer();
			String def;
			
			for (Iterator iter = tables.iterator(); iter.hasNext();) {
				def = (String) iter.next();
				
				String clazz = "com.peltero.repositorytesters." + def;
				
	
				try {
					tableSet = (TableSet) Class.forName(clazz).newInstance();
					tableSet.initialize();
				} catch (ClassNotFoundException ex) {	
					
				    clazz = "com.peltero.repositoryobjects." + def;			
					System.err.println("Class "	+ '"'+ clazz + '"' + " did not generate a new instance.");
					System.err.println("Error was: ");
					ex.printStackTrace();
				}
			}
			
			for (Iterator iter = tables.iterator(); iter.hasNext();) {
				def = (String) iter.next();
				
				String clazz = "com.peltero.repositorytesters." + def;
				
				tableSet = null;
				
				// A name with no TableSet in repositorytesters falls back to a single
				// repository-object class wrapped in a new TableSet.
				try {
					tableSet = (TableSet) Class.forName(clazz).newInstance();
				} catch (ClassNotFoundException ex) {			
					clazz = "com.peltero.repositoryobjects." + def;			
				}
				
				try {
					if (tableSet == null)
						tableSet = new TableSet(Class.forName(clazz));
					
					if (deneuter)
						tableSet.doUpgrade();
					else
						tableSet.generateUpgradeScript(out);
					
					System.err.println("Upgraded: " + clazz);
				}
				// catch the ones that choke
				catch (Exception ex) {
					System.err.println("Not upgraded: " + clazz
							+ " + Error was: ");

					ex.printStackTrace();
				}
			}
	
			// In direct mode nothing is appended to the buffer, so upgrade.sql is left empty;
			// otherwise insertPreamble runs on the buffer before it is written.
			if (out.length() > 0) {
				Database.getInstance().insertPreamble(out);
				writer.write(out.toString());
			}
	
			} finally {
				writer.close();
			}
	
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}

}
