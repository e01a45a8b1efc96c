/*
 * Fits the event-set handling from CernerEventSetHandler to result definitions. It supplies the
 * ResultDefinitionList class, the ResultDefinition.xml mapping and the event set names held by
 * ResultKeeper, and it reshapes detail results once they have been translated.
 */
package com.peltero.cerner;

import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.PKList;

public class CernerResultDefinitionHandler extends CernerEventSetHandler {

    static Class resultDefinitionListClass;
    
    /**
     * The list class is looked up on the first construction and cached in the static field. If the
     * class is missing, loadClass raises NoClassDefFoundError.
     */
    public CernerResultDefinitionHandler() throws PelteRoException {
    	super("ResultDefinition",
              resultDefinitionListClass == null ? 
              resultDefinitionListClass = loadClass("com.peltero.datamodel.ResultDefinitionList") :
              resultDefinitionListClass, 
    		  "ResultDefinition.xml");
    }
    
    protected String[] getEventSetNames() {
        return ResultKeeper.getInstance().getEventSetNames();
    }

    /**
     * Only detail requests are collapsed under a root. Id-list results pass through unchanged.
     */
    protected void translated(BackendSession bsess, BackendArgs args, PKList l) throws PelteRoException {
        if (args.isDetailRequest()) {
            EventSetList outList = (EventSetList) l;
            outList.collapseAndInsertRoot();
        }
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
