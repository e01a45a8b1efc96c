/*
 * Declares the same three operations for CodeEditAux records: list all, fetch one by a long id, or
 * save one, each able to throw PelteRoException.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.CodeEditAuxList;

public interface CodeEditAuxAccess
{
    public CodeEditAuxList findCodeEditAuxs() throws PelteRoException;
    public CodeEditAux findCodeEditAuxById(long sourceId) throws PelteRoException;
    public void saveCodeEditAux(CodeEditAux e) throws PelteRoException;

}
