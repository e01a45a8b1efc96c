/*
 * Exposes login, logout and the current user for a wrapped platform Session. Two sessions are
 * held: session is the one that is logged in and out, while asession and the policy go to the base
 * class and to the API objects built here.
 */
package com.peltero.pkapidef;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.User;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkSession;
import com.peltero.pkapi.PkUser;

/**
 * This object handles login and logout.
 */
public class DefPkSession extends Base implements PkSession {
    final Session session;

    public DefPkSession(Session session,
            Session asession,
            PkAccessPolicy policy) {
        super(asession, policy);
        this.session = session;
    }

    Session fromPk() {
        return session;
    }

    public Session getSession() {
        return asession;
    }

    public void login(String userName, String password, String domain, PkContext context) throws PelteRoException {
        // Login runs first, so the type, log and back-end data are set only after it returns
        // without throwing. The back-end data is created last, once the session already carries
        // its type and log.
        session.login(userName, password, domain, DefPkUtil.fromPkContext(context));
        User user = session.getUser();
        Log newlog = new Log(user);
        session.setType("WEB");
        session.setLog(newlog);
        session.setBEData(BERepository.getInstance().createBEData(session));
    }

    public void logout() throws PelteRoException {
        session.logout();
    }

    public PkUser getUser() throws PelteRoException {
        PkUser value = DefPkUtil.toPkUser(session.getUser(), asession, policy);
        return value;
    }
}
