/*
 * Adapts a datamodel AccountPrsnlRelationship to the PkAccountPrsnlRelationship API; it offers
 * getters only. The relationship is held in a final field, and the session and policy in
 * ObjectBase. Every getter reads straight from the relationship, and only getPersonnel converts
 * its value, wrapping it with this object's session and policy.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAccountPrsnlRelationship;

public class DefPkAccountPrsnlRelationship extends ObjectBase implements PkAccountPrsnlRelationship
{
    /**
     * The one relationship every getter reads; fromPk returns it unchanged to code in this
     * package.
     */
    final AccountPrsnlRelationship accountprsnlrelationship;

    public DefPkAccountPrsnlRelationship( AccountPrsnlRelationship accountprsnlrelationship, Session asession, PkAccessPolicy policy )
    {
        super( asession, policy);
        this.accountprsnlrelationship = accountprsnlrelationship;
    }

    AccountPrsnlRelationship fromPk()
    {
        return accountprsnlrelationship;
    }

    protected PKSyncObject getPKSyncObject()
    {
        return accountprsnlrelationship;
    }

    // Getters

    public com.peltero.central.Session getSession()
    {
        return asession;
    }

    public java.lang.String getAbbrevName()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = accountprsnlrelationship.getAbbrevName();

        return result;
    }

    public java.lang.String getName()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = accountprsnlrelationship.getName();

        return result;
    }

    public com.peltero.pkapi.PkPersonnel getPersonnel()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.pkapi.PkPersonnel result;
        // Personnel is wrapped through toPkPersonnel, as DefPkAccount does for admitting,
        // attending and referring personnel, so both routes give the caller the same kind of API
        // object.
        result = com.peltero.pkapidef.DefPkUtil.toPkPersonnel(accountprsnlrelationship.getPersonnel(), asession, policy);

        return result;
    }

    public long getPersonnelId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        // The id and name are read as the relationship holds them, with no call to getPersonnel.
        result = accountprsnlrelationship.getPersonnelId();

        return result;
    }

    public java.lang.String getPersonnelName()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = accountprsnlrelationship.getPersonnelName();

        return result;
    }

    public long getTypeId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        result = accountprsnlrelationship.getTypeId();

        return result;
    }

}
