package com.peltero.meditech;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AllergyDefinitionList;

/**
 * Handler for Allergy Definitions.  Creates a list of the user's allergy definitions.
 *  
 */
public class MeditechAllergyDefinitionHandler extends MeditechCodeSetAsSetDefinitionHandler
{
    /**
     * The code set id is passed to the superclass constructor.
     */
    static final private int ALLERGY_CATEGORY_CODESET_ID = 264;
    
    /**
     * Constructor
     */
    public MeditechAllergyDefinitionHandler() throws PelteRoException
    {
        // Allergy definitions are built from this code set.
        super("AllergyDefinition", AllergyDefinitionList.class, ALLERGY_CATEGORY_CODESET_ID);
    }

    String getIdTransactionName()
    {
        return TransactionMap.TRANSACTION_ALLERGYDEFINITION;
    }
}
