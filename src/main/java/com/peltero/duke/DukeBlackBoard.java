/*
 * Extends the Cerner blackboard so that each user chain, copied from genericChain for a list type,
 * makes its GetDataTask link depend on ApplyBizLogicTask for AccountList data. The task and list
 * classes are resolved by name on first use and cached in static fields.
 */
package com.peltero.duke;

import com.peltero.blackboard.Chain;
import com.peltero.blackboard.Link;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;

public class DukeBlackBoard extends CernerBlackBoard {

    public DukeBlackBoard(SyncSession session) throws PelteRoException
    { 
        super(session);
    }
    
    public Chain createUserChain(final Class listType) throws PelteRoException
    {
        Chain c = genericChain.copy(listType);
        Link l = c.getLink(( getDataTaskClass == null ? (getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask")) : getDataTaskClass));
        l.addPreconditionLink((applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = classForName("com.peltero.syncengine.ApplyBizLogicTask")) : applyBizLogicTaskClass), (accountListClass == null ? (accountListClass = classForName("com.peltero.datamodel.AccountList")) : accountListClass));
        System.out.println(c);

        return c;   
    }

    static Class getDataTaskClass;
    static Class applyBizLogicTaskClass;
    static Class accountListClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so a missing task class fails
     * with an unchecked error the first time a chain is built.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
