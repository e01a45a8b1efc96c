/*
 * Extends the base Cerner blackboard's task chains with extra dependencies. Each override takes
 * the chain built by the superclass and finds the link for one task class. It then adds a
 * precondition link to that link, given as a task class plus a list class. The Class objects come
 * from loadClass and are kept in static fields, so only the first call to each method goes through
 * Class.forName.
 */
package com.peltero.pcs;

import com.peltero.blackboard.Chain;
import com.peltero.blackboard.Link;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;

public class PcsBlackboard extends CernerBlackBoard {

    /** Cached class references, loaded on first use. */
    static Class getIdsTaskClass = null;
    static Class getDataTaskClass = null;
    static Class componentDefinitionListClass = null;
    static Class componentListClass = null;
    static Class applyBizLogicTaskClass = null;
    static Class medOrderListClass = null;

    /**
     * Constructor.
     */
    public PcsBlackboard(SyncSession session) throws PelteRoException {
        super(session);
    }

    public Chain createPanelDefinitionChain(Class listType)
        throws PelteRoException {
        Chain c = super.createPanelDefinitionChain(listType);

        // get the id lookup task.
        Link l = c.getLink(getIdsTaskClass == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) : getIdsTaskClass);

        // the id lookup depends on fetching the component definitions
        l.addPreconditionLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) : getDataTaskClass,
                            componentDefinitionListClass == null ? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")) : componentDefinitionListClass);

        return c;
    }

    public Chain createComponentDefinitionChain(Class listType)
        throws PelteRoException {
        // Starts from the superclass reference-data chain rather than a component-definition
        // chain, then adds the same GetIDsTask dependency, this time on component lists.
        Chain c = super.createReferenceDataChain(listType);

        // get the id lookup task.
        Link l = c.getLink(getIdsTaskClass == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) : getIdsTaskClass);

        // the id lookup depends on fetching the components
        l.addPreconditionLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) : getDataTaskClass,
                              componentListClass == null ? (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass);
        return c;
    }

    public Chain createAllergyChain(Class listType)
        throws PelteRoException {
        Chain c = super.createAllergyChain(listType);

        // make the bizlogic link also depend on the med order bizlogic
        Link l = c.getLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) : applyBizLogicTaskClass);

        // The ApplyBizLogicTask class was cached by the lookup just above, so this ternary only
        // reads the field; the new precondition pairs that task with MedOrderList.
        l.addPreconditionLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) : applyBizLogicTaskClass,
                              medOrderListClass == null ? (medOrderListClass = loadClass("com.peltero.datamodel.MedOrderList")) : medOrderListClass);
        return c;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
     * no catch and a missing class stops chain building instead of yielding null.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
