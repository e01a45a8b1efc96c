/*
 * Gives access to custom component definitions through PCustomComponentDefinitionClient, by
 * institution for finds and as a whole list for saves. Each repository call takes a pooled
 * transaction, starts it, ends it on success and aborts it in finally if anything throws;
 * exceptions from the client pass through unchanged.
 */
package com.peltero.storage;

import com.peltero.accessmodel.CustomComponentDefinitionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.Institution;
import com.peltero.persistencemodel.PCustomComponentDefinitionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * Loads and saves <code>CustomComponentDefinition</code>s
 *
 */

public class DefCustomComponentDefinitionAccess extends DefAccessBase implements CustomComponentDefinitionAccess {

    public DefCustomComponentDefinitionAccess(Session session) {
        super(session);
    }

    public CustomComponentDefinitionList findCustomComponentDefinitionAll(
    ) throws PelteRoException {
        // XXX - implement me
        return null;
    }

    /**
     * Returns a list of <code>CustomComponentDefinition</code>s attached to an institution creating them
     */
    public CustomComponentDefinitionList findCustomComponentDefinitionForInstitution(
        Institution institution
    ) throws PelteRoException {
        CustomComponentDefinitionList customComponentDefinitionList = new CustomComponentDefinitionList();
        Transaction trans=null;
        try {

	        trans = TransactionPool.getInstance().getTransaction();
	        trans.start();

	        // A new client is created for each call, unlike the panel definition access, which
	        // keeps one client per instance.
	        PCustomComponentDefinitionClient pCustomComponentDefinitionClient = new PCustomComponentDefinitionClient();
	        customComponentDefinitionList = pCustomComponentDefinitionClient.getCustomComponentDefinitionListForInstitution(trans, institution);

	        // The transaction is ended only after the client returns; nulling trans afterwards
	        // stops the finally block from aborting it.
	        trans.end();
	        trans = null;
        }
        finally {
			if (trans != null) {
				trans.abort();
			}
        }
        return customComponentDefinitionList;
    }

    /**
     * Save a list of <code>CustomComponentDefinition</code>s to the repository.
     */
    public void saveCustomComponentDefinitionList(CustomComponentDefinitionList customComponentDefinitionList) throws PelteRoException {

        Transaction trans=null;
        try {

	        trans = TransactionPool.getInstance().getTransaction();
	        trans.start();

	        PCustomComponentDefinitionClient pCustomComponentDefinitionClient = new PCustomComponentDefinitionClient();
	        // The whole list is written in one transaction, so a failure partway aborts that
	        // transaction rather than ending it.
	        pCustomComponentDefinitionClient.persistIt(trans, customComponentDefinitionList);
	        trans.end();
	        trans = null;
        }
        finally {
			if (trans != null) {
				trans.abort();
			}
        }
    }

}
