package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Finds, saves, creates and deletes PkStockPhrase objects. No call takes a PkContext or
 * PkTransaction.
 */
public interface PkStockPhraseAccess {

    /**
     * Returns every stock phrase, with no user or department filter.
     */
    public Collection findStockPhraseListAll() throws PelteRoException;

    /**
     * Returns the stock phrases of the given user.
     */
    public Collection findStockPhraseListByUser(PkUser user) throws PelteRoException;

    /**
     * Returns the stock phrases of the given department.
     */
    public Collection findStockPhraseListByDepartment(PkDepartment department) throws PelteRoException;

    /**
     * Saves the given stock phrase.
     *
     * @throws PelteRoException
     */
    public void saveStockPhrase(PkStockPhrase stockPhrase) throws PelteRoException;

    /**
     * Saves the stock phrases of the given user to the server.
     *
     * @throws PelteRoException
     */
    public void saveStockPhraseListByUser(Collection stockPhrases, PkUser user) throws PelteRoException;

    /**
     * Saves the given collection of stock phrases on the server.
     *
     * @throws PelteRoException
     */
    public void saveStockPhraseListAll(Collection stockPhrases) throws PelteRoException;

    /**
     * Creates a stock phrase for the given user and module.
     */
    public PkStockPhrase createStockPhrase(PkUser user, long moduleId) throws PelteRoException;

    /**
     * The department counterpart of createStockPhrase(PkUser, long). moduleId names the module, as
     * in the user overload.
     */
    public PkStockPhrase createStockPhrase(PkDepartment department, long moduleId) throws PelteRoException;

    /** Deletes the given PkStockPhrase from the server. */
    public void deleteStockPhrase(PkStockPhrase stockPhrase) throws PelteRoException;
}
