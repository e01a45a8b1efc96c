package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * The list object that contains information about users'
 * login sessions.
 */
public class SessionSummaryList extends PKHashMapList {

    /**
     * Cached Class, loaded on the first construction. Two threads constructing at once may both
     * call loadClass, and each gets the same class.
     */
    static Class sessionSummaryClass;

    public SessionSummaryList() {
        super(sessionSummaryClass != null
              ? sessionSummaryClass
              : (sessionSummaryClass = loadClass("com.peltero.datamodel.SessionSummary")));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns a SessionSummary with the given ObjectId.
     * WARNING: This method is not synchronized. The user should synchronize on this list.
     * 
     * @throws PelteRoInvalidIdException
     */
    public SessionSummary getSessionSummaryById(long Id) throws PelteRoInvalidIdException {
        return (SessionSummary) super.getObjectById(Id);
    }

    /**
     * Returns the SessionSummary at the given index.
     * WARNING: This method is not synchronized. The user should synchronize on this list.
     */
    public SessionSummary getSessionSummaryByIndex(int index) {
        return (SessionSummary) super.getObjectByIndex(index);
    }


	/**
	 * @param className
	 * @return The class.
	 */
	static Class loadClass(String className) {
		try {
			
			return Class.forName(className);
			
		} catch (ClassNotFoundException e) {
			
			// Turns the checked exception into an Error, so the constructor need not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
