package com.peltero.pkapi;

/**
 * defines specific behavior on how services should use standard services
 * e.g. cache timeout and whether writing is allowed
 *
 */
public class PkAccessPolicy
{
	/**
	 * Sixty thousand milliseconds, so a policy built without an explicit timeout caches for one
	 * minute.
	 */
	public static final int DEFAULT_CACHE_TIMEOUT_MILLIS = 60000; // 1 minute
    /**
     * Every constructor overwrites this default, so a policy from the no-argument constructor ends
     * up writable even though the field starts as false.
     */
    private boolean isWritable = false;
    private long cacheTimeout = DEFAULT_CACHE_TIMEOUT_MILLIS;
    
    /**
     * default constructor, writable, default cache timeout
     */
    public PkAccessPolicy() {
        this(true, DEFAULT_CACHE_TIMEOUT_MILLIS);
    }
    
    /**
     * constructor with default cache timeout value
     */
    public PkAccessPolicy(boolean isWritable)
    {
        this(isWritable, DEFAULT_CACHE_TIMEOUT_MILLIS);
    }
    
    /**
     * constructor
     * @param isWritable 
     * @param cacheTimeout cache timeout in milliseconds
     */
    public PkAccessPolicy(boolean isWritable, long cacheTimeout)
    {
        this.isWritable = isWritable;
        // The timeout is stored as given, with no check for zero or negative values.
        this.cacheTimeout = cacheTimeout;
    }
    
    public void setCacheTimeoutMillis(long cacheTimeout)
    {
        this.cacheTimeout = cacheTimeout;
    }
    
    public long getCacheTimeoutMillis()
    {
        return cacheTimeout;
    }
    
    public void setWritableFlag(boolean isWritable)
    {
        this.isWritable = isWritable;
    }
    
    
    public boolean getWritableFlag() {
        return isWritable;
    }
    
}
