package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LocationGroupAccess;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.apps.MPI;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Cache;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;

import java.util.Iterator;

/**
 * This class manages all sorts of reference data (code sets, codes, 
 * locations and location groups).
 */
public class DefReferenceDataSetAccess extends DefAccessBase implements ReferenceDataSetAccess {
	private BEData beData = null;
	/**
	 * Per instance, so the first getIdList call fills it for this instance's session and user;
	 * it is never reloaded.
	 */
	private ReferenceDataSetList idList = null;
	
	public DefReferenceDataSetAccess(Session session){	super(session);	}
	
	public ReferenceDataSetList findCodeSetsAll(SemanticStack ss) throws PelteRoException {
            return findCodeSetsInList(getIdList(ss), ss);
	}
	
	public ReferenceDataSetList findMPICodeSets(SemanticStack ss) throws PelteRoException {
		// This local list hides the idList field, so the MPI ids are fetched on every call and
		// never cached.
		ReferenceDataSetList idList = ReferenceDataSetManager.getInstance().
		  getIdsForModule(MPI.MODULE_ID);
		// Exclude code set 999999896 from the MPI id list
		if (idList.contains(ReferenceDataSetManager.MAGIC_HH_APPOINTMENTTIME_CODE_SET_ID))
			idList.remove(idList.getReferenceDataSetById(ReferenceDataSetManager.MAGIC_HH_APPOINTMENTTIME_CODE_SET_ID));
        
		// Filtering against the user's visible ids happens before retrieval, so code sets the user
		// cannot see are never fetched.
		idList = populateIdList(idList, ss);
        
       // The two exclusions below run after retrieval, on the returned sets rather than on the id
       // list.
       ReferenceDataSetList all = findCodeSetsInList(idList, ss);
       // Exclude code sets 999999998 and 999999999 from the result
       if (all.contains(ReferenceDataSetManager.MAGIC_COMPONENT_CODE_SET_ID))
        all.remove(all.getReferenceDataSetById(ReferenceDataSetManager.MAGIC_COMPONENT_CODE_SET_ID));
       if (all.contains(ReferenceDataSetManager.MAGIC_PATIENT_CODE_SET_ID))
        all.remove(all.getReferenceDataSetById(ReferenceDataSetManager.MAGIC_PATIENT_CODE_SET_ID));
        
       return all;
       
	}
	
	public ReferenceDataSet findCodeSetByCodeSetId(long id, SemanticStack ss)
	  throws PelteRoException {
		
		// The id matching "LocationGroup" is answered by LocationGroupAccess. If the name lookup
		// throws, the exception is dropped and the id goes through the ordinary code set path
		// below; if that retrieval throws, the exception is passed on.
		boolean matched = false;
		try {
			long locGroupId = ReferenceDataSetManager.getInstance().
				lookupId("LocationGroup");
			if (id == locGroupId) {
				matched = true;
				LocationGroupAccess accessor = Accessors.getInstance().
				  getLocationGroupAccess(session);
				return accessor.findLocationGroups(getBEData(), ss);
			}
		}
		catch (PelteRoException e) { if (matched) throw e; }

		// A single id is wrapped in a list so it goes through the same visibility filter and cache
		// as bulk lookups. If the user cannot see the id, the filtered list comes back empty.
		ReferenceDataSetList idList = new ReferenceDataSetList();
		ReferenceDataSet codeSet = new ReferenceDataSet();
		codeSet.setId(id);
		idList.add(codeSet);
		idList = populateIdList(idList, ss);

		// Find Code Sets
		ReferenceDataSetList results = findCodeSetsInList(idList, ss);
		return results.getReferenceDataSetById(id);
	}
	
	/**
	 * This is a linear scan of every value in every visible code set. It returns the first set
	 * holding a value with this id, or null if none does.
	 */
	public ReferenceDataSet findCodeSetByCodeId(long id, SemanticStack ss)
	  throws PelteRoException{
		
		ReferenceDataSetList allCodeSets = findCodeSetsAll(ss);
		Iterator i = allCodeSets.iterator();
		while (i.hasNext()) {
			ReferenceDataSet thisCodeSet = (ReferenceDataSet)i.next();
			ReferenceDataValueList values = thisCodeSet.getReferenceDataValueList();
			Iterator j = values.iterator();
			while (j.hasNext()) {
				ReferenceDataValue val = (ReferenceDataValue)j.next();
				if (val.getId() == id)
					return thisCodeSet;
			}
		}
		
		return null;
	}
	
