/*
 * Loads, creates, saves and deletes profiles owned by a department or a user, running each client
 * call in its own pooled transaction that is ended on success and aborted in the finally block on
 * failure. The create methods only assign a fresh sync id and owner fields, so the profile is
 * stored only by a later savePlProfile call. The user-based id lookup reuses the per-user list
 * load instead of querying by id.
 */
package com.peltero.storage;

import com.peltero.accessmodel.PlProfileAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PlProfileList;
import com.peltero.persistencemodel.PPlProfileClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefPlProfileAccess extends DefAccessBase implements
        PlProfileAccess {
    /**
     * Shared by all methods of this instance.
     */
    PPlProfileClient client = new PPlProfileClient();

    public DefPlProfileAccess(Session session) {
        super(session);
    }

    public PlProfileList findProfilesByDept(Department dept)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PlProfileList profileList = (PlProfileList) client
                    .getListForDepartment(trans, dept, false);
            trans.end();
            trans = null;
            return profileList;
        } finally {
            if (null != trans)
                trans.abort();
        }
    }

    public PlProfileList findProfilesByUser(PKPersonnel user)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // The 4 is passed to the client as is, the same value the per-user filter lookup uses.
            PlProfileList profileList = (PlProfileList) client.getIDList(
                    trans, user, 4);
            trans.end();
            trans = null;
            
            return profileList;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }
    
    public PlProfile findProfileById(Department dept, long id) throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PlProfile profile = (PlProfile)client.getByDeptAndSyncId(
                    trans, dept, id, false);
            trans.end();
            trans = null;
            return profile;
        } finally {
            if (null != trans)
                trans.abort();
        }
    }

    public PlProfile findProfileById(PKPersonnel user, long id) throws PelteRoException {
        // Loads the user's whole profile list and then picks by id in memory, so the lookup costs
        // one list query; with no matching id, the result is whatever getPlProfileById returns.
        return findProfilesByUser(user).getPlProfileById(id);
    }

    public PlProfileList findAllStockProfiles() throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Selects by owner type alone, using the department type, with no department argument.
            PlProfileList result = (PlProfileList) client.getListForOwnerType(
                    trans, Owner.TYPE_DEPARTMENT);
            trans.end();
            trans = null;
            return result;
        } finally {
            if (null != trans)
                trans.abort();
        }
    }

    public void savePlProfile(PlProfile profile) throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            client.persistIt(trans, profile);
            trans.end();
            trans = null;
        } finally {
            if(trans != null)
                trans.abort();
        }
    }

    public PlProfile createPlProfile(Department dept) throws PelteRoException {
        Transaction tran = null;
        try {
        	tran = TransactionPool.getInstance().getTransaction();
        	tran.start();
        	
        	PlProfile result = new PlProfile();
        	// As in the user overload, the transaction serves only to fetch a unique sync id, and
        	// nothing is written.
        	result.setSyncId(client.getUniqueId(tran));
        	result.setOwnerType(Owner.TYPE_DEPARTMENT);
        	result.setOwnerId(dept.getId());
        	// The department id is stored both as the owner id and as the department id.
        	result.setDepartmentId(dept.getId());
        	
        	tran.end();
        	tran = null;
        	
        	return result;
        } finally {
            if(null != tran)
                tran.abort();
        }
    }
    public PlProfile createPlProfile(PKPersonnel user)
            throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PlProfile result = new PlProfile();
            result.setSyncId(client.getUniqueId(trans));
            // The user's sync id, not getId(), fills both the sync user id and the owner id,
            // whereas the department overload uses getId().
            result.setSyncUserId(user.getSyncId());
            result.setOwnerType(Owner.TYPE_PERSONNEL);
            result.setOwnerId(user.getSyncId());

            trans.end();
            trans = null;
            return result;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    public void deletePlProfile(PlProfile profile) throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Removal runs in its own transaction, which is aborted if remove or end throws.
            client.remove(trans, profile);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }
}
