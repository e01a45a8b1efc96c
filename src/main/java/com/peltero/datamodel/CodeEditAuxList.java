/*
 * Typed list of CodeEditAux records over PKHashMapList, which gets the element class at
 * construction; the two getters cast what the base class returns by id or by index.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * List of CodeEditAux objects.
 */
public class CodeEditAuxList extends PKHashMapList
{
    /**
     * Cached so that only the first list built loads the class by name and later lists reuse it.
     */
    static Class codeEditAuxClass;
    public CodeEditAuxList()
    {
        super((codeEditAuxClass == null) ?
                (codeEditAuxClass = loadClass("com.peltero.datamodel.CodeEditAux")) :
                    codeEditAuxClass);
    }
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
    public CodeEditAux getCodeEditAuxById(long id) throws PelteRoInvalidIdException
    {
        return (CodeEditAux) getObjectById(id);
    }
    public CodeEditAux getCodeEditAuxByIndex(int index)
    {
        return (CodeEditAux) getObjectByIndex(index);
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException cnfe) {
            // A missing class becomes an unchecked error, so the constructor declares no checked
            // exception.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
