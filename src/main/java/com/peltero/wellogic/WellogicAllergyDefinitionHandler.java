/*
 * Allergy definition handler that overwrites the first two values it is given with fixed entries
 * and rejects every later value.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.ReferenceDataValue;

public class WellogicAllergyDefinitionHandler extends WellogicCodeSetAsSetDefinitionHandler {

    private int count = 2;
    
    public WellogicAllergyDefinitionHandler() throws PelteRoException {
        super("AllergyDefinition",AllergyDefinitionList.class,264); 
    }

    protected boolean shouldAdd(ReferenceDataValue rdv) throws PelteRoException {
        // The per-instance count starts at 2. The first call drops it to 1 and writes id 3 "Not
        // Entered"; the second drops it to 0 and writes id 2 "Drug"; later calls return false.
        if (count-->0) {
            switch (count) {
                case 0:
                    rdv.setId(2L);
                    rdv.setName("Drug");
                    rdv.setAbbrevName("DRUG");
                    break;
                case 1:
                    rdv.setId(3L);
                    rdv.setName("Not Entered");
                    rdv.setAbbrevName("NOT ENTERED");
                    break;
            }
            return true;
        }
        return false;
    }

}
