/*
 * Builds stock phrases for five positions and stores them all in one transaction. main initializes
 * Mobilizer with the database startup option, creates an instance, whose constructor switches
 * persistence to local running, then retrieves and inserts. Each position gets the same 19 phrases
 * with sort orders 1 to 19, so 95 phrases are stored per run.
 */
package com.peltero.sampledata;

import com.peltero.apps.LabKeeper;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.StartupOptions;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.StockPhrase;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.persistencemodel.PStockPhraseClient;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PStockPhrase;

import java.util.Iterator;

public class PersistStockPhrases
{

	/**
	 *  Constructor for PersistStockPhrases 
	 */
	 public PersistStockPhrases()
	 {
	 	PKPersistentObjectBase.setRunLocal( true );   // run persistence locally
	 }
	
	
	/**
	 * Method insertStockPhrases.
	 * @param phrases
	 * @throws PelteRoException
	 */
	public void insertStockPhrases(StockPhraseList phrases) throws PelteRoException
	{		

		// Every phrase is persisted without an existence check, so running this again stores the
		// phrases again.
		PStockPhraseClient sclient = new PStockPhraseClient();
		Transaction trans = null;
		Iterator iter = phrases.iterator();
		try
		{
			trans = new Transaction();
			trans.start();
			
			while (iter.hasNext())
			{
				StockPhrase phrase = (StockPhrase)iter.next();
				sclient.persistIt(trans, phrase);
			}
			
			trans.end();
			// Nulling after end means the finally block aborts only when an exception escaped
			// before the commit.
			trans = null;
		}
		finally
		{
			if (trans != null)
				trans.abort();
		}
	}


	public static void main(String[] args) throws PelteRoException
	{
		// Initialization runs before the constructor switches persistence to local and before any
		// phrase is built.
		Mobilizer.getInstance().initialize(args, StartupOptions.SO_DATABASE);
		PersistStockPhrases sampledata = new PersistStockPhrases();
		System.out.println("\n getting stock phrases");
		StockPhraseList stocks = sampledata.retrieveStockPhrases();
		System.out.println("\n persisting stock phrases");
		sampledata.insertStockPhrases(stocks);

	}

	/**
	 * Returns 5 × 19 = 95 phrases, grouped by position in posIds order and, within a position, in
	 * array order.
	 */
	public StockPhraseList retrieveStockPhrases() throws PelteRoException
	{
		long userid = 323294;
		long[] posIds = {3451, 3450, 62594, 46100, 248};
		PStockPhrase stockPersist = new PStockPhrase();
		StockPhraseList stockphrases = new StockPhraseList();
		// Some texts repeat, such as "Patient is diabetic." at indices 10 and 17, so each position
		// gets both copies with sort orders 11 and 18.
		String[] pos_phrases = new String[] { 
			"Due to hypocoaguable state.", 
			"Due to previous condition.",
			"Due to meds.",
			"Normal Hgb.",
			"Low WBC.",
			"Due to coumadin.",
			"Low Plts.",
			"Low Lytes.",
			"Hyperglycemic.",
			"Hypoglycemic.",
			"Patient is diabetic.",
			"Dehydrated for sample.",
			"Normal pro time.",
			"Infection before sample.",
			"Pre-surgery.",
			"High protein levels.",
			"Low K.",
			"Patient is diabetic.",
			"Dehydrated for sample." };
			
		for(int j = 0; j < posIds.length; j++)
		{
			for (int i = 0 ; i < pos_phrases.length ; i++)
			{
				StockPhrase phrase = new StockPhrase();
				// Each phrase gets its own id from PStockPhrase, so repeated texts still become
				// separate records.
				phrase.setId(stockPersist.getUniqueId());
				phrase.setModuleId(LabKeeper.MODULE_ID);
				phrase.setOwnerId(posIds[j]);
				phrase.setOwnerType(Owner.TYPE_POSITION);
				phrase.setPhrase(pos_phrases[i]);
				// Sort order is one-based and restarts at 1 for each position.
				phrase.setSortOrder(i + 1);
				stockphrases.add(phrase);
			}
		}

		return stockphrases;
	}

}
