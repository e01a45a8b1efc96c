/*
 * A list of problem relationships that loads its element class once by reflection and can filter
 * itself by personnel. The constructor hands the cached class to the PKSortedArrayList base.
 * Lookup by id and the personnel filter both delegate to the base's getObjectById and
 * getMatchList.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

/**
 * Holds a sorted list of ProblemRelationship objects.
 */
public class ProblemRelationshipList extends PKSortedArrayList {
    /**
     * Filled on the first construction and reused by every later instance, so Class.forName runs
     * only until it first succeeds.
     */
    static java.lang.Class<?> problemRelationshipClass = null;

    public ProblemRelationshipList() {
        // The conditional assignment loads the class and stores it in the cache in one expression
        // when the cache is still null.
        super(problemRelationshipClass != null? problemRelationshipClass :
                                      (problemRelationshipClass = classForName("com.peltero.datamodel.ProblemRelationship")));

    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ProblemRelationship getProblemRelationshipById(long id)
                                    throws PelteRoInvalidIdException
    {
        return (ProblemRelationship)super.getObjectById(id);
    }

    /**
     * Builds a new list holding only the relationships whose personnel id equals prsnl's id. A
     * null prsnl is rejected before any matching. The id is read once into a final local, which
     * the anonymous matcher captures for each comparison.
     */
    ProblemRelationshipList getProblemRelationshipList(final PKPersonnel prsnl) throws PelteRoException
    {
        if (prsnl == null) {
            throw new PelteRoIllegalArgumentException("ProblemRelationshipList.getProblemRelationshipList: PKPersonnel cannot be null");
        }

        final long prsnlId = prsnl.getId();
        return (ProblemRelationshipList)this.getMatchList(
                                                new ProblemRelationshipList(), 
                                                new PKSyncObjectList.Match()
                                                { 
                                                    public boolean match(PKSyncObject obj) throws PelteRoException
                                                    {
                                                        ProblemRelationship reltn = (ProblemRelationship)obj;
                                                        return (prsnlId == reltn.getPersonnelId());
                                                    }
                                                });
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so the constructor's
     * super call needs no checked-exception handling.
     */
    static java.lang.Class<?> classForName(String className) {
        try {return java.lang.Class.forName(className);}
        catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
    }

}
