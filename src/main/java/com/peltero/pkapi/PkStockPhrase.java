package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * A reusable text phrase tied to a module through its module ID. Both fields change through plain
 * setters, and saving goes through PkStockPhraseAccess.
 */
public interface PkStockPhrase extends PkObject {

    /**
     * Get the module ID associated with this stock phrase.
     */
    public long getModuleId() throws PelteRoException;

    /**
     * Retrieves the string associated with this stockphrase
     *
     * @throws PelteRoException
     */
    public String getPhrase() throws PelteRoException;

    /**
     * Set the module ID in which this stock phrase is used.
     *
     * @throws PelteRoException
     */
    public void setModuleId(long moduleId) throws PelteRoException;

    /**
     * Set the string associated with this stock phrase
     *
     * @param phrase - The stock phrase to store for this particular object.
     * @throws PelteRoException
     */
    public void setPhrase(String phrase) throws PelteRoException;

}
