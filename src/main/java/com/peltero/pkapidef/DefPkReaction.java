/*
 * Wraps a Reaction for the PkReaction interface and passes its description and active flag
 * through. Each setter calls checkWriteAccess first, so a failed check leaves the wrapped reaction
 * unchanged.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Reaction;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkReaction;

public class DefPkReaction extends ObjectBase implements PkReaction {

    final Reaction reaction;


    public DefPkReaction(Reaction reaction, Session asession, PkAccessPolicy policy)  {
	super(asession, policy);
	this.reaction = reaction;
    }

    Reaction fromPk() {
	return reaction;
    }

    /**
     * Gives ObjectBase the wrapped reaction as its sync object, the same reference that fromPk
     * returns.
     */
    protected PKSyncObject getPKSyncObject() {
	return reaction;
    }

    /**
     * Get the session for this instance.
     */

    public Session getSession() {
	return asession;
    }

    public void setDescription(String description)
    throws PelteRoException {
	
	checkWriteAccess();
	reaction.setDescription(description);
    }

    public String getDescription()
    throws PelteRoException {
	String result;

	result = reaction.getDescription();
	return result;
    }

    public void setActive(boolean active)
    throws PelteRoException {
	
	// Same order as setDescription: the access check runs before the flag is changed.
	checkWriteAccess();
	reaction.setActive(active);
    }

    public boolean isActive()
    throws PelteRoException {
	boolean result;

	result = reaction.isActive();
	return result;
    }

}
