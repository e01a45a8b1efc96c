/*
 * Declares access to locations and location sets. The hierarchy read and the all-locations read
 * each take a SemanticStack, and findLocationHierarchy also takes BEData. Location sets belong to
 * a user, a department or an institution, and each create, find, save and remove takes a
 * caller-supplied Transaction. mergeBEList combines a chosen LocationSetList with a LocationList
 * of possible locations and returns nothing.
 */
package com.peltero.accessmodel;

import com.peltero.backenddatahandler.BEData;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repository.Transaction;

public interface LocationAccess
{
    public LocationHierarchyList findLocationHierarchy(BEData beData, SemanticStack semanticStack) throws PelteRoException;
    public LocationList findBELocationsAll(SemanticStack semanticStack) throws PelteRoException;
    
    public LocationSetList findLocationSetsForUser(Transaction transaction,PKPersonnel user, SemanticStack semanticStack ) throws PelteRoException;
    /**
     * The only location-set method here that takes no Transaction.
     */
    public void mergeBEList(LocationSetList chosen, LocationList possible) throws PelteRoException;
    public LocationSet createLocationSetForUser(Transaction transaction,PKPersonnel user ) throws PelteRoException;
    public void saveLocationSet(Transaction transaction,LocationSet l) throws PelteRoException;
    /**
     * Saves a whole LocationSetList for one PKPersonnel; removeLocationSetsForUser below takes the
     * same arguments.
     */
    public void saveLocationSetsForUser(Transaction transaction,PKPersonnel personnel, LocationSetList l) throws PelteRoException;
    public void removeLocationSet(Transaction transaction,LocationSet l) throws PelteRoException;
    public void removeLocationSetsForUser(Transaction transaction,PKPersonnel personnel, LocationSetList l) throws PelteRoException;
    
    public LocationSetList findLocationSetsForDept(Transaction transaction,Department department, SemanticStack semanticStack ) throws PelteRoException;
    /**
     * findLocationSetById is overloaded by owner type, PKPersonnel here and Department below, and
     * both forms take a Transaction and a SemanticStack.
     */
    public LocationSet findLocationSetById(Transaction transaction,PKPersonnel personnel, long id, SemanticStack semanticStack )  throws PelteRoException;
    public LocationSet findLocationSetById(Transaction transaction,Department department, long id, SemanticStack semanticStack )  throws PelteRoException;
    public LocationSet createLocationSetForDept(Transaction transaction,Department department ) throws PelteRoException;
    /**
     * Institution has a create form but no find or save form in this interface.
     */
    public LocationSet createLocationSetForInstitution(Transaction transaction, Institution institution) throws PelteRoException;
}
