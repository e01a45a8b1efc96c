/*
 * A sorted list of Vocabulary objects, or of a class the caller passes in.
 */
package com.peltero.datamodel;

public class VocabularyList extends PKSortedArrayList
{
    static Class vocabularyClass;

    public VocabularyList()
    {
        // Looks up the Vocabulary class on first construction and caches it in the static field; a
        // missing class surfaces as NoClassDefFoundError.
        super(vocabularyClass != null ? vocabularyClass :
	    (vocabularyClass = classForName("com.peltero.datamodel.Vocabulary")));
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public VocabularyList(Class claszz)
    {
        super(claszz);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
