/*
 * Exposes position lookups by name, by id and for all positions, wrapping each storage result with
 * the session and access policy given at construction. Each finder builds a cache key from its
 * method name and arguments. It returns a cached object on a hit, and otherwise queries the
 * wrapped DefPositionAccess, converts the answer and caches it only when it is non-null.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkPosition;
import com.peltero.pkapi.PkPositionAccess;
import com.peltero.storage.DefPositionAccess;

import java.util.Collection;

public class DefPkPositionAccess
    extends AccessBase
    implements PkPositionAccess
{

	@SuppressWarnings("unused")
	public DefPkPositionAccess(DefPositionAccess positionaccess, Session asession, PkAccessPolicy policy)
	{
		super(asession,policy);
		// Fixed for the object's lifetime; every finder delegates to it when the cache misses.
		this.positionaccess=positionaccess;
	}

	/**
	 * Returns the same storage-level access object that was given to the constructor.
	 */
	DefPositionAccess fromPk()
	{
		return positionaccess;
	}

	public Session getSession()
	{
		return asession;
	}



    public PkPosition findPositionByName
    (
		String positionName
    )
        throws PelteRoException
    {
        CacheableKey ckey = createKey("findPositionByName")
        	.add(positionName);

		// The Class used for the lookup is loaded on first use and kept in a static field shared
		// by every instance.
		PkPosition result = (PkPosition)
			getCacheable(pkPositionClass != null ? pkPositionClass : (pkPositionClass = loadClass("com.peltero.pkapi.PkPosition")), ckey, true);
    	if (result != null) return(result);

        result = DefPkUtil.toPkPosition
            (positionaccess.findPositionByName
                (positionName),
                 asession, policy);
        // A null result is never stored, so a name with no match is queried again on every call.
        if (result != null) putCacheable(ckey, result, true);
        return result;
	}




    public PkPosition findPositionById
    (
		long positionId, PkContext context
    )
        throws PelteRoException
    {
        CacheableKey ckey = createKey("findPositionById")
        	.add(positionId);

		PkPosition result = (PkPosition)
			getCacheable(pkPositionClass != null ? pkPositionClass : (pkPositionClass = loadClass("com.peltero.pkapi.PkPosition")), ckey, true);
    	if (result != null) return(result);

        // The context is converted to storage form only on a cache miss.
        result = DefPkUtil.toPkPosition
            (positionaccess.findPositionById
                (positionId, DefPkUtil.fromPkContext
                (context)),
                 asession, policy);
        if (result != null) putCacheable(ckey, result, true);
        return result;
	}




    public Collection findPositionsAll
    (
		PkContext context
    )
        throws PelteRoException
    {
        CacheableKey ckey = createKey("findPositionsAll");
    	Collection result = getCacheableResult(ckey, true);
    	if (result != null) return(result);

        // On a miss, the storage collection is passed through UtilBase.toPkCollection with this
        // session and policy before it is cached.
        result = UtilBase.toPkCollection
        ( positionaccess.findPositionsAll
                (DefPkUtil.fromPkContext
                    (context)),
                asession, policy);
        if (result != null) putCacheableResult(ckey, result, true);
        return result;
	}


	static Class loadClass(String className)
	{
    	try
    	{
			return Class.forName(className);
		}
    	catch (ClassNotFoundException cne)
    	{
			// Rethrows as an Error so the finders need not declare ClassNotFoundException; a
			// missing class makes the calling finder fail.
			throw new NoClassDefFoundError(cne.getMessage());
		}
	}

    final DefPositionAccess positionaccess;

	static Class pkPositionClass;



}
