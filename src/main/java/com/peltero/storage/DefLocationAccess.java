package com.peltero.storage;

import com.peltero.accessmodel.LocationAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Cache;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PLocationSetClient;
import com.peltero.repository.Transaction;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * There is no 'findLocationSetList(...)' method available.  These are
 * the basic access/write methods available and they give access to
 * location sets given one of the following two criteria:
 *
 * 1)  A user and the id of one of the location sets of that user.
 *
 * 2)  A department and the id of one of its departmental locationSets
 */
public class DefLocationAccess extends DefAccessBase implements LocationAccess {
    private static long LOCATIONCODESET = 220L;
    private PLocationSetClient locSetClient =  new PLocationSetClient();

  /**
   * Constructor for DefLocationAccess; looks up the id of the
   * "Location" refdata set.
   */
  public DefLocationAccess(Session session) {
    super(session);
      try {
          // LOCATIONCODESET is static, so every construction overwrites the one value shared by
          // all instances; the initial value stands only until the first instance is built.
          LOCATIONCODESET = ReferenceDataSetManager.getInstance().lookupId("Location");
      } catch (PelteRoException e) {
          e.printStackTrace();
          // A failed lookup makes construction fail with an unchecked exception, so no instance is
          // handed out after a failed lookup.
          throw new IllegalArgumentException("LOCATIONCODESET can not be initialzed. Message :" + e.getMessage());
      }
  }
  
  /* (non-Javadoc)
   * @see com.peltero.accessmodel.LocationAccess#findLocationHierarchy
   * (com.peltero.backenddatahandler.BEData, 
   * com.peltero.datamodel.LocationHierarchyList, com.peltero.central.SemanticStack)
   */
  public LocationHierarchyList findLocationHierarchy(BEData bedata, LocationHierarchyList rootIds,
    SemanticStack ss)
    throws PelteRoException {
    return bedata.getLocationHierarchyList(session.getUser(), rootIds, ss);
  }
  
  
  /* (non-Javadoc)
   * @see com.peltero.accessmodel.LocationAccess#findLocationHierarchy
   * (com.peltero.backenddatahandler.BEData, com.peltero.central.SemanticStack)
   */
  public LocationHierarchyList findLocationHierarchy(BEData bedata, SemanticStack ss)
    throws PelteRoException {
    return bedata.getLocationHierarchyList(session.getUser(), ss);
  }
  
  /**
   * Return a LocationList of all defined locations for the refdata set "Location".
   * @return LocationList, empty if the set or its values are missing.
   */
  public LocationList findBELocationsAll(SemanticStack ss)
    throws PelteRoException {
    final BEData beData = BERepository.getInstance().createBEData(session);
    // the user requests all ids
    ReferenceDataSetList idList = beData.getReferenceDataSetIdList(session.getUser(), ss);
    // but wishes to see the contents of just the "Location" set
    ArrayList locationcodeset = new ArrayList();
    locationcodeset.add(new Long(LOCATIONCODESET));
    // Narrows the full id list down to the single "Location" set so only that set's contents are
    // fetched.
    idList = idList.getFilteredReferenceDataSetList(locationcodeset, false);
    // now get the contents
      final SemanticStack ssp = ss;
      Cache cache = getCache();
      // The cache is handed the id list and a callback that fetches those sets from the backend;
      // beData and ssp are final because the anonymous class reads them.
      ReferenceDataSetList beList =
        (ReferenceDataSetList) cache.withCachingRetrieve(idList,
            new Cache.RetrieveData(){
              public PKList getData(PKList idList) throws PelteRoException{
                return beData.getReferenceDataSetList(session.getUser(), (ReferenceDataSetList) idList, ssp);
              }
            }
           );
    // create the locationlist
    ReferenceDataSet dataSet = beList.getReferenceDataSetById(LOCATIONCODESET);
    // A missing set or a missing value list yields an empty LocationList rather than null, so
    // callers can iterate the result directly.
    if ( dataSet == null)
        return new LocationList();
    ReferenceDataValueList valueList = dataSet.getReferenceDataValueList();
      if ( valueList == null)
        return new LocationList();
    LocationList locations = new LocationList(valueList);
    return locations;
  }
  
  /**
   * Retrieve the LocationSet object given a location set Id and a user
   * object. We will use the user's id to find out the id of all the
   * location sets this user has.
   */
  public LocationSet findLocationSetById(Transaction trans, PKPersonnel user, 
    long id, SemanticStack ss)
    throws PelteRoException {
    // Builds and merges the user's whole set list just to pick one set, and every call also
    // fetches all backend locations.
    return (LocationSet)
        findLocationSetsForUser(trans, user, ss).getObjectById(id);
  }
  
  /**
   * Retrieve the LocationSet object given a location set id and a
   * department object. We will use the department to find all the
   * location sets this department has.
   */
  public LocationSet findLocationSetById(Transaction trans, Department dept, 
    long id, SemanticStack ss)
    throws PelteRoException {
    return (LocationSet) 
        findLocationSetsForDept(trans, dept, ss).getObjectById(id);
  }

  /**
   * Find all location sets for a user. Makes BE calls to resolve the names
   * of location set members.
   */
  public LocationSetList findLocationSetsForUser(
    Transaction trans, PKPersonnel user, SemanticStack ss)
    throws PelteRoException {
    
    // Step 1: Get the id-only list for this user
    LocationSetList setList =
        (LocationSetList) locSetClient.getIDList(
          trans, user, 4);
    
    // Step2: Fetch all BE locations
    LocationList beList = findBELocationsAll(ss);
    
    // Step3: Stitch the BE location values with the location ids in the sets
    mergeBEList(setList, beList);
    
    return setList;
  }
  
