/*
 * Seeds lab preferences into the database from the command line. main initializes the Mobilizer
 * with the database startup option, then insertlabprefs fills Preference objects and hands each to
 * PPreferenceClient.persistIt under one shared Transaction. That transaction is committed by end
 * and aborted in the finally block if anything fails first.
 */
package com.peltero.sampledata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.StartupOptions;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.Preference;
import com.peltero.persistencemodel.PPreferenceClient;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;

/**
 * Builds and stores lab preferences for institution 100 (owner type 1) and for each position in posIds (owner
 * type 2).
 */
public class PersistPreference
{
	/**
	 * Ids come two ways: getUniqueId issues fresh ones for LabDaysData and LabMaxInstance, while
	 * the other records use the fixed constants declared below.
	 */
	public void insertlabprefs()
	{				
		long LKLC = 1280003139;
		long LKCR = 1280000850;
		long LKNA = 1280003649;
		long instid = 100;
		long[] posIds = {3451, 3450, 62594, 46100, 248};
		Preference pref = new Preference();
		PPreferenceClient prefClient = new PPreferenceClient(null);
		// Local mode is switched on before the transaction is created and started.
		PKPersistentObjectBase.setRunLocal( true );
		Transaction trans = new Transaction();

		try
		{
			trans.start();
			System.out.println("\n Adding Lab Preferences to Persistence");
			
			System.out.println("\n Persisting lab days data");
			pref.setId(prefClient.getUniqueId());
			pref.setName("LabDaysData");
			pref.setOwnerId(instid);
			pref.setOwnerType(Owner.TYPE_INSTITUTION);
			pref.setValue("180");
			prefClient.persistIt(trans, pref);
			
			System.out.println("\n Persisting lab third column");
			// A fresh Preference per record keeps fields from carrying over, so LabMaxInstance
			// gets no valueName from this record.
			pref = new Preference();
			pref.setId(LKLC);
			pref.setName("PanelThirdColumn");
			pref.setOwnerId(instid);
			pref.setOwnerType(Owner.TYPE_INSTITUTION);
			pref.setValue("1");
			pref.setValueName("Normal Bounds");
			prefClient.persistIt(trans, pref);
			
			System.out.println("\n Persisting lab max instances");
			pref = new Preference();
			pref.setId(prefClient.getUniqueId());
			pref.setName("LabMaxInstance");
			pref.setOwnerId(instid);
			pref.setOwnerType(Owner.TYPE_INSTITUTION);
			pref.setValue("10");
			prefClient.persistIt(trans, pref);
			
			// Every position reuses the same two ids, LKNA and LKCR, with only the owner id
			// changing.
			for (int i = 0; i < posIds.length ; i++)
			{
				// With five position ids this loop makes ten persistIt calls, giving 13 records in
				// the transaction.
				System.out.println("\n Persisting lab reqs attn");
				pref = new Preference();
				pref.setId(LKNA);
				pref.setName("LabReqsAttention");
				pref.setOwnerId(posIds[i]);
				pref.setOwnerType(Owner.TYPE_POSITION);
				pref.setValue("2");
				pref.setValueName("Critical");
				prefClient.persistIt(trans, pref);
				
				System.out.println("\n Persisting lab alert reason");
				pref = new Preference();
				pref.setId(LKCR);
				pref.setName("LabAlertComponentStatus");
				pref.setOwnerId(posIds[i]);
				pref.setOwnerType(Owner.TYPE_POSITION);
				pref.setValue("2");
				pref.setValueName("Critical");
				prefClient.persistIt(trans, pref);
			}
			trans.end();
			// Clearing trans records that the commit finished, so the finally block skips abort.
			trans = null;
		}
		catch (PelteRoException e)
		{
			// Errors from getUniqueId are printed rather than thrown, so main still returns
			// normally.
			e.printStackTrace();
		}
		finally
		{
			// trans is still set only when an exception, checked or unchecked, left the try before
			// the commit.
			if (trans != null)
				trans.abort();
		}
	}
	
	public static void main(String[] args) throws PelteRoException
	{
		// Initialization runs first because insertlabprefs depends on it for persistence.
		Mobilizer.getInstance().initialize(args, StartupOptions.SO_DATABASE);
		PersistPreference pprefdata = new PersistPreference();
		pprefdata.insertlabprefs();
	}
}
