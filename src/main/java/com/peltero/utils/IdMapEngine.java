package com.peltero.utils;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;

/**
 * Provide storage for id mappings
 * <p>
 */
public interface IdMapEngine
{
    /**
     * Run pageout queue once
     *
     * @throws PelteRoException
     */
    void runPageout() throws PelteRoException;

    /**
     * Trigger an immediate write of the pending changes to the database
     *
     * @throws PelteRoException
     */
    public void flush() throws PelteRoException;

    public void setPageoutInterval(long millis) throws PelteRoException;
	/**
	 * This may be rejected once the engine has started.
	 */
	public void setPageinInterval(long millis) throws PelteRoException;
	public void setAgingExpiration(long expireMillis) throws PelteRoException;
	public void setAgingInterval(long checkMillis) throws PelteRoException;

    public void setLog(com.peltero.central.Log l);

    public void start(boolean pageinFirst) throws PelteRoException;

	/**
	 * A cache miss allocates a new id and writes it behind.
	 */
	public long lookupId(com.peltero.central.Log log, int idspace, byte[] key) throws PelteRoException;

    /**
     * get the id that maps to the specified string id, within the specified idspace
     *
     * @param synch set this to 0 to immediately write the map to the database, or 1 to
     *         write behind from memory
     * @throws PelteRoException
     */
	public long mapStringToId(
		com.peltero.central.Log log,
		int idspace,
		String stringid,
		int synch)
		throws PelteRoException;

	/**
	 * Returns the database time of this pagein, which is meant to be passed to the next call.
	 */
	public PKTimestamp pagein(PKTimestamp lastPagein) throws PelteRoException;

	/**
	 * Returns the number of database rows removed.
	 */
	public int purge(PKTimestamp before) throws PelteRoException;

	public long getStatAccess();

	public long getStatCacheHit();

	public long getStatClientRead();

	public long getStatClientWrite();


    /**
     * The reverse of mapStringToId. It throws when no mapping is found.
     */
    public abstract String getStringFromId(com.peltero.central.Log log, int idspace, long id) throws PelteRoException;
}
