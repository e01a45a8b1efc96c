package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Attention alerts can only be created within an explicit transaction; there is no
 * default-transaction variant.
 */
public interface PkAttentionAccess {
	
	/**
	 * creates an attention alert for a user
	 */
	public PkAttention createAttentionForUser(PkTransaction transaction, PkUser user) throws PelteRoException;
	
}
