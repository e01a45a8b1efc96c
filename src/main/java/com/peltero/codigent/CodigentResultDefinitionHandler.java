/*
 * Result-definition handler built on the Codigent event-set handler. It passes the parent the name
 * "ResultDefinition", the ResultDefinitionList class, the CodigentResultDefinition.xml mapping and
 * the clinical-event servlet URL from configuration. After the parent translates, it calls
 * collapseAndInsertRoot on the output list. The event set names come from the ResultKeeper
 * singleton.
 */
package com.peltero.codigent;

import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;

public class CodigentResultDefinitionHandler extends CodigentEventSetHandler {
	
	
	/**
	 * Loaded on first construction and reused after that; loading by name goes through
	 * classForName.
	 */
	static Class resultDefinitionListClass;
	
    public CodigentResultDefinitionHandler() throws PelteRoException {
        super("ResultDefinition",
              resultDefinitionListClass == null ? (resultDefinitionListClass = classForName("com.peltero.datamodel.ResultDefinitionList")) : resultDefinitionListClass,
              "CodigentResultDefinition.xml",
              XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue()));
    }

	public void translate(BackendSession bsess, BackendRequest request,
			BackendResponse response, PKList outList, BackendArgs args,
			Object iterobj) throws PelteRoException {
		
		super.translate(bsess, request, response, outList, args, iterobj);
		// The cast requires the caller's output list to be an EventSetList, as the configured
		// ResultDefinitionList class is expected to be.
		EventSetList list = (EventSetList)outList;
		
		list.collapseAndInsertRoot();
		
	}
	
	/**
	 * Supplies the event set names from the ResultKeeper singleton in place of any fixed list.
	 */
	protected String[] getEventSetNames() {
		return ResultKeeper.getInstance().getEventSetNames();
	}

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * constructor's super call can load the class inline.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
