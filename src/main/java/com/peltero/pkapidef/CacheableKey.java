/*
 * Builds cache key strings by appending typed tokens, each ended by a colon. Type prefixes, and a
 * length before each string, set the argument kinds apart. Every add returns this so calls chain.
 * AccessBase.createKey starts a key, and toString gives the map key used in CacheablePool.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkObject;
import com.peltero.pkapi.PkPatientConst;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;
import java.util.Iterator;

public class CacheableKey 
{
	/**
	 * Package-visible; the copy constructor reads it to branch a key without changing the
	 * original.
	 */
	StringBuffer sb = new StringBuffer();
		
	public CacheableKey(String initialString)
	{
		sb.append(initialString);
		sb.append(':');
	}

	public CacheableKey(CacheableKey that)
	{
		// No colon is added, since the source already ends with one.
		sb.append(that.sb.toString());
	}
	
	public int length()
	{
		return sb.length();	
	}

	public CacheableKey add(PKList list)
	 	throws PelteRoException
	{
	    if (list != null)
	    {
			// A list gives its member ids in brackets, e.g. [4,9]: ; a null list gives NULL:
			// instead.
			sb.append('[');
			int count = 0;
			Iterator iter = list.iterator();
			while (iter.hasNext())
			{
				if (count++ > 0) sb.append(',');
				sb.append(((PKSyncObject)iter.next()).getId());
			}
			sb.append(']');
	    }
	    else
	    {
	        sb.append("NULL");
	    }

		sb.append(':');
		
		return this;
	}
	
	public CacheableKey add(PKSyncObject syncobj)
		throws PelteRoException
	{
	    if (syncobj != null)
	        sb.append(syncobj.getId());
	    else
	        sb.append("NULL");

		sb.append(':');

		return this;
	}
	
	public CacheableKey add(PkObject pkobj)
		throws PelteRoException
	{
	    if (pkobj != null)
	    {
    		PKSyncObject syncobj = ((ObjectBase)pkobj).getSyncObject();
    		sb.append(syncobj.getId());
	    }
	    else
	    {
	        sb.append("NULL");
	    }

		sb.append(':');
		
		return this;
	}

	public CacheableKey add(PkPatientConst.ListType listType)
	 	throws PelteRoException
	{
	    sb.append("lt:");
	    sb.append(listType.toString());
	    sb.append(':');
	    return this;
	}

	public CacheableKey add(long val)
	 	throws PelteRoException
	{
	    // The prefixes set a long and a boolean apart: 5 gives J:5: and true gives Z:true:.
	    sb.append("J:");
	    sb.append(String.valueOf(val));
	    sb.append(':');
	    return this;
	}

	public CacheableKey add(boolean val)
	 	throws PelteRoException
	{
	    sb.append("Z:");
	    sb.append(String.valueOf(val));
	    sb.append(':');
	    return this;
	}

	public CacheableKey add(String str)
	 	throws PelteRoException
	{
		if (str == null)
			sb.append("ns:");
		else 
		{
			sb.append("s:");
			// The length prefix keeps embedded colons from shifting tokens: a:b gives s:3:a:b:,
			// while null gives ns::.
			sb.append(str.length());
			sb.append(':');
	    	sb.append(str);
	    }
	    
	    sb.append(':');
	    
	    return this;
	}

	public CacheableKey add(PKTimestamp time)
	 	throws PelteRoException
	{
		if (time == null)
			sb.append("nt:");
		else
		{
			sb.append("t:");
	    	sb.append(time.toString());
	    }

	    sb.append(':');

	    return this;
	}

	public CacheableKey add(Collection col)
	 	throws PelteRoException
	{
	    if (col != null)
	    {
			sb.append('[');
			int count = 0;
			Iterator iter = col.iterator();
			while (iter.hasNext())
			{
				if (count++ > 0) sb.append(',');
				// Each element goes through add(PkObject), which appends its own colon, so ids 1
				// and 2 give [1:,2:]: .
				add((PkObject)iter.next());
			}
			sb.append(']');
	    }
	    else
	    {
	        sb.append("NULL");
	    }

	    sb.append(':');

	    return this;
	}

	public String toString()
	{
		return sb.toString();
	}	
}
