/*
 * Gives PkStockPhraseAccess callers stock-phrase queries, saves, creation and deletion by
 * delegating to a DefStockPhraseAccess. The three list finders share one read-through pattern:
 * build a CacheableKey and return a cached non-null collection. Otherwise they call storage,
 * convert the datamodel list with UtilBase.toPkCollection under this session and policy, and cache
 * a non-null result. The save, create and delete methods convert Pk objects to datamodel objects
 * with DefPkUtil and make no cache calls.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkStockPhrase;
import com.peltero.pkapi.PkStockPhraseAccess;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefStockPhraseAccess;

import java.util.Collection;

public class DefPkStockPhraseAccess extends AccessBase implements PkStockPhraseAccess
{
	final DefStockPhraseAccess stockphraseaccess;

	public DefPkStockPhraseAccess(DefStockPhraseAccess stockphraseaccess, Session asession, PkAccessPolicy policy) 
	{
		super(asession, policy);
		this.stockphraseaccess = stockphraseaccess;
	}

	DefStockPhraseAccess fromPk()
	{
		return stockphraseaccess;
	}


	public Session getSession()
	{
		return asession;
	}


	public Collection findStockPhraseListAll()
		throws PelteRoException
	{
		CacheableKey ckey = createKey("findStockPhraseListAll");
		// Returns the cached collection itself when present; storage is not queried again until
		// that entry is gone.
		Collection result = getCacheableResult(ckey, true);
		if (result != null) return result;
		result = UtilBase.toPkCollection(stockphraseaccess.findStockPhraseListAll(), asession, policy);
		if (result != null) putCacheableResult(ckey, result, true);
		return result;
	}

	public Collection findStockPhraseListByUser(PkUser pkpersonnel)
		throws PelteRoException
	{
		// The key text names both the public method and the storage method it maps to, so it
		// differs from the plain method-name pattern of the other finders; the PkUser is unwrapped
		// to its personnel record for the storage call.
		CacheableKey ckey = createKey("findStockPhraseListByUser->findStockPhraseListByPKPersonnel").add(pkpersonnel);
		Collection result = getCacheableResult(ckey, true);
		if (result != null) return result;
		result = UtilBase.toPkCollection(stockphraseaccess.findStockPhraseListByPKPersonnel(DefPkUtil.fromPkUser(pkpersonnel)), asession, policy);
		if (result != null) putCacheableResult(ckey, result, true);
		return result;
	}

	public Collection findStockPhraseListByDepartment(PkDepartment department)
		throws PelteRoException
	{
		CacheableKey ckey = createKey("findStockPhraseListByDepartment").add(department);
		Collection result = getCacheableResult(ckey, true);
		if (result != null) return result;
		result = UtilBase.toPkCollection(stockphraseaccess.findStockPhraseListByDepartment(DefPkUtil.fromPkDepartment(department)), asession, policy);
		if (result != null) putCacheableResult(ckey, result, true);
		return result;
	}

	public void saveStockPhrase(PkStockPhrase stockPhrase)
		throws PelteRoException
	{
		stockphraseaccess.saveStockPhrase(DefPkUtil.fromPkStockPhrase(stockPhrase));
	}

	public void saveStockPhraseListByUser(Collection stockPhraseList, PkUser pkpersonnel)
		throws PelteRoException
	{
		// The collection is converted once into a datamodel StockPhraseList and then saved against
		// the unwrapped user.
		com.peltero.datamodel.StockPhraseList dataList = DefPkUtil.toStockPhraseList(stockPhraseList);
		stockphraseaccess.saveStockPhraseListByPKPersonnel(dataList, DefPkUtil.fromPkUser(pkpersonnel));
	}

	public void saveStockPhraseListAll(Collection stockPhraseList)
		throws PelteRoException
	{
		com.peltero.datamodel.StockPhraseList dataList = DefPkUtil.toStockPhraseList(stockPhraseList);
		// Same conversion as the per-user save, but the list is saved with no owner argument.
		stockphraseaccess.saveStockPhraseListAll(dataList);
	}

	public PkStockPhrase createStockPhrase(PkUser pkpersonnel, long moduleId)
		throws PelteRoException
	{
		// The module id passes through unchanged, and the created phrase is wrapped with this
		// session and policy.
		PkStockPhrase result = DefPkUtil.toPkStockPhrase(stockphraseaccess.createStockPhrase(DefPkUtil.fromPkUser(pkpersonnel), moduleId), asession, policy);
		return result;
	}

	public PkStockPhrase createStockPhrase(PkDepartment department, long moduleId)
		throws PelteRoException
	{
		PkStockPhrase result = DefPkUtil.toPkStockPhrase(stockphraseaccess.createStockPhrase(DefPkUtil.fromPkDepartment(department), moduleId), asession, policy);
		return result;
	}

	public void deleteStockPhrase(PkStockPhrase phrase)
		throws PelteRoException
	{
		// This method does not clear cached list results that contained the deleted phrase.
		stockphraseaccess.deleteStockPhrase(DefPkUtil.fromPkStockPhrase(phrase));
	}
}
