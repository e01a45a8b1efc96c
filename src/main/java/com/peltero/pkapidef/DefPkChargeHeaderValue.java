/*
 * Presents one storage-layer charge header value through the Pk interface, holding the session and
 * access policy in ObjectBase. Each getter reads the wrapped value directly, and each setter calls
 * checkWriteAccess before changing it, so the check always runs first. fromPk and getPKSyncObject
 * both hand back the same wrapped object, the first for package code and the second for
 * ObjectBase.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeHeaderValue;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeHeaderValue;

public class DefPkChargeHeaderValue extends ObjectBase
    implements PkChargeHeaderValue
{

    public DefPkChargeHeaderValue(ChargeHeaderValue chargeheadervalue, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);
        this.chargeheadervalue = chargeheadervalue;
    }

    ChargeHeaderValue fromPk()
    {
        return chargeheadervalue;
    }

    /**
     * Gives ObjectBase the wrapped value as its sync object; it is the same instance fromPk
     * returns.
     */
    protected PKSyncObject getPKSyncObject()
    {
        return chargeheadervalue;
    }

    public Session getSession()
    {
        return asession;
    }

    public long getFieldId()
        throws PelteRoException
    {
        long result = chargeheadervalue.getFieldId();
        return result;
    }

    public void setFieldId(long fieldId)
        throws PelteRoException
    {
        // The access check is the first step, ahead of any change to the wrapped value.
        checkWriteAccess();
        chargeheadervalue.setFieldId(fieldId);
    }

    public void setFieldValueID(long fieldValueID)
        throws PelteRoException
    {
        checkWriteAccess();
        chargeheadervalue.setFieldValueID(fieldValueID);
    }

    public long getFieldValueId()
        throws PelteRoException
    {
        long result = chargeheadervalue.getFieldValueId();
        return result;
    }

    public void setFieldValueText(String fieldValueText)
        throws PelteRoException
    {
        checkWriteAccess();
        chargeheadervalue.setFieldValueText(fieldValueText);
    }

    public String getFieldValueText()
        throws PelteRoException
    {
        String result = chargeheadervalue.getFieldValueText();
        return result;
    }

    public void setChargeId(long chargeId)
        throws PelteRoException
    {
        checkWriteAccess();
        chargeheadervalue.setChargeId(chargeId);
    }

    public long getChargeId()
        throws PelteRoException
    {
        long result = chargeheadervalue.getChargeId();
        return result;
    }

    /**
     * Final, so getters and setters always act on the one value passed to the constructor.
     */
    final ChargeHeaderValue chargeheadervalue;
}
