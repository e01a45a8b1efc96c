/*
 * Declares code-edit storage: list every CodeEdit, fetch one by a long id, or save one; each call
 * can throw PelteRoException.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.CodeEditList;

public interface CodeEditAccess
{
    public CodeEditList findCodeEdits() throws PelteRoException;
    public CodeEdit findCodeEditById(long sourceId) throws PelteRoException;
    public void saveCodeEdit(CodeEdit e) throws PelteRoException;

}
