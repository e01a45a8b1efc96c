/*
 * Result handler built on the Codigent clinical-event handler. It configures the parent with the
 * name "Result", the ResultList class, a query definition from CodigentResult.xml and the
 * clinical-event servlet URL, and takes its event set names from ResultKeeper.
 */
package com.peltero.codigent;

import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.QueryDefinition;

public class CodigentResultHandler extends CodigentClinicalEventHandler {
	
	/**
	 * Loaded by name on first construction through classForName and reused afterwards.
	 */
	static Class resultListClass;
    public CodigentResultHandler() throws PelteRoException {
        super("Result",
              resultListClass == null ? (resultListClass = classForName("com.peltero.datamodel.ResultList")) : resultListClass,
              new QueryDefinition("CodigentResult.xml"),
              XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue()));
    }
    
    /**
     * Same source of event set names as the result-definition handler, so both work on the same
     * sets.
     */
    protected String[] getEventSetNames() {
    	return ResultKeeper.getInstance().getEventSetNames();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
}
