/*
 * Sets each listed user's DeviceType preference from CSV files of username and device type pairs,
 * all in one transaction. Each row looks the user up by username, stores the type resolved through
 * ClientType.Platform and persists the user; unknown users are reported and skipped.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.control.ClientType;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.CsvParser;

import java.io.File;

public class LoadDeviceType {
	public static class Row {
		public String username;
		public String devicetype;		
		
 		public Row() { }
	}
	
	public static void main(String args[])
	{
		Transaction trans = null;
		
		try {
			Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"}, 21);
			
			trans = new Transaction();
			trans.start();
						
			PPKPersonnelClient pkClient = new PPKPersonnelClient();
			
			for (int argx=0; argx<args.length; argx++) {
				File file = new File(args[argx]);
				System.out.println("Loading: " + file.getAbsolutePath());
				CsvParser csvparser = new CsvParser(file, Row.class);
				Row row = null;
				
				while ((row=(Row)csvparser.nextRow()) != null) {
					PKPersonnel pers = pkClient.getPKPersonnelByUsername(trans, row.username);
					if (pers != null) {
						pers.getPreferenceList().setStringPreference("DeviceType", ClientType.Platform.getInstance(row.devicetype).getType());
						pkClient.persistIt(trans, pers);
					}
					else
						System.out.println("User not found: " + row.username);
				}
			}
			
			trans.end();
			// Clearing trans marks success, so the finally block aborts only when an exception
			// left the transaction open.
			trans = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (trans != null)
				trans.abort();
		}
	}
}
