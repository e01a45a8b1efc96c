/*
 * Exposes attention creation through the PkAttentionAccess interface, built on top of the
 * storage-layer DefAttentionAccess and the session and policy held by AccessBase.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAttention;
import com.peltero.pkapi.PkAttentionAccess;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefAttentionAccess;

public class DefPkAttentionAccess extends AccessBase implements PkAttentionAccess {

	final DefAttentionAccess attentionaccess;

	public DefPkAttentionAccess(DefAttentionAccess attentionaccess, Session asession , PkAccessPolicy policy) {
		super(asession, policy);
		this.attentionaccess = attentionaccess;
	}

	DefAttentionAccess fromPk() {
		return this.attentionaccess;
	}
	
    public Session getSession() {
		return this.asession;
	}

	public PkAttention createAttentionForUser(
			PkTransaction trans,
			PkUser personnel)
		throws PelteRoException {

		// Unwraps the transaction and the user with DefPkUtil, lets storage create the Attention,
		// then wraps the result with this object's session and policy before returning it.
		PkAttention result = DefPkUtil.toPkAttention(attentionaccess.createAttentionForUser(
            DefPkUtil.fromPkTransaction(trans),
            DefPkUtil.fromPkUser(personnel)),asession,policy);

        return result;
    }
}
