package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkLogin;
import com.peltero.pkapi.PkLoginAccess;
import com.peltero.storage.DefLoginAccess;

/**
 * Pk API view of DefLoginAccess. Authentication is never cached, so every call reaches storage.
 */
public class DefPkLoginAccess extends AccessBase implements PkLoginAccess
{
    final DefLoginAccess loginaccess; 

    public DefPkLoginAccess(DefLoginAccess loginaccess, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);
        this.loginaccess = loginaccess; 
    }

    DefLoginAccess fromPk()
    {
        return loginaccess; 
    }

    /**
     * Returns the session context this API access object was retrieved
     * through.
     * 
     * @return the session context.
     */
    public Session getSession()
    {
        return asession;
    }

    /**
     * perform user authentication 
     * 
     * @param userName
     *          username to authenticate. 
     *
     * @param password
     *          corresponding password for a given user. 
     *
     * @param sessionDomain
     *
     * @param context
     *
     * @throws PelteRoException
     */
    public PkLogin authenticate(String userName, String password, String sessionDomain, PkContext context) throws PelteRoException
    {
        
        // The context is converted from its Pk form before the call. The returned login is wrapped
        // with this access object's session and policy.
        PkLogin result = DefPkUtil.toPkLogin(loginaccess.authenticate(userName, password, sessionDomain, DefPkUtil.fromPkContext(context)), 
                asession, policy); 

        return result; 
    }
}
