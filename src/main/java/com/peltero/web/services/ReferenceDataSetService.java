/*
 * Wraps reference-data lookups for the web layer. Each query gets the session's
 * ReferenceDataSetAccess through getAccessor and delegates to it, and code-set names are first
 * turned into ids by the ReferenceDataSetManager singleton. The service also keeps per-instance
 * state: a current value and a current list that callers set and later read back.
 * getViewFilterCodeSetList merges the MPI code sets with an optional AppointmentTime set, then
 * keeps only those whose terms contain the upper-cased marker.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.Sortable;
import com.peltero.utils.Configuration;

import java.util.HashMap;
import java.util.Map;

public class ReferenceDataSetService extends GenericService {
	public ReferenceDataSetService() {
		// The default sort code "N" is one of the keys in the comparators map, so the default
		// order has a comparator to use.
		setSortOrder(SORT_NAME);
	}
	
    /**
     * Returns the one static map, so every instance of this service shares the same sort-code
     * table.
     */
    protected Map getComparators() { return comparators; }
    
    // constants
    public static final String SORT_NAME = "N";
    public static final String SORT_ABBREV = "A";
    public static final String SORT_SELECTED = "S";
    public static final String SORT_SORTORDER = "O";

    /**
     * Raw map from sort code to comparator, filled once in the static block when the class loads.
     */
    private static final Map comparators = new HashMap();
    
    static {
    	comparators.put(SORT_ABBREV, ReferenceDataValue.COMPARATOR_ABBREV);
    	comparators.put(SORT_NAME, ReferenceDataValue.COMPARATOR_NAME);
    	comparators.put(SORT_SORTORDER, Sortable.COMPARATOR_SORTORDER);
    	// A single SublistComparator instance is created here and is shared by every instance
    	// through the static map.
    	comparators.put(SORT_SELECTED, new SublistComparator());
    }
	
	/**
	 * Package-private and unsynchronized; it holds whatever the caller last set and is null until
	 * then.
	 */
	ReferenceDataValue currentRdv = null;
	
	public ReferenceDataValue getCurrentRdv() {
		return currentRdv;
	}

	public void setCurrentRdv(ReferenceDataValue currentRdv) {
		this.currentRdv = currentRdv;
	}
	
	// get an entire list of reference data sets
    public ReferenceDataSetList getList(Session loginSession) throws PelteRoException {
        // Passes the session log's stack as the semantic stack, because this method takes no stack
        // argument.
        return getAccessor(loginSession).findCodeSetsAll(loginSession.getLog().getStack());
    }   
    
    // fetch the children objects of a ReferenceDataValue
    public void populateReferenceDataValue(Session loginSession, ReferenceDataValue code, ReferenceDataSet codeSet) throws PelteRoException {
        // Fills in the given code in place and returns nothing, so callers read the result from
        // the object they passed.
        getAccessor(loginSession).populateReferenceDataValue(code, codeSet);    
    }
    
    // fetch the children of a relationship value from the RelationshipTypes code set
    public void populateRelationship(Session loginSession, ReferenceDataValue relationship) throws PelteRoException {
    	// The RelationshipTypes id is resolved on every call, that code set is fetched by id, and
    	// then the relationship is populated against it.
    	long codeSetId = ReferenceDataSetManager.getInstance().lookupId("RelationshipTypes");    	
    	ReferenceDataSet codeSet = getCodeSetByCodeSetId(loginSession, codeSetId);
    	populateReferenceDataValue(loginSession, relationship, codeSet);
    }

    /**
     * Set and read only through setCurrentList and getCurrentList; it is null until set.
     */
    private ReferenceDataValueList currentList;
    public ReferenceDataSetList getViewFilterCodeSetList(Session loginSession, SemanticStack ss) throws PelteRoException {
        ReferenceDataSetList mpiCodeSets = getAccessor(loginSession).findMPICodeSets(ss);
        // The AppointmentTime set is added only when this configuration flag is on, and only if
        // the lookup finds it, because a null result is skipped.
        if ( Configuration.WebShowAppointmentTime.getValue()) {
            ReferenceDataSetManager rdsm = ReferenceDataSetManager.getInstance();                       
            long id = rdsm.lookupId( "AppointmentTime" );
            // Makes the same call getAccessor makes, and uses the caller's stack rather than the
            // session log's.
            ReferenceDataSetAccess refDataSetAccess = Accessors.getInstance().getReferenceDataSetAccess(loginSession);        
            ReferenceDataSet apptTime = refDataSetAccess.findCodeSetByCodeSetId( id, ss );
            if(null != apptTime) {
                mpiCodeSets.add( apptTime );
            }
        }
        // indexOf is case-sensitive, so the match works only on the upper-case form: terms
        // "X,ACCOUNTDYNAMICPROPERTY" match, but "AccountDynamicProperty" does not.
        final String toMatch = "AccountDynamicProperty".toUpperCase();
        // getMatchList fills the empty list passed in with the sets that pass the test. Sets whose
        // terms are null are left out rather than failing.
        ReferenceDataSetList filterCodeSets = (ReferenceDataSetList) mpiCodeSets.getMatchList(new ReferenceDataSetList(), new PKSyncObjectList.Match() {
            public boolean match(PKSyncObject obj) throws PelteRoException {
                ReferenceDataSet codeSet = (ReferenceDataSet) obj;
                return null != codeSet.getTerms() && codeSet.getTerms().indexOf(toMatch) >= 0;
            } } );
        return filterCodeSets;
        
    }
    
	/**
	 * Get the code set with the given codeSetId
	 * 
	 * @param id
	 * @return a ReferenceDataSet
	 * @throws PelteRoException
	 */
	public ReferenceDataSet getCodeSetByCodeSetId(Session loginSession, long id) throws PelteRoException {
	    // Uses the session log's stack, as getList does.
	    return getAccessor(loginSession).findCodeSetByCodeSetId(id, loginSession.getLog().getStack());
	}
	
	/**
	 * Get the code set with the given name
	 * 
	 * @param ss
	 * @param name
	 * @return a ReferenceDataSet
	 * @throws PelteRoException
	 */
	public ReferenceDataSet getCodeSetByName(Session loginSession, String name, SemanticStack ss) throws PelteRoException {
		// The name is resolved to an id through the manager, and the lookup then goes through
		// getCodeSetByCodeSetId.
		long codeSetId = ReferenceDataSetManager.getInstance().lookupId(name);
		return getCodeSetByCodeSetId(loginSession, codeSetId);
	}
	
	/**
	 * return the code set that has a code with the given Id
	 * 
	 * @param loginSession
	 * @param id 
	 * @param ss
	 * @return a ReferenceDataSet
	 * @throws PelteRoException
	 */
	public ReferenceDataSet getCodeSetByCodeId(Session loginSession, long id, SemanticStack ss) throws PelteRoException {
		// Unlike the id-based code-set lookup, this one passes the caller's stack straight to the
		// accessor.
		return getAccessor(loginSession).findCodeSetByCodeId(id, ss);
	}

	/**
	 * return the code that has the given Id
	 * 
	 * @param loginSession
	 * @param id
	 * @param ss 
	 * @return a ReferenceDataValue
	 * @throws PelteRoException
	 */
	public ReferenceDataValue getCodeByCodeId(Session loginSession, long id, SemanticStack ss) throws PelteRoException {
		return getAccessor(loginSession).findCodeByCodeId(id, ss);
	}

	/**
	 * Asks Accessors for the access object on every call, and each public query method goes
	 * through here.
	 */
	private ReferenceDataSetAccess getAccessor(Session loginSession) throws PelteRoException {
	    return Accessors.getInstance().getReferenceDataSetAccess(loginSession);
	}

	public void setCurrentList(ReferenceDataValueList list) {
		currentList = list;
	}

	public ReferenceDataValueList getCurrentList() {
		return currentList;
	}

}
