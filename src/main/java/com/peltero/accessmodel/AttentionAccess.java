/*
 * Declares one operation: creating an Attention for a PKPersonnel inside a caller's Transaction.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Attention;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repository.Transaction;

public interface AttentionAccess {
    
    public Attention createAttentionForUser(Transaction trans, PKPersonnel forUser)
	throws PelteRoException;

	
}
