/*
 * Exposes charge-transaction queries and writes through the Pk API by wrapping a storage-layer
 * DefChargeTransactionAccess together with a session and access policy. Each finder follows one
 * pattern. It builds a CacheableKey from its method name and arguments and returns the cached Pk
 * result if one is present. Otherwise it converts the Pk arguments to storage objects with
 * DefPkUtil, calls the delegate, converts the answer back with UtilBase.toPkCollection or
 * DefPkUtil.toPkChargeTransaction, and caches that answer only when it is non-null. Save,
 * holding-bin and create methods convert their arguments and pass straight through to the delegate
 * without reading or writing the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingArea;
import com.peltero.pkapi.PkChargeTransaction;
import com.peltero.pkapi.PkChargeTransactionAccess;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefChargeTransactionAccess;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * The delegate is the only state declared here; the session and policy are inherited from
 * AccessBase and read as asession and policy whenever a storage result is wrapped for the Pk side.
 */
public class DefPkChargeTransactionAccess extends AccessBase implements PkChargeTransactionAccess
{
	/** The underlying (delegate) Access object */
	final DefChargeTransactionAccess chargetransactionaccess;

	public DefPkChargeTransactionAccess( DefChargeTransactionAccess chargetransactionaccess, Session asession, PkAccessPolicy policy )
	{
		// AccessBase keeps the session and policy, which every conversion below passes along so
		// returned Pk objects carry them.
		super( asession, policy );
		this.chargetransactionaccess = chargetransactionaccess;
	}

	/** This converts this PkChargeTransactionAccess to its Default equivalent. */
	DefChargeTransactionAccess fromPk()
	{
		// Returns the exact delegate instance given to the constructor, so work done through it
		// bypasses this wrapper's cache.
		return chargetransactionaccess;
	}

