/*
 * Typed list of CodeEdit records over PKHashMapList, which gets the element class at construction;
 * the getters cast what the base class returns by id or by index.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * List of CodeEdit objects.
 */
public class CodeEditList extends PKHashMapList
{
    /**
     * Filled by the first constructor call and reused by every later list.
     */
    static Class codeEditClass;
    public CodeEditList()
    {
        super((codeEditClass == null) ?
                (codeEditClass = loadClass("com.peltero.datamodel.CodeEdit")) :
                codeEditClass);
    }
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
    public CodeEdit getCodeEditById(long id) throws PelteRoInvalidIdException
    {
        return (CodeEdit) getObjectById(id);
    }
    public CodeEdit getCodeEditByIndex(int index)
    {
        return (CodeEdit) getObjectByIndex(index);
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException cnfe) {
            // A missing class is rethrown as an unchecked error, so callers of the constructor
            // need no catch.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
