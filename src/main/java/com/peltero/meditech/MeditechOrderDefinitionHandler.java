/*
 * Defines order definitions as a set-definition handler built on a code set: it passes its base
 * name, list class and code set id to the parent and names its id transaction.
 */
package com.peltero.meditech;

import com.peltero.central.PelteRoException;

public class MeditechOrderDefinitionHandler extends MeditechCodeSetAsSetDefinitionHandler
{
    private static int ORDER_CATEGORY_CODESET_ID=264;
    static Class orderDefinitionListClass = null;
    
    public MeditechOrderDefinitionHandler() throws PelteRoException
    {
        // The list class is looked up once and cached in the static field. Later constructions
        // reuse it.
        super("OrderDefinition", (orderDefinitionListClass == null ? (orderDefinitionListClass = classForName("com.peltero.datamodel.OrderDefinitionList")) : orderDefinitionListClass), ORDER_CATEGORY_CODESET_ID);
    }
    
    String getIdTransactionName()
    {
        return TransactionMap.TRANSACTION_ORDERDEFINITION;
    }

    /**
     * Turns a missing class into NoClassDefFoundError so the lookup can be used inside the super()
     * argument.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
