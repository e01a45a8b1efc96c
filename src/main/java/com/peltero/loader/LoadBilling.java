/*
 * Reads CSV files named on the command line and hands each row's department name and billing area
 * name to one LoadBillingData, which shares a single transaction across all files. The transaction
 * is ended only after every row of every file is processed; any exception is printed instead.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.LoadBillingData;
import com.peltero.utils.CsvParser;

import java.io.File;

public class LoadBilling {
	public static class Row {		
 		public String BillingAreaName;
 		public String DeptName;	
	}
	
	public static void main(String args[])
	{
		try {
			Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"}, 0);
			
			Transaction trans = new Transaction();
			trans.start();
			
			LoadBillingData loader = new LoadBillingData(trans);
			
			for (int argx=0; argx<args.length; argx++) {
				File file = new File(args[argx]);
				System.out.println("Loading: " + file.getAbsolutePath());
				CsvParser csvparser = new CsvParser(file, Row.class);
				Row row = null;
				
				while ((row=(Row)csvparser.nextRow()) != null) {
					loader.process(row.DeptName, row.BillingAreaName);
				}
			}
			
			trans.end();
			trans = null;
			
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}
