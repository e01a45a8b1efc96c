/*
 * Resolves a list of stock phrase ids against the persistent backend's StockPhrase list and
 * returns the stored phrases in input order. Any lookup failure is rethrown as a critical
 * exception, ending the assembly. An empty id list yields an empty StockPhraseList.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.StockPhrase;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEStockPhraseHandler implements BEClassHandler {
	
	static Class stockPhraseClass;

	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList stockPhraseIds,
		SemanticStack ss) throws PelteRoCriticalException {
			
			// The StockPhrase class is loaded by name on first use and cached in the static field.
			PKList persist = beLists.getLists(BETask.PERSISTENT_BACKEND).getList(stockPhraseClass == null ?  
					(stockPhraseClass =
						BEStockPhraseHandler.classForName("com.peltero.datamodel.StockPhrase")): stockPhraseClass);
			StockPhraseList populated = new StockPhraseList();
			Iterator stockPhraseIterator = stockPhraseIds.iterator();
		
			while(stockPhraseIterator.hasNext())
			{
				// Input elements must be StockPhrase objects; only the object id is read from each
				// to find its persistent counterpart.
				StockPhrase stockphrase = (StockPhrase)stockPhraseIterator.next();
				try
				{
					StockPhrase persistStockPhrase = (StockPhrase)persist.getObjectById(stockphrase.getObjectId());
					populated.add(persistStockPhrase);	
				}
				catch(PelteRoException e)
				{
					// The first failing id stops the loop, so no partial list is returned to the
					// caller.
					throw new PelteRoCriticalException(
						"BEAssembler.assembleStockPhraseList: Could not add ComponentDefinition to list. ", e);
				}
			}
			return populated;
	}
	
	// loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class classForName(String className) {
		Class myClass = null;
		try {
			myClass = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// NoClassDefFoundError is an Error, so it passes by the PelteRoException handling in
			// assembleList.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return myClass;
	}
}
