/*
 * Declares access to CodeEditMessage records: list all, fetch one by a long reference id, or save
 * one; each method can throw PelteRoException.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.datamodel.CodeEditMessageList;

public interface CodeEditMessageAccess
{
    public CodeEditMessageList findCodeEditMessages() throws PelteRoException;
    public CodeEditMessage findCodeEditMessageByRefId(long sourceId) throws PelteRoException;
    public void saveCodeEditMessage(CodeEditMessage e) throws PelteRoException;

}
