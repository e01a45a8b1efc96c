package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * List of PKPersonnel objects.
 */
public class PKPersonnelList extends PersonnelList {
    
    /**
     * Holds the class once it has been resolved. Concurrent first calls may each resolve it, and
     * they get the same Class.
     */
    static Class personnelClass;

    public PKPersonnelList(){
        // The personnel class is resolved by name on first use and then reused.
        super(personnelClass == null ? (personnelClass = loadClass("com.peltero.datamodel.PKPersonnel")): personnelClass);
    }
    
    /**
     * Retrieves an PKPersonnel object from this list by ID.
     * 
     * @param  personnelId  The <code>id</code> value  of the desired PKPersonnel object
     * @return the desired PKPersonnel object (or <p>null</p> if no such object exists)
     */
    public  PKPersonnel getPKPersonnelById(long personnelId) throws PelteRoInvalidIdException
    {
        return (PKPersonnel) super.getObjectById(personnelId);
    }
    
    /**
     * Retrieves an PKPersonnel object from this list by index.
     * 
     * @param  index  The position of the desired PKPersonnel object
     * @return the desired PKPersonnel object
     */
    public  PKPersonnel getPKPersonnelByIndex( int index)
    {
        return (PKPersonnel) getObjectByIndex(index);
    }
    
    public Personnel[] toArray() {
        Personnel[] type = new Personnel[0];
        // Every element must be a Personnel, or toArray throws ArrayStoreException. An empty list
        // returns an empty array.
        Personnel[] all = (Personnel[])toArrayList().toArray(type);
        return all;
    }
    
    static Class loadClass( String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class becomes an Error rather than a checked exception.
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
