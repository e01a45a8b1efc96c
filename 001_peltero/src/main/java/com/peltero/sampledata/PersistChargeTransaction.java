package com.peltero.sampledata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class PersistChargeTransaction extends MobilizerTestCase{
	public PersistChargeTransaction(){
		super("persistChargeTrans");
	}
	/**
	 * Writes all charge transactions in one transaction, so a failure in any persistIt aborts the
	 * whole batch.
	 */
	public void insertChargeTransactions(ChargeTransactionList chargetrans) throws PelteRoException {
	
		PChargeTransactionClient sclient = new PChargeTransactionClient(null,false);
		Transaction trans = null;
	
		Iterator iter = chargetrans.iterator();
	
		try {
			trans = new Transaction();
			trans.start();
		
			while (iter.hasNext()) {
				ChargeTransaction chargetran = (ChargeTransaction)iter.next();				
				sclient.persistIt(trans, chargetran);
			} // end while
		
			trans.end(); 
			// Nulling trans after end keeps the finally block from aborting a committed
			// transaction.
			trans = null;

		}
		finally {
			if (trans != null)
				trans.abort();
		}
	
	}

	public static void main(String[] args) throws PelteRoException {

		try {
			// Mobilizer is initialized with the command-line args before any client or Transaction
			// is created. Exceptions below are printed and not rethrown.
			Mobilizer.getInstance().initialize(args);

			PersistChargeTransaction sampledata = new PersistChargeTransaction();
			System.out.println("\n getting ChargeTransactions");
			ChargeTransactionList chargetrans = sampledata.retrieveChargeTransactions();
			System.out.println("\n persisting ChargeTransactions");
			sampledata.insertChargeTransactions(chargetrans);

		}
		catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}
	public ChargeTransactionList retrieveChargeTransactions() throws PelteRoException{
		return null;
	}
}
