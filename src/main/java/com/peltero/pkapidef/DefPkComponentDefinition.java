/*
 * Wraps a data-model ComponentDefinition as the PkComponentDefinition interface, bound to a
 * session and access policy. Getters read straight from the wrapped definition, and event codes
 * are wrapped for the API. Setters call checkWriteAccess before they change anything. The wrapped
 * instance is also what fromPk and getPKSyncObject return.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComponentDefinition;
import com.peltero.pkapi.PkEventCode;

import java.util.ArrayList;
import java.util.Collection;

public class DefPkComponentDefinition extends ObjectBase implements PkComponentDefinition {
    /**
     * The wrapped definition, held by reference and never replaced after construction.
     */
    final ComponentDefinition componentdefinition;

    public DefPkComponentDefinition(ComponentDefinition componentdefinition, Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.componentdefinition = componentdefinition;
    }

    ComponentDefinition fromPk() {
        return componentdefinition;
    }

    protected PKSyncObject getPKSyncObject() {
        return componentdefinition;
    }

    public Session getSession() {
        return asession;
    }

    public long getPanelDefinitionId() throws PelteRoException {
        long result = componentdefinition.getPanelDefinitionId();
        return result;
    }

    public void setPanelDefinitionId(long newPanelDefinitionId) throws PelteRoException {
        checkWriteAccess();
        componentdefinition.setPanelDefinitionId(newPanelDefinitionId);
    }

    public void setAlternateId(long alternateId) throws PelteRoException {
        checkWriteAccess();
        componentdefinition.setAlternateId(alternateId);
    }

    public long getAlternateId() throws PelteRoException {
        long result = componentdefinition.getAlternateId();
        return result;
    }

    /**
     * Each event code in the stored list is wrapped with this definition's session and policy.
     */
    public Collection getEventCodes() throws PelteRoException {
        Collection result = UtilBase.toPkCollection(componentdefinition.getEventCodes(), asession, policy);
        return result;
    }

    /**
     * UtilBase copies the collection into an ArrayList before the access check, and that list is
     * what the definition receives.
     */
    public void setEventCodes(Collection netEventCodes) throws PelteRoException {
        ArrayList codes = UtilBase.toArrayList(netEventCodes);
        checkWriteAccess();
        componentdefinition.setEventCodes(codes);
    }

    /**
     * Adds one code to the existing list instead of replacing the whole list as setEventCodes
     * does.
     */
    public void addEventCode(PkEventCode ec) throws PelteRoException {
        checkWriteAccess();
        componentdefinition.addEventCode(DefPkUtil.fromPkEventCode(ec));
    }

    /**
     * The Pk event code is first converted back to its data-model form, and ComponentDefinition
     * then decides membership.
     */
    public boolean isInEventCodes(PkEventCode ec) throws PelteRoException {
        boolean result = componentdefinition.isInEventCodes(DefPkUtil.fromPkEventCode(ec));
        return result;
    }

    public String getName() throws PelteRoException {
        String result = componentdefinition.getName();
        return result;
    }

    public void setName(String name) throws PelteRoException {
        checkWriteAccess();
        componentdefinition.setName(name);
    }

    public String getAbbrevName() throws PelteRoException {
        String result = componentdefinition.getAbbrevName();
        return result;
    }

    public void setAbbrevName(String abbrevName) throws PelteRoException {
        checkWriteAccess();
        componentdefinition.setAbbrevName(abbrevName);
    }

    public int getSortOrder() throws PelteRoException {
        int result = componentdefinition.getSortOrder();
        return result;
    }

    /**
     * The int is passed through unchanged; no range is checked here.
     */
    public void setSortOrder(int sortOrder) throws PelteRoException {
        checkWriteAccess();
        componentdefinition.setSortOrder(sortOrder);
    }
}
