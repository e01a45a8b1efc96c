/*
 * Models an alert event carrying a priority, a seen flag, a typed link to another object and an
 * expiration time, with creation time stored as the inherited event time. Expiration defaults to
 * the unknown timestamp, which neverExpires reads as no expiry.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKTimestamp;

public class Alert extends Event 
{
	public static final int ALERT_PRIORITY_CRITICAL = 1;
	public static final int ALERT_PRIORITY_HIGH = 2;
	public static final int ALERT_PRIORITY_MEDIUM = 3;
	public static final int ALERT_PRIORITY_LOW = 4;
	public static final long UNLINKED_ALERT = 0xffffffffL;
	
	private long Priority;
	private boolean Seen;
	private String LinkType;
	private long LinkId;
	/**
	 * New alerts start with the no-expiry value, so they count as never expiring until an
	 * expiration is set.
	 */
	private PKTimestamp ExpirationTime = getNeverExpiresTimestamp();

	public static PKTimestamp getNeverExpiresTimestamp()
	{
		return PKTimestamp.newInstanceUnknown();
	}
	
	public boolean neverExpires()
	{
		boolean returnValue = false;
		// Compares raw millisecond values, so any expiration equal to the unknown timestamp's time
		// counts as never expiring.
		long neverExpires = getNeverExpiresTimestamp().getTime();
		long expirationTime = getExpirationTime().getTime();
		if (expirationTime == neverExpires)
		{
			returnValue = true;
		}
		return returnValue;
	}

	public boolean getSeen() 
	{
		return Seen;
	}

	public void setSeen(boolean newSeen) 
	{
		 Seen = newSeen;
	}

	public String getLinkType() 
	{
		// An unset link type is returned as an empty string rather than null.
		if (LinkType == null) return "";
		return LinkType;
	}

	public void setLinkType(String newType) 
	{
		 LinkType = newType;
	}

	public long getLinkId() 
	{
		return LinkId;
	}

	public void setLinkId(long newId) 
	{
		 LinkId = newId;
	}

	public PKTimestamp getCreationTime() 
	{
		return getTime();
	}

	public void setCreationTime(PKTimestamp newTime) throws PelteRoIllegalArgumentException
	{
		 setTime(newTime);
	}

	public PKTimestamp getExpirationTime() 
	{
		return ExpirationTime;
	}

	public void setExpirationTime(PKTimestamp newTime) 
	{
		 ExpirationTime = newTime;
	}

	public long getPriority() 
	{
		 return Priority;
	}

	public void setHHSeen(long newSeen) 
	{
		// Any nonzero value, for example 1 or 2, counts as seen.
		if (newSeen == 0)
			 Seen = false;
		else
			Seen = true;
	}

	public void setPriority(long newPriority) throws PelteRoIllegalArgumentException 
	{
		  // Only negative values throw; zero and values above ALERT_PRIORITY_LOW are accepted.
		  if(!(newPriority >= 0))
		    throw new PelteRoIllegalArgumentException("setPriority: Priority cannot be <0");
		  Priority=newPriority;
	}	

	public String toString()
	{
		return "Alert with: "+super.toString()+" Priority "+Priority+" Seen "+
			Seen+" LinkId "+LinkId+" LinkType "+LinkType+" ExpirationTime "+ExpirationTime;
	}

}
