/*
 * Wraps a storage-layer charge access object so that API callers get charges as wrappers tied to
 * this session and access policy; its only operation creates a charge, with no cache call.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCharge;
import com.peltero.pkapi.PkChargeAccess;
import com.peltero.storage.DefChargeAccess;

public class DefPkChargeAccess extends AccessBase implements PkChargeAccess
{
    /**
     * Session and policy go to AccessBase and into each charge wrapper this class returns.
     */
    public DefPkChargeAccess(final DefChargeAccess chargeaccess,
                      final Session asession,
                      final PkAccessPolicy policy)
    {
        super(asession, policy);
        this.chargeaccess = chargeaccess;
    }

    DefChargeAccess fromPk()  { return chargeaccess; }


    public com.peltero.central.Session getSession()
    {
        return asession;
    }


    public PkCharge createCharge()
        throws com.peltero.central.PelteRoException
    {
        // Asks storage for a new charge on each call and wraps it through DefPkUtil.
        PkCharge result = DefPkUtil.toPkCharge(chargeaccess.createCharge(), asession, policy);
        return result;
    }


    final DefChargeAccess chargeaccess;

}
