/*
 * Typed list of CodeEditMessage records over PKHashMapList; the constructor hands the base class
 * the element class, and the two getters cast what it returns for an id or an index.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * List of CodeEditMessage objects.
 */
public class CodeEditMessageList extends PKHashMapList
{
    /**
     * Loaded by name on the first construction and kept for every later list.
     */
    static Class codeEditMessageClass;

    public CodeEditMessageList()
    {
        super((codeEditMessageClass == null) ? (codeEditMessageClass = loadClass("com.peltero.datamodel.CodeEditMessage")) : codeEditMessageClass);
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public CodeEditMessage getCodeEditMessageById(long id) throws PelteRoInvalidIdException
    {
        return (CodeEditMessage) getObjectById(id);
    }

    public CodeEditMessage getCodeEditMessageByIndex(int index)
    {
        return (CodeEditMessage) getObjectByIndex(index);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe)
        {
            // A missing class becomes an unchecked error, keeping checked exceptions out of the
            // constructor.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
