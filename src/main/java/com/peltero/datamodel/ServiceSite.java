package com.peltero.datamodel;

import com.peltero.storage.ClientCache;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * A ReferenceDataValue describing a service site.
 */
public class ServiceSite extends ReferenceDataValue implements ClientCache.Cacheable
{
    
    //
    //  Constants
    //
	
	/** Compare by the value of the {@link #getName()} property. */
	public static final Comparator COMPARATOR_NAME = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			// Both arguments must be ServiceSites or the cast throws ClassCastException.
			return PKUtils.safeCompareIgnoreCase(((ServiceSite) o1).getName(), ((ServiceSite) o2).getName());
		}
	};
	
	/** Compare by the value of the {@link #getType()} property. */
	public static final Comparator COMPARATOR_TYPE = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			// The arguments are passed as (o2, o1), so this order is the reverse of compareLongs
			// on (o1, o2).
			return PKUtils.compareLongs(((ServiceSite) o2).getType(), ((ServiceSite) o1).getType());
		}
	};

	/**
	 * These types are stored as the ReferenceDataValue meaning.
	 */
	public static final int TYPE_OTHER        = 0;
	public static final int TYPE_INPATIENT   = 1;
	public static final int TYPE_OUTPATIENT  = 2;
	public static final int TYPE_OFFICE      = 3;
    

    //
    //  Constructor(s)
    //
	
	public ServiceSite()
	{
		super();
	}
	
	public ServiceSite(long id, String name, String abbrevName)
	{
		super(id, name, abbrevName);
	}


    //
    //  Service Site Properties
    //	
	
	public long getType()
	{
		// Type and meaning are the same value; setting either changes the other.
		return getMeaning();
	}
	
	public void setType(long type)
	{
		super.setMeaning(type);
	}
	
	
}
