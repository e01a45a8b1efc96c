/*
 * Handles allergy definitions as a code-set-as-set definition handler, passing it the
 * AllergyDefinitionList class and the allergy code set taken from configuration.
 */
package com.peltero.cerner;

import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

/**
 * CernerAllergyDefinitionHandler.
 */
public class CernerAllergyDefinitionHandler extends
        CernerCodeSetAsSetDefinitionHandler {

    static Class allergyDefinitionListClass;

    /**
     * Constructor for CernerAllergyDefinitionHandler, using the configured
     * allergy code set.
     */
    public CernerAllergyDefinitionHandler() throws PelteRoException {
        // The list class is resolved by name on the first construction only, and the code set is
        // read from configuration each time an instance is built.
        super("AllergyDefinition",
                allergyDefinitionListClass == null ? (allergyDefinitionListClass = classForName("com.peltero.datamodel.AllergyDefinitionList"))
                        : allergyDefinitionListClass,
                Configuration.AppAllergyKeeperCodeSet.getValue());
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
