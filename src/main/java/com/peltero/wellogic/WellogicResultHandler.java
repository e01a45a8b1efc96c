/*
 * Configures the inherited clinical-data handler for results by returning the request names,
 * payload path and query-definition files it uses. Results are fetched as keys first and then in
 * detail by event id.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.central.PelteRoException;

public class WellogicResultHandler
    extends WellogicClinicalDataHandler
    implements BackendIdHandler, BackendDetailHandler {

    public WellogicResultHandler() throws PelteRoException {
        super(
            "Result",
            5000,
            (resultListClass == null ? (resultListClass = classForName("com.peltero.datamodel.ResultList")) : resultListClass));
    }
    
    String getKeyRequestName() {
        return "ReadPelteRoReportsKey";
    }
    
    String getDetailPayloadPath() {
        return "Payload/EventIds/EventId";
    }
    
    String getDetailQueryDefinitionName() {
        return "WellogicResult.xml";
    }

    String getDetailRequestName() {
        return "ReadPelteRoReports";
    }

    String getIdQueryDefinitionName() {
        return "WellogicResultId.xml";
    }

    /**
     * Lazily filled on first construction through the ternary in the constructor, so later
     * instances reuse the loaded ResultList class.
     */
    static Class resultListClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
