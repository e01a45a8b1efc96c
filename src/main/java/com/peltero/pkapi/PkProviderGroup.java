package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * A group of providers, for example a group practice.
 */
public interface PkProviderGroup extends PkObject {

    /** Get the name of the provider group. */
    public String getName() throws PelteRoException;

    /** Set the name of the provider group. */
    public void setName(String name) throws PelteRoException;
}
