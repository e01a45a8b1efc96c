/*
 * Builds a SQL cleanup script for the named table definitions and writes it to cleanupdb.sql in
 * the working directory. Arguments before -defs go to Mobilizer; those after it name either
 * TableSet subclasses in this package or repository object classes, each of which is wrapped in
 * its own TableSet. Every named set is initialized first, and a second pass then appends each
 * set's cleanup script to one buffer.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;

public class Cleanup{
    public static void main(String[] args) {
        try {
            java.util.ArrayList mArgs = new java.util.ArrayList();
            java.util.ArrayList tables = new java.util.ArrayList();
            boolean ourArgs = false;
            
            // Example: a b -defs ChargeTableDefs PCharge gives Mobilizer {a, b} and tables
            // {ChargeTableDefs, PCharge}; a repeated -defs is skipped.
            for (int i =0; i<args.length; ++i) {
                if (args[i].equals("-defs")) {
                    ourArgs = true;
                } else if (ourArgs) {
                    tables.add(args[i]);
                } else {
                    System.out.println(args[i]);
                    mArgs.add(args[i]);
                }
            }
            
            Mobilizer.getInstance().initialize((String[])mArgs.toArray(new String[0]));
            
            java.io.File file = new java.io.File("cleanupdb.sql");
            // FileWriter creates or truncates the file at this point, so a failure before the
            // final write leaves it empty.
            java.io.FileWriter writer = new java.io.FileWriter(file);
            StringBuffer out = new StringBuffer();
            
            java.util.Iterator iter;
            
            iter = tables.iterator();
            while (iter.hasNext()) {
                String def = (String)iter.next();
                String clazz = "com.peltero.repositorytesters."+
                def;
                TableSet tableSet = null;
                try {
                    tableSet = (TableSet)Class.forName(clazz).newInstance();
                } catch (ClassNotFoundException ex) {
                    // The name is not a table-definition class, so it is retried as a repository
                    // object.
                    clazz = "com.peltero.repositoryobjects."+def;
                }
                // a plain repository object is wrapped in its own table set
                if (tableSet==null) {
                    tableSet = new TableSet(Class.forName(clazz));
                }
                // A missing class, or one that is not a TableSet, fails in this pass and ends the
                // run through the outer catch.
                tableSet.initialize();
            }
            
            iter = tables.iterator();
            while (iter.hasNext()) {
                String def = (String)iter.next();
                String clazz = "com.peltero.repositorytesters."+
                def;
                TableSet tableSet = null;
                try {
                    tableSet = (TableSet)Class.forName(clazz).newInstance();
                } catch (ClassNotFoundException ex) {
                    clazz = "com.peltero.repositoryobjects."+def;
                }
                // In this pass a failing entry is reported and skipped, and the remaining entries
                // still run.
                try {
                	if (tableSet==null) {
                		tableSet = new TableSet(Class.forName(clazz));
                	}
                    tableSet.generateCleanupScript(out);
                    System.err.println("Cleaned up: "+clazz);
                }
                catch (Exception ex) {
                    System.err.println("Not cleaned up: "+clazz+" + "+"Error was: ");
                    ex.printStackTrace();
                }
            }
            writer.write(out.toString());
            writer.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }
}
