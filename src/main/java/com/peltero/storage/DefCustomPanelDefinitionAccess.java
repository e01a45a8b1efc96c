/*
 * Loads, saves and deletes custom panel definitions for institutions through one
 * PCustomPanelDefinitionClient held by each instance. Each repository call runs in its own pooled
 * transaction, ended on success and aborted in finally if it throws. The institution find also
 * wraps any exception in a PelteRoException built from the original's text. Creating a definition
 * only gives it a unique id and the institution's id in memory; it is stored only when passed to
 * the save method.
 */
package com.peltero.storage;

import com.peltero.accessmodel.CustomPanelDefinitionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.Institution;
import com.peltero.persistencemodel.PCustomPanelDefinitionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * Loads and saves <code>CustomPanelDefinition</code>s
 *
 */
public class DefCustomPanelDefinitionAccess extends DefAccessBase implements CustomPanelDefinitionAccess {

	/**
	 * One client serves all methods of this instance, and no method here replaces it.
	 */
	private PCustomPanelDefinitionClient pCustomPanelDefinitionClient = new PCustomPanelDefinitionClient();
	
    public DefCustomPanelDefinitionAccess(Session session) {
        super(session);
    }

    public CustomPanelDefinitionList findCustomPanelDefinitionAll(
    ) throws PelteRoException {

        // XXX - implement me
        return null;
    }

    /**
     * Returns a list of <code>CustomPanelDefinition</code>s attached to an institution creating them
     */
    public CustomPanelDefinitionList findCustomPanelDefinitionForInstitution(
        Institution institution
    ) throws PelteRoException {
        CustomPanelDefinitionList customPanelDefinitionList = new CustomPanelDefinitionList();
        Transaction trans=null;
        try {

	        trans = TransactionPool.getInstance().getTransaction();
	        trans.start();
	        customPanelDefinitionList = pCustomPanelDefinitionClient.getCustomPanelDefinitionListForInstitution(trans, institution);
	        trans.end();
	        trans = null;
	        // Returning inside try still runs finally, but trans is already null, so no abort
	        // follows a successful end.
	        return customPanelDefinitionList;
        }
        catch (Exception e) {
            // The message joins the method name with the exception's toString, so the type and
            // message of the cause survive but its stack trace does not. A PelteRoException thrown
            // inside is wrapped again too.
            throw new PelteRoException("DefCustomPanelDefinitionAccess.findCustomPanelDefinitionByInstitution(Institution): " + e);
		}
        finally {
			if (trans != null) {
				trans.abort();
			}
        }
    }

    /**
     * Save a list of <code>CustomPanelDefinition</code>s to the repository.
     */
    public void saveCustomPanelDefinitionList(CustomPanelDefinitionList customPanelDefinitionList) throws PelteRoException {

        Transaction trans=null;
        try {

	        trans = TransactionPool.getInstance().getTransaction();
	        trans.start();
	        pCustomPanelDefinitionClient.persistIt(trans, customPanelDefinitionList);
	        trans.end();
	        trans = null;
        }
        finally {
			if (trans != null) {
				trans.abort();
			}
        }
    }

    public void deleteCustomPanel(CustomPanelDefinition customPanel) throws PelteRoException {

        Transaction trans=null;
        try {

	        trans = TransactionPool.getInstance().getTransaction();
	        trans.start();

	        // Removal runs in its own transaction; if remove throws, end is skipped and finally
	        // aborts.
	        pCustomPanelDefinitionClient.remove(trans, customPanel);

	        trans.end();
	        trans = null;
        }
        finally {
			if (trans != null) {
				trans.abort();
			}
        }

    }

    /**
     * No transaction is taken: the id comes straight from the client and nothing is persisted
     * here. The institution must not be null, since its id is read.
     */
    public CustomPanelDefinition createCustomPanelByInstitution(Institution institution) throws PelteRoException {
        CustomPanelDefinition customPanelDefinition = new CustomPanelDefinition();
        customPanelDefinition.setId(pCustomPanelDefinitionClient.getUniqueId());
        customPanelDefinition.setInstitutionId(institution.getId());
        return customPanelDefinition;
    }



}
