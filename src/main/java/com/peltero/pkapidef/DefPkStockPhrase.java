/*
 * Wraps a datamodel StockPhrase so callers read its module id and phrase through PkStockPhrase,
 * while the setters call checkWriteAccess before changing the wrapped object. The same object is
 * returned by fromPk for unwrapping and by getPKSyncObject to the ObjectBase superclass.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkStockPhrase;

public class DefPkStockPhrase extends ObjectBase implements PkStockPhrase
{
	final com.peltero.datamodel.StockPhrase stockphrase;

	public DefPkStockPhrase(com.peltero.datamodel.StockPhrase stockphrase, Session asession, PkAccessPolicy policy) 
	{
		super(asession, policy);
		this.stockphrase = stockphrase;
	}

	com.peltero.datamodel.StockPhrase fromPk()
	{
		return stockphrase;
	}

	protected PKSyncObject getPKSyncObject()
	{
		return stockphrase;
	}

	public Session getSession()
	{
		return asession;
	}


	public long getModuleId()
		throws PelteRoException
	{
		long result = stockphrase.getModuleId();
		return result;
	}

	public String getPhrase()
		throws PelteRoException
	{
		String result = stockphrase.getPhrase();
		return result;
	}


	public void setModuleId(long newModuleId)
		throws PelteRoException
	{
		// If checkWriteAccess throws, the setter below is never reached, so the wrapped phrase
		// keeps its old module id; the same holds for setPhrase.
		checkWriteAccess();
		stockphrase.setModuleId(newModuleId);
	}

	public void setPhrase(String newPhrase)
		throws PelteRoException
	{
		checkWriteAccess();
		stockphrase.setPhrase(newPhrase);
	}
}
