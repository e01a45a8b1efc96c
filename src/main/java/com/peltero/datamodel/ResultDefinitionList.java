/*
 * An event-set list typed to ResultDefinition elements and ResultFieldDefinition fields. Both
 * classes are loaded by name once and cached in the static fields.
 */
package com.peltero.datamodel;

public class ResultDefinitionList extends EventSetList {
    public ResultDefinitionList() {
        super (resultDefinitionClass == null ? (resultDefinitionClass = classForName("com.peltero.datamodel.ResultDefinition")) : resultDefinitionClass,
            resultFieldDefinitionClass == null ? (resultFieldDefinitionClass = classForName("com.peltero.datamodel.ResultFieldDefinition")) : resultFieldDefinitionClass);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    static Class resultDefinitionClass;
    static Class resultFieldDefinitionClass;

}