	/**
	 * This is the same full scan as findCodeSetByCodeId, but it returns the matching value itself,
	 * or null.
	 */
	public ReferenceDataValue findCodeByCodeId(long id, SemanticStack ss)
	  throws PelteRoException {
		ReferenceDataSetList allCodeSets = findCodeSetsAll(ss);
		Iterator i = allCodeSets.iterator();
		while (i.hasNext()) {
			ReferenceDataSet thisCodeSet = (ReferenceDataSet)i.next();
			ReferenceDataValueList values = thisCodeSet.getReferenceDataValueList();
			Iterator j = values.iterator();
			while (j.hasNext()) {
				ReferenceDataValue val = (ReferenceDataValue)j.next();
				if (val.getId() == id)
					return val;
			}
		}
		
		return null;
	}
	
	/** Check for a list of available idenfiers to make sure we retreive values the client can see. */
	public ReferenceDataSetList populateIdList(ReferenceDataSetList idList, SemanticStack ss)
	  throws PelteRoException{
		// Null input gives null output. The backend call below is made even for an empty list.
		if ( null == idList ) return null;
		ReferenceDataSetList populated = getBEData().getReferenceDataSetIdList(session.getUser(),
		  ss, idList);
		// The result keeps the order of the given idList but holds the backend's entries. Ids the
		// backend does not return are dropped, so the result may be shorter.
		ReferenceDataSetList results = new ReferenceDataSetList();
		Iterator i = idList.iterator();
		while ( i.hasNext() ) {
			ReferenceDataSet set = (ReferenceDataSet)i.next();
			if ( populated.contains(set) )
				results.add( populated.getReferenceDataSetById(set.getId()) );
		}
		return results;
	}	
	
	/**
	 * Retrieves code sets from backend data.
	 */
	public ReferenceDataSetList findCodeSetsInList(ReferenceDataSetList list, SemanticStack ss)
	  throws PelteRoException {
		Cache cache = getCache();

		SemanticStack ssp = ss.start("findCodeSetsInList withCachingRetrieve");
		// The cache decides which ids reach getData. The callback passes ssp, not ss, so the
		// backend call runs inside the frame started above.
		ReferenceDataSetList codeSetList = (ReferenceDataSetList) 
		  cache.withCachingRetrieve(list, new Cache.RetrieveData() {
			public PKList getData(PKList idList) throws PelteRoException {
				BEData data = getBEData();
				return data.getReferenceDataSetList(session.getUser(), (ReferenceDataSetList)idList, ssp);
			}
		});
		ssp.end();
    return codeSetList;
	}
	
  /**
   * Populate a list of codes with descriptive information from the specified 
   * code sets.
   * @param codes : list of codes to populate with descriptive information
   * @param codeSets : list of code sets with which to populate the codes
   */
  public void populateReferenceDataValueList(ReferenceDataValueList codes, ReferenceDataSetList codeSets)
    throws PelteRoException {
    Iterator iter = codes.iterator();
    while(iter.hasNext()) {
      ReferenceDataValue code = (ReferenceDataValue)iter.next();
      // Each code is matched to its own set through the code's set id, so codeSets must include
      // the set of every code.
      ReferenceDataSet codeSet = codeSets.getReferenceDataSetById(code.getReferenceDataSetId());
      populateReferenceDataValue(code, codeSet);
    }
  }

  /**
   * Populate the description name for a ReferenceDataValue.
   * @param code : ReferenceDataValue object with no descriptive information
   * @param codeSet : ReferenceDataSet
   */
  public void populateReferenceDataValue(ReferenceDataValue code, ReferenceDataSet codeSet) 
    throws PelteRoException {

    // Get the ReferenceDataValue for this code from the ReferenceDataSet
    // We should ALWAYS find the code value, if we don't something is wrong
    ReferenceDataValue beValue = 
      codeSet.getReferenceDataValueList().getReferenceDataValueById(code.getId());
    // A missing value is logged and the name is set to "<<Error>>" instead of throwing, so the
    // remaining codes are still populated.
    if (beValue == null) {
      session.getLog().error(null, "Error finding code",
        "No matching value found for code: " + code.getId());
      code.setName("<<Error>>");
    } else {
      code.setName(beValue.getName());
    }
  }
	
	protected BEData getBEData() throws PelteRoException {
                // The BEData is created lazily once per instance from BERepository, not taken from
                // the session.
                if (beData == null)  beData = BERepository.getInstance().createBEData(session);
                return beData;
        }
	
	protected ReferenceDataSetList getIdList(SemanticStack ss) throws PelteRoException {
		// This is filled only while the field is still null; see the note on idList.
		if (idList == null)
                    idList = getBEData().getReferenceDataSetIdList(session.getUser(), ss);
		return idList;
	}
}
