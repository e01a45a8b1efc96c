/*
 * Typed list of Comment records over PKSortedArrayList, which gets the element class at
 * construction; the getters cast what the base class finds by id or by index.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * Sorted list of Comment objects.
 */
public class CommentList extends PKSortedArrayList
{

	/**
	 * Set on the first construction and reused afterwards.
	 */
	static Class commentClass;

public CommentList() {
    super((commentClass == null) ?
                  (commentClass = loadClass("com.peltero.datamodel.Comment")) : commentClass);
}
public Object clone() throws CloneNotSupportedException {
    return super.clone();
}
public Comment getCommentById(long id) throws PelteRoInvalidIdException {
    return (Comment)super.getObjectById(id);
}
public Comment getCommentByIndex(int index) {
    return (Comment)super.getObjectByIndex(index);
}
static Class loadClass(String className) {
    try {
        return Class.forName(className);
    } catch(ClassNotFoundException cnfe) {
        // A missing class turns into an unchecked error, so the constructor throws nothing
        // checked.
        throw new NoClassDefFoundError(cnfe.getMessage());
    }
}
}
