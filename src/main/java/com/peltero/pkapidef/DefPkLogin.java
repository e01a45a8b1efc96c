/*
 * Wraps a storage-layer Login as a PkLogin, converting its user between the storage User and the
 * API PkUser with the session and policy given to ObjectBase.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Login;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkLogin;
import com.peltero.pkapi.PkUser;

public class DefPkLogin extends ObjectBase implements PkLogin
{
    final Login login;

    public DefPkLogin(Login login, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);
        this.login = login;
    }

    Login fromPk()
    {
        return login;
    }

    /*
     * Return underlying PKSyncObject
     */
    protected PKSyncObject getPKSyncObject()
    {
        return login;
    }

    /**
     * Returns the session context this API object was retrieved
     * through.
     * 
     * @return the session context.
     */
    public Session getSession()
    {
        return asession;
    }

    public PkUser getUser()
            throws PelteRoException
    {
        // The stored User is wrapped with this object's session and policy, so the returned PkUser
        // carries the same access rules.
        PkUser result = DefPkUtil.toPkUser(login.getUser(), asession, policy);

        return result;
    }

    public void setUser(PkUser user)
        throws PelteRoException
    {
        // The user is converted before checkWriteAccess, and the login changes only after both
        // steps succeed.
        User duser = UtilBase.toUser(user);
        checkWriteAccess();
        login.setUser(duser);
    }
}
