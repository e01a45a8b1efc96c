/*
 * Wraps a ProviderGroup for the PkProviderGroup interface and exposes only its name: getName reads
 * straight through, and setName checks write access before changing the wrapped group.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkProviderGroup;

public class DefPkProviderGroup extends ObjectBase implements PkProviderGroup {

    final ProviderGroup providergroup;


    public DefPkProviderGroup(ProviderGroup providergroup, Session asession, PkAccessPolicy policy)  {
	super(asession, policy);
	this.providergroup = providergroup;
    }

    ProviderGroup fromPk() {
	return providergroup;
    }

    /**
     * Returns the wrapped group itself as the object ObjectBase syncs.
     */
    protected PKSyncObject getPKSyncObject() {
	return providergroup;
    }

    /**
     * Get the session for this instance.
     */

    public Session getSession() {
	return asession;
    }

    public String getName()
    throws PelteRoException {
	String result;

	result = providergroup.getName();
	return result;
    }

    public void setName(String name)
    throws PelteRoException {
	
	// Comes first, so a failed check leaves the name unchanged.
	checkWriteAccess();
	providergroup.setName(name);
    }

}