  /**
   * Find all location sets for a department. Makes BE calls to resolve
   * the names of location set members.
   */
  public LocationSetList findLocationSetsForDept(
    Transaction trans, Department dept, SemanticStack ss)
    throws PelteRoException {
    
    // Step 1: Get the list for this department
    LocationSetList setList =
        (LocationSetList) locSetClient.getListForDepartment(
	  trans, dept, false);
    
    // Step2: Fetch all BE locations
    LocationList beList = findBELocationsAll(ss);
    
    // Step3: Stitch the BE location values with the location ids in the sets
    mergeBEList(setList, beList);
    
    return setList;
    
  }
  
  /**
   * Save a location set.
   */
  public void saveLocationSet(Transaction trans, LocationSet locationSet)
    throws PelteRoException {
    locSetClient.persistIt(trans, locationSet);
  }
  
  /**
   * Create a location set owned by an institution.
   */
  public LocationSet createLocationSetForInstitution(
    Transaction trans, Institution inst)
    throws PelteRoException {
    LocationSet locSet = createLocationSet(trans);
    
    // The owner type differs per factory method, and only the user variant also sets a sync user
    // id.
    locSet.setOwnerType(Owner.TYPE_INSTITUTION);
    locSet.setOwnerId(inst.getId());
    
    return locSet;
  }
  
  /**
   * Create a location set owned by a user.
   */
  public LocationSet createLocationSetForUser(Transaction trans, PKPersonnel user)
    throws PelteRoException {
    LocationSet locSet = createLocationSet(trans);
    
    // The user's id serves both as sync user and as owner.
    locSet.setSyncUserId(user.getId());
    locSet.setOwnerType(Owner.TYPE_PERSONNEL);
    locSet.setOwnerId(user.getId());
    
    return locSet;
  }

  private LocationSet createLocationSet(Transaction trans)
    throws PelteRoException {
    LocationSet locSet = new LocationSet();

    // The id comes from the client within the caller's transaction, so a set has its id before it
    // is ever saved.
    locSet.setId(locSetClient.getUniqueId(trans));

    return locSet;
  }

  /**
   * Create a location set owned by a department.
   */
  public LocationSet createLocationSetForDept(
    Transaction trans, Department dept)
    throws PelteRoException {
    // Builds the set directly instead of through createLocationSet, but takes its id from the same
    // unique-id source; the department id is stored both as owner and as department.
    LocationSet locSet = new LocationSet();
    
    locSet.setOwnerType(Owner.TYPE_DEPARTMENT);
    locSet.setOwnerId(dept.getId());
    locSet.setDepartmentId(dept.getId());
    locSet.setId(locSetClient.getUniqueId(trans));
    
    return locSet;
  }
  
  /**
   * Save a list of location sets for a user.
   */
  public void saveLocationSetsForUser(Transaction trans, PKPersonnel user, 
					LocationSetList locationSets)
    throws PelteRoException {
    // Stamp every set with the given user before saving
    
    for (Iterator iter = locationSets.iterator(); iter.hasNext(); ) {
      // Changes the caller's objects in place; with an empty list nothing is stamped but persistIt
      // is still called.
      LocationSet locSet = (LocationSet) iter.next();
      locSet.setSyncUserId(user.getId());
    }
    
    locSetClient.persistIt(trans, locationSets);
  }

  /**
   * Remove a location set
   */
  public void removeLocationSet(Transaction trans, LocationSet locationSet)
    throws PelteRoException {
    locSetClient.remove(trans, locationSet);
  }
  
  /**
   * Remove a list of location sets for a user.
   */
  public void removeLocationSetsForUser(Transaction trans, PKPersonnel user, 
					LocationSetList locationSets)
    throws PelteRoException {
    // Stamp every set with the given user before removing
    
    for (Iterator iter = locationSets.iterator(); iter.hasNext(); ) {
      // The caller's objects keep this stamp after the call returns.
      LocationSet locSet = (LocationSet) iter.next();
      locSet.setSyncUserId(user.getId());
    }
    
    locSetClient.remove(trans, locationSets);
  }  
  
  /**
   * Given a location set list and the BE location values, stitch the
   * values into the locations of the sets. If the stitch can't find a
   * match the literal "unknown" is populated in the fields
   */
  public void mergeBEList(LocationSetList setList, LocationList beList)
    throws PelteRoException {
    // Updates the locations inside setList in place; nothing is returned.
    for (Iterator iter = setList.iterator(); iter.hasNext(); ) {
      LocationSet locSet = (LocationSet) iter.next();
      LocationList locList = locSet.getLocationList();
      
      for (Iterator locIter = locList.iterator(); locIter.hasNext(); ) {
	Location location = (Location) locIter.next();
        // Looks up the backend value by the location's id; the location's own id is never changed.
        ReferenceDataValue beLoc = 
            (ReferenceDataValue) beList.getObjectById(location.getId());
        // Both names become "unknown" when there is no match or the match has no name; a named
        // match copies its abbreviated name as is, even when that is null.
        if ( null == beLoc || null == beLoc.getName()) {
          location.setName("unknown");
          location.setAbbrevName("unknown");
        } else {
          location.setName(beLoc.getName());
          location.setAbbrevName(beLoc.getAbbrevName());
        }
      } // for locIter
    } // for iter
  } // merge
  
}
