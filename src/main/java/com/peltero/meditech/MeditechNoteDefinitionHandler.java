/*
 * Defines note definitions as a set-definition handler built on a code set: it passes its base
 * name, list class and code set id to the parent and names its id transaction.
 */
package com.peltero.meditech;

import com.peltero.central.PelteRoException;

public class MeditechNoteDefinitionHandler extends MeditechCodeSetAsSetDefinitionHandler
{
    private static int NOTE_CATEGORY_CODESET_ID=264;

    static Class noteDefinitionListClass = null;
    
    public MeditechNoteDefinitionHandler() throws PelteRoException
    {
        // The list class is looked up once and cached in the static field. Later constructions
        // reuse it.
        super("NoteDefinition", (noteDefinitionListClass == null ? (noteDefinitionListClass = classForName("com.peltero.datamodel.NoteDefinitionList")) : noteDefinitionListClass), NOTE_CATEGORY_CODESET_ID);
    }
    
    String getIdTransactionName()
    {
        return TransactionMap.TRANSACTION_NOTEDEFINITION;
    }

    /**
     * Wraps the lookup so that a missing class surfaces as NoClassDefFoundError, an unchecked
     * error, rather than a checked exception inside the super() argument.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
