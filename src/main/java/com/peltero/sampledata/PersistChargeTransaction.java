/*
 * Builds two sample posted charge transactions from reference data already in the repository and
 * stores them in a single repository transaction. main initializes Mobilizer with the command-line
 * arguments. It then passes the list built by retrieveChargeTransactions to
 * insertChargeTransactions. The reference data must be stored first, because the builder reads
 * billing areas, institutions, positions, personnel, and charge and diagnosis codes, and takes
 * entries from them by index.
 */
package com.peltero.sampledata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PositionList;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PPositionClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeTransaction;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

public class PersistChargeTransaction extends MobilizerTestCase{
	/**
	 * The test-case base gets the fixed name "persistChargeTrans" instead of a caller-supplied
	 * one.
	 */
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
	/**
	 * Builds one posted visit per patient name in the first stored billing area, institution and
	 * position, entered by the first stored user, each with one charge and one diagnosis taken in
	 * turn from the stored codes. Nothing is stored here.
	 */
	public ChargeTransactionList retrieveChargeTransactions() throws PelteRoException{
		PChargeTransaction transPersist = new PChargeTransaction();
		ChargeTransactionList chargetrans = new ChargeTransactionList();
		// Only the first stored billing area is used, so both transactions share it; the
		// institution, position and personnel lookups below follow the same first-entry rule.
		long areaId = ((BillingAreaList) new PBillingAreaClient().getAll()).getBillingAreaByIndex(0).getId();
		long instId = ((InstitutionList) new PInstitutionClient().getAll()).getInstitutionByIndex(0).getId();
		long posId = ((PositionList) new PPositionClient().getAll()).getPositionByIndex(0).getId();
		// The first stored personnel id becomes the sync user of every transaction built here.
		long userId = ((PKPersonnelList) new PPKPersonnelClient().getAll()).getPKPersonnelByIndex(0).getId();
		NomenclatureList chargeCodes = (NomenclatureList) new PChargeNomenclatureClient().getAll();
		NomenclatureList diagCodes = (NomenclatureList) new PDiagnosisNomenclatureClient().getAll();
		String[] patient_names = {"SampleOne","SampleTwo"};
		for (int j=0;j<patient_names.length;j++ ){
			ChargeTransaction tran = new ChargeTransaction();
			// Each name draws five ids from getUniqueId: one each for the transaction, the
			// patient, the account, the charge and the diagnosis. So two names consume ten ids.
			tran.setId(transPersist.getUniqueId());
			tran.setSyncUserId(userId);
			tran.setInstitutionId(instId);
			tran.setPositionId(posId);
			tran.setBillingAreaId(areaId);
			tran.setStatus(ChargeTransaction.STATUS_POSTED);
			// Service and submission dates come from separate default PKTimestamp objects, each
			// created as the loop runs.
			tran.setServiceDate(new PKTimestamp());
			tran.setSubmissionDate(new PKTimestamp());
			tran.setPatient(new Patient(transPersist.getUniqueId()));
			tran.getPatient().setLastName(patient_names[j]);
			tran.setAccount(new Account(transPersist.getUniqueId()));
			// The financial number uses the 1-based position, so SampleOne gets "SAMPLE1" and
			// SampleTwo gets "SAMPLE2".
			tran.getAccount().setFinancialNumber("SAMPLE" + (j + 1));
			Charge charge = new Charge();
			charge.setId(transPersist.getUniqueId());
			// Codes are picked in turn with j % size. With three stored charge codes the two
			// charges get codes 0 and 1. With one code, both charges share it.
			charge.setChargeDetail((ChargeNomenclature) chargeCodes.getObjectByIndex(j % chargeCodes.size()));
			charge.setQuantity(1);
			ChargeDiagnosis diag = new ChargeDiagnosis();
			diag.setId(transPersist.getUniqueId());
			diag.setDiagnosisDetail((DiagnosisNomenclature) diagCodes.getObjectByIndex(j % diagCodes.size()));
			// Each transaction has exactly one diagnosis, so its sort order is always 1.
			diag.setSortOrder(1);
			tran.addDiagnosis(diag);
			tran.addCharge(charge, true);
			chargetrans.add(tran);
		}
		// The list holds one transaction per patient name, in name order, and nothing has been
		// written yet.
		return chargetrans;
	}
}
