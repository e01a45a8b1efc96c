package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Transaction implementation handles all transactions in PelteRo.
 */
public interface PkTransaction {

    /**
     * TRUE if the transaction is closed.
     *
     * @return True if the transaction is closed
     * @throws PelteRoException if the state cannot be determined
     */
    public boolean isClosed() throws PelteRoException;

    /**
     * Aborts the transaction.
     *
     * @throws PelteRoException if the transaction cannot be aborted
     */
    public void abort() throws PelteRoException;

    /**
     * Commits the transaction.
     *
     * @throws PelteRoException if the transaction cannot be committed
     */
    public void commit() throws PelteRoException;

    /**
     * TRUE if the transaction is started.
     *
     * @throws PelteRoException if the state cannot be determined
     */
    public boolean isStarted() throws PelteRoException;

    /**
     * Rolls back any changes made in the transaction.
     *
     * @throws PelteRoException if the transaction cannot be rolled back
     */
    public void rollback() throws PelteRoException;

    /**
     * Marks the transaction as needing a commit.
     *
     * @throws PelteRoException if the transaction cannot be marked
     */
    public void setNeedsCommitment() throws PelteRoException;

    /**
     * Starts the transaction.
     *
     * @throws PelteRoException if the transaction cannot be started
     */
    public void start() throws PelteRoException;
}
