/*
 * Updates the packed keywords of existing nomenclature entries from CSV files of code and keywords
 * pairs. The public load picks the diagnosis or charge client from a LoadNomen type constant, and
 * the private load handles one file, looking up each code and persisting the change; codes not
 * found are reported and skipped.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.Nomenclature;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.CsvParser;

import java.io.File;

public class LoadNomenKeywords {
	public static class Row {
		public String code;
		public String keywords;
		
 		public Row() { }
	}
	
	private static void load(File file, PNomenclatureClient client) throws Exception
	{
		System.out.println("Loading: " + file);
		
		CsvParser csvparser = new CsvParser(file, Row.class);
		Row row = null;
		Transaction trans = null;
		
		try {		
			// Each file gets its own pooled transaction, so a failure aborts only that file's
			// updates, while the exception, propagating out, stops the remaining files.
			trans = TransactionPool.getInstance().getTransaction();
			while ((row=(Row)csvparser.nextRow()) != null) {
				Nomenclature nomen = client.getByCode(trans, row.code);
				if (nomen != null) {
					nomen.setPackedKeywords(row.keywords);
					client.persistIt(trans, nomen);
				}
				else {
					System.out.println("Row rejected, nomenclature code not found: " + row.code);
				}
			}
				
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}

	public static void load(int type, String args[])
	{
		try {
			Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"}, 0);
						
			for (int argx=0; argx<args.length; argx++) {	
				File file = new File(args[argx]);			
				PNomenclatureClient client;
				
				switch (type) {
				case LoadNomen.TYPE_ICD9:
					client = new PDiagnosisNomenclatureClient();
					break;
				
				case LoadNomen.TYPE_CPT4:
					client = new PChargeNomenclatureClient();
					break;
					
				default:
					// TYPE_MOD has no keyword client here and is rejected like any unknown type.
					throw new IllegalArgumentException("Bad type");
				}
				
				load(file, client);
			}
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}
