package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Handles logic for translating between backend-level communication and Assemble objects.
 * It will be associated with a specific Assemble subclass. Be nice-- don't throw exceptions 
 * from your Assemble handler ;)
 */
public interface BackendIdHandler extends BackendHandler 
{
    /**
     * This creates a request to find what ids must be retrieved.
     * @param backendSession - --
     * @param args - --
     * @param id - --
     * @return BackendRequest --
     */
    public BackendRequest createIdRequest(BackendSession backendSession, BackendArgs args, Object id)
            throws PelteRoException;
    
    /**
     * Note that ids are type long. 
     * @param args - --
     * @return Iterator -- containing a list of ids that need to be pulled for this assemble object
     */
    public Iterator getIdIterator(BackendArgs args) throws PelteRoException;
    
    /**
     * this is a comparator to be used on objects from the associated idList.
     */
    public Comparator getIdNoDuplicateComparator();
    
    /**
     * This allows the id list to have no duplicates when the xml id list is retrieved
     * from the id response.  Comparator is based on value that would be in the 
     * getIdComparator.
     */    
    public void setIdListNoDuplicates(Comparator idComparator) throws PelteRoException;
    
    /**
     * returns the translation property name for handling the id part of the assemble.
     * will have different names based on the object being assembled, the backend itself,
     * and the version of the backend's interface.
     */
    public String getIdXsltPropertyName();
    
   /**
    * do individual id translations in parallel.
    */
   public boolean parallelizeIds();
}
