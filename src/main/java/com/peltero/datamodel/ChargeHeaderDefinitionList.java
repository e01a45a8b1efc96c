package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

import java.util.Iterator;

/**
 * Contains an array of ChargeHeaderDefinition objects
 */
public class ChargeHeaderDefinitionList extends PKSortedArrayList {
    // element class, resolved on first construction
    static Class chargeHeaderDefinitionClass;

    public ChargeHeaderDefinitionList() {
        // The element class is resolved once and cached. Class.forName gives the same Class for
        // this loader, so a repeated first assignment is harmless.
        super(chargeHeaderDefinitionClass == null ?
                (chargeHeaderDefinitionClass = classForName("com.peltero.datamodel.ChargeHeaderDefinition")) :
                chargeHeaderDefinitionClass);
    }

    /**
     * Make a copy of this ChargeHeaderDefinitionList object.
     *
     * @return The new foundation object, with no associations
     * to any other object.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ChargeHeaderDefinition getChargeHeaderDefinitionById(long id) throws PelteRoInvalidIdException {
        return (ChargeHeaderDefinition) getObjectById(id);
    }

    public ChargeHeaderDefinition getChargeHeaderDefinitionByIndex(int index) {
        return (ChargeHeaderDefinition) getObjectByIndex(index);
    }

    /**
     * Locates and returns the first ChargeHeaderDefinition in this
     * ChargeHeaderDefinitionList with a field type corresponding to the typeid.
     *
     * @param typeid - field type to look for
     * @return first charge header definition that matches the typeid passed in
     */
    public ChargeHeaderDefinition getChargeHeaderDefinitionByType(long typeid) {
        // This is a linear scan in list order, and the first match wins. Matching goes through
        // getFieldType, so a header with sync id 5 is found by TYPE_SERVICESITE even if its stored
        // type differs. Returns null when nothing matches.
        for (Iterator iter = this.iterator(); iter.hasNext();) {
            ChargeHeaderDefinition def = (ChargeHeaderDefinition) iter.next();
            if (def.getFieldType() == typeid) {
                return def;
            }
        }
        return null;
    }

    /**
     * Return a class object for the named class, turning the checked
     * ClassNotFoundException into a NoClassDefFoundError.
     *
     * @param name full name of the class to find
     * @return an appropriate class object
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Unchecked, so the constructor needs no throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