	public Session getSession()
	{
		return asession;
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#findChargeTransactionsByUser(PkUser,long)
	public Collection findChargeTransactionsByUser( PkUser user ,long status )
			throws PelteRoException
	{
		// The key starts with the method name and then adds each argument in call order; add
		// chains because each call yields the key that is assigned here.
		CacheableKey cacheKey =
			createKey( "findChargeTransactionsByUser" )
				.add( user )
				.add( status );
		// A null answer is treated as a miss, and only non-null results are ever stored, so a
		// query whose converted result is null reaches the delegate again on every call.
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		// On a miss the PkUser is unwrapped to its storage user, the delegate is queried, and the
		// returned collection is converted to Pk form with this session and policy before caching.
		result = UtilBase.toPkCollection( chargetransactionaccess.findChargeTransactionsByUser( DefPkUtil.fromPkUser( user ) ,status ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#findChargeTransactionById(long)
	public PkChargeTransaction findChargeTransactionById( long id )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findChargeTransactionById" )
				.add( id );
		// Single-object lookups use getCacheable, which takes the expected class as well as the
		// key; the PkChargeTransaction Class is loaded by name on first use and kept in the static
		// pkChargeTransactionClass for later calls, then the cached object is cast to that type.
		PkChargeTransaction result = (PkChargeTransaction) getCacheable( pkChargeTransactionClass == null ? (pkChargeTransactionClass = loadClass( "com.peltero.pkapi.PkChargeTransaction" )) : pkChargeTransactionClass, cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		// If the converted transaction is null, nothing is cached, so the same id is looked up in
		// the delegate again next time.
		result = DefPkUtil.toPkChargeTransaction( chargetransactionaccess.findChargeTransactionById( id ), asession, policy );
		if ( result != null )
		{
			putCacheable( cacheKey, result, true );
		}
		return result;
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#findChargeTransactionsByUser(PkUser,long,PKTimestamp,PKTimestamp)
	public Collection findChargeTransactionsByUser( PkUser user ,long status ,PKTimestamp begin ,PKTimestamp end )
			throws PelteRoException
	{
		// Uses the same method name as the two-argument overload, with begin and end appended
		// after status as extra key parts.
		CacheableKey cacheKey =
			createKey( "findChargeTransactionsByUser" )
				.add( user )
				.add( status )
				.add( begin )
				.add( end );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findChargeTransactionsByUser( DefPkUtil.fromPkUser( user ) ,status ,begin ,end ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	public Collection findChargeTransactionsByInstitution( PkInstitution institution ,long status )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findChargeTransactionsByInstitution" )
				.add( institution )
				.add( status );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findChargeTransactionsByInstitution( DefPkUtil.fromPkInstitution( institution ) ,status ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	public Collection findChargeTransactionsByDepartment( PkDepartment department ,long status )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findChargeTransactionsByDepartment" )
				.add( department )
				.add( status );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findChargeTransactionsByDepartment( DefPkUtil.fromPkDepartment( department ) ,status ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	public Collection findChargeTransactionsByBillingArea( PkBillingArea billingarea ,long status )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findChargeTransactionsByBillingArea" )
				.add( billingarea )
				.add( status );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findChargeTransactionsByBillingArea( DefPkUtil.fromPkBillingArea( billingarea ) ,status ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	public Collection findChargeTransactionsByBillingAreaList( Collection billingareas ,long status )
			throws PelteRoException
	{
		// The billing areas are converted before the cache check because the resulting
		// BillingAreaList is used both as a key part and as the delegate argument, so the
		// conversion runs even on a cache hit.
		BillingAreaList billingAreaList = DefPkUtil.toBillingAreaList( billingareas );
		CacheableKey cacheKey =
			createKey( "findChargeTransactionsByBillingAreaList" )
				.add( billingAreaList )
				.add( status );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findChargeTransactionsByBillingAreaList( billingAreaList ,status ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#findChargeTransactionsByBatchId(long)
	public Collection findChargeTransactionsByBatchId( long batchid )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findChargeTransactionsByBatchId" )
				.add( batchid );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findChargeTransactionsByBatchId( batchid ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	public void saveChargeTransactionForUser( PkUser user, PkChargeTransaction chargeTransaction )
			throws PelteRoException
	{
		// Writes go straight to the delegate: the user and transaction are unwrapped to storage
		// objects, and no cache entry is read, stored or removed here.
		chargetransactionaccess.saveChargeTransactionForUser( DefPkUtil.fromPkUser( user ), DefPkUtil.fromPkChargeTransaction( chargeTransaction ) );
	}

	public void saveChargeTransactionListForUser( PkUser user, Collection chargeTransactionList )
			throws PelteRoException
	{
		// The Pk collection is turned into a storage ChargeTransactionList before the delegate
		// call; the same conversion is used by every list-taking write in this class.
		ChargeTransactionList chargeTransactionListValue = DefPkUtil.toChargeTransactionList( chargeTransactionList );
		chargetransactionaccess.saveChargeTransactionListForUser( DefPkUtil.fromPkUser( user ), chargeTransactionListValue );
	}

	public void saveChargeTransaction( PkChargeTransaction chargeTransaction )
			throws PelteRoException
	{
		chargetransactionaccess.saveChargeTransaction( DefPkUtil.fromPkChargeTransaction( chargeTransaction ) );
	}

	public void saveChargeTransactionList( Collection chargeTransactionList )
			throws PelteRoException
	{
		ChargeTransactionList chargeTransactionListValue = DefPkUtil.toChargeTransactionList( chargeTransactionList );
		chargetransactionaccess.saveChargeTransactionList( chargeTransactionListValue );
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#createChargeTransaction()
	public PkChargeTransaction createChargeTransaction()
			throws PelteRoException
	{
		// A newly created transaction is wrapped with this session and policy and returned without
		// being cached.
		PkChargeTransaction result = DefPkUtil.toPkChargeTransaction( chargetransactionaccess.createChargeTransaction(), asession, policy );
		return result;
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess
	public void putDanglingDraftsInHoldingBin( PkTransaction trans, Collection danglingDrafts )
			throws PelteRoException
	{
		// The drafts collection becomes a ChargeTransactionList and the Pk transaction is
		// unwrapped before the delegate receives both.
		ChargeTransactionList danglingDraftList = DefPkUtil.toChargeTransactionList( danglingDrafts );
		chargetransactionaccess.putDanglingDraftsInHoldingBin( DefPkUtil.fromPkTransaction( trans ), danglingDraftList );
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#findDanglingDraftsByUser(PkTransaction,PkUser)
	public Collection findDanglingDraftsByUser( PkTransaction trans, PkUser user )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findDanglingDraftsByUser" )
				.add( user );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findDanglingDraftsByUser( DefPkUtil.fromPkTransaction( trans) ,DefPkUtil.fromPkUser( user ) ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#findDanglingDraftsByDepartment(PkTransaction,PkDepartment,PkContext)
	public Collection findDanglingDraftsByDepartment( PkTransaction trans, PkDepartment dept ,PkContext context )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findDanglingDraftsByDepartment" )
				.add( dept );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		// Transaction, department and context are each unwrapped with their own DefPkUtil
		// converter before the delegate call.
		result = UtilBase.toPkCollection( chargetransactionaccess.findDanglingDraftsByDepartment( DefPkUtil.fromPkTransaction( trans) ,DefPkUtil.fromPkDepartment( dept ) ,DefPkUtil.fromPkContext( context ) ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess
	public void putExpiredDraftsInHoldingBin( PkTransaction trans, Collection danglingDrafts )
			throws PelteRoException
	{
		ChargeTransactionList danglingDraftList = DefPkUtil.toChargeTransactionList( danglingDrafts );
		chargetransactionaccess.putExpiredDraftsInHoldingBin( DefPkUtil.fromPkTransaction( trans ), danglingDraftList );
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#findExpiredDraftsByUser(PkTransaction,PkUser)
	public Collection findExpiredDraftsByUser( PkTransaction trans, PkUser user )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findExpiredDraftsByUser" )
				.add( user );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findExpiredDraftsByUser( DefPkUtil.fromPkTransaction( trans) ,DefPkUtil.fromPkUser( user ) ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	// @see com.peltero.pkapi.PkChargeTransactionAccess#findExpiredDraftsByDepartment(PkTransaction,PkDepartment,PkContext)
	public Collection findExpiredDraftsByDepartment( PkTransaction trans, PkDepartment dept ,PkContext context )
			throws PelteRoException
	{
		CacheableKey cacheKey =
			createKey( "findExpiredDraftsByDepartment" )
				.add( dept );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findExpiredDraftsByDepartment( DefPkUtil.fromPkTransaction( trans) ,DefPkUtil.fromPkDepartment( dept ) ,DefPkUtil.fromPkContext( context ) ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	public Collection findChargeTransactionsByDepartment( PkDepartment department ,long status ,PKTimestamp start ,PKTimestamp end )
			throws PelteRoException
	{
		// Overload with a time range: the key reuses the method name of the two-argument version
		// and adds start and end after status.
		CacheableKey cacheKey =
			createKey( "findChargeTransactionsByDepartment" )
				.add( department )
				.add( status )
				.add( start )
				.add( end );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.findChargeTransactionsByDepartment( DefPkUtil.fromPkDepartment( department ) ,status ,start ,end ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	public Collection getListForProvider( PkUser user ,Collection hupl ,Collection activeAccounts )
			throws PelteRoException
	{
		// Both collections are converted first because the PatientList and AccountList are reused
		// as key parts and as delegate arguments, so this work is done even when the result comes
		// from the cache.
		PatientList patientList = DefPkUtil.toPatientList( hupl );
		AccountList accountList = DefPkUtil.toAccountList( activeAccounts );
		CacheableKey cacheKey =
			createKey( "getListForProvider" )
				.add( user )
				.add( patientList )
				.add( accountList );
		Collection result = getCacheableResult( cacheKey, true );
		if ( result != null )
		{
			return result;
		}
		result = UtilBase.toPkCollection( chargetransactionaccess.getListForProvider( DefPkUtil.fromPkUser( user ) ,patientList ,accountList ), asession, policy );
		if ( result != null )
		{
			putCacheableResult( cacheKey, result, true );
		}
		return result;
	}

	/**
	 * Filled lazily by findChargeTransactionById and null until its first call.
	 */
	static Class pkChargeTransactionClass;
	/**
	 * Loads a class by name with Class.forName and turns ClassNotFoundException into
	 * NoClassDefFoundError, an unchecked Error, so callers need no throws clause for it.
	 */
	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
