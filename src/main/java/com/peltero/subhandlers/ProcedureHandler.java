/*
 * Submits procedures through the PClientHandler flow using a PProcedureClient. Before the base
 * handling, preprocess remaps the procedure's id for the session user, then remaps each field's id
 * with a PProcedureFieldClient and rehashes the field list. Returning false lets the base class
 * carry on. After the base handling, postprocess exports the procedure through ProcedureAdmin and
 * rethrows IOException as PelteRoException.
 */
package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Procedure;
import com.peltero.datamodel.ProcedureField;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PProcedureClient;
import com.peltero.persistencemodel.PProcedureFieldClient;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.ProcedureAdmin;
import com.peltero.submit.Action;
import com.peltero.submit.HHIdRemapper;

import java.io.IOException;
import java.util.Iterator;

//+++========================================================================+++
public class ProcedureHandler
extends PClientHandler
{
    /**
     * A single admin per handler instance, used only by postprocess.
     */
    ProcedureAdmin admin = new ProcedureAdmin();
    
//===========================================================================
protected boolean useSubmitIt() { return true; }
//===========================================================================
protected PClient newClient() throws PelteRoException { 
    return new PProcedureClient(); 
}
//===========================================================================
// insert preprocessing here.
protected boolean preprocess(Transaction trans, PKSyncObject o, Action action, PClient client) throws PelteRoException
{
    // doesn't matter what sort of user -- we just want the id.
    long userid = session.getUser().getIdNoException();
    // The parent procedure is remapped first, using the procedure client passed in.
    long oldId = HHIdRemapper.remapIdForUser(o, userid, client, trans);
    
    // Fields go through their own client, not the one passed in for the procedure.
    PProcedureFieldClient childClient = new PProcedureFieldClient();
    Iterator i = ((Procedure)o).getFieldList().iterator();
    while (i.hasNext())
    {
        ProcedureField field = (ProcedureField) i.next();
        // Each field id is remapped in turn. The list is rehashed only after the loop, because the
        // ids it holds may have changed.
        oldId = HHIdRemapper.remapIdForUser(field, userid, childClient, trans);
    }
    ((Procedure)o).getFieldList().rehash();
    
    // continue with base class
    return false;
}
//===========================================================================
// insert postprocessing here.
//===========================================================================
protected void postprocess(Transaction trans, PKSyncObject o, Action action, PClient client) throws PelteRoException
{
    try
    {
        // An export I/O failure is rethrown as PelteRoException, the only checked type this
        // method declares.
        admin.exportProcedure(trans, (Procedure)o );
    }
    catch (IOException e)
    {
        // The cause is wrapped, so callers receive the export failure as a PelteRoException.
        throw new PelteRoException(e);
    }
}
}
