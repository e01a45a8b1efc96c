package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * A physiological, physical, or pharmacological response to a drug or other
 * agent.
 */
public interface PkReaction extends PkObject {

    /**
     * Set a description of this reaction meaningful to a clinician.
     */
    public void setDescription(String description) throws PelteRoException;

    /**
     * Retrieve the description of this reaction meaningful to a clinician.
     */
    public String getDescription() throws PelteRoException;

    /**
     * Set whether this reaction is currently in effect.
     */
    public void setActive(boolean active) throws PelteRoException;

    /**
     * Retrieve whether this reaction is currently in effect.
     */
    public boolean isActive() throws PelteRoException;
}
