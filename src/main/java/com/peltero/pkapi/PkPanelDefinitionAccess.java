/*
 * Declares creation, lookup and saving of panel definitions. createPanelDefinition takes a bare
 * long id, while findPanelDefinitionById takes a PkPanelDefinition as its key plus a PkContext,
 * and the list lookups return raw Collections.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public	interface PkPanelDefinitionAccess
{
    PkPanelDefinition
	createPanelDefinition (
		long panelDefId )
	throws PelteRoException;

    java.util.Collection
	findPanelDefinitionAll (
		PkContext pkctx )
	throws PelteRoException;

    java.util.Collection
	findPanelDefinitionForInstitution (
		 PkInstitution institution,
		 PkContext pkctx )
	throws PelteRoException;

    PkPanelDefinition
	findPanelDefinitionById (
		PkPanelDefinition panelDefinition,
		PkContext         pkctx )
	throws PelteRoException;

    java.util.Collection
	findPanelDefinitionByIds (
		 java.util.Collection ids,
		 PkContext            pkctx )
	throws PelteRoException;

    /**
     * The only method here without a PkContext; it takes the whole list in one call.
     */
    public void
	savePanelDefinitionList (
		 java.util.Collection panelDefinitionList )
	throws PelteRoException;
}
