/*
 * Serves a web layer with data filters and with the criteria and provider groups those filters may
 * use, passing storage work to a filter accessor fetched from the session. Allowed lists are
 * worked out by subtraction: a full list is built from the criteria code sets or from all provider
 * groups, then the stored disallowed entries are removed. Saving runs the other way, storing
 * everything missing from the submitted allowed list as disallowed. Location criteria are further
 * cut to the location hierarchy for the semantic stack. The instance also holds the filter, type,
 * criteria and groups a caller is working on, through plain getters and setters.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.accessmodel.LocationGroupAccess;
import com.peltero.accessmodel.PlDataFilterAccess;
import com.peltero.accessmodel.ProviderGroupAccess;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKAdminObjectStock;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.utils.Configuration;
import com.peltero.web.WebUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a service layer around data filters, their allowed criteria
 * and allowed provider groups.
 */
public class PlDataFilterService extends GenericService
{
    /**
     * Sort keys used with setSortOrder; each one maps to a comparator in the static map below.
     */
    public static final String SORT_NAME = "N";
    public static final String SORT_HIDDEN = "H";

    /**
     * Shared by every instance of the service and handed out through getComparators, so sort keys
     * must be added here in the static block.
     */
    private static Map comparators = new HashMap();
    static
    {
        comparators.put(SORT_NAME, PlDataFilter.COMPARATOR_NAME);
        comparators.put(SORT_HIDDEN, PKAdminObjectStock.COMPARATOR_HIDDEN);
    }

    /**
     * The filter being viewed or edited; null until a caller sets it.
     */
    private PlDataFilter current = null;
    /**
     * Filter type code held for the caller; as an int field it starts at 0 until set.
     */
    private int currentType;
    /**
     * Cached by callers through the setter; this class never fills or refreshes it itself.
     */
    private ReferenceDataValueList currentAllowedCriteria = null;
    private ProviderGroupList currentAllowedProviderGroups = null;

    public PlDataFilterService()
    {
        // New instances sort by filter name.
        setSortOrder(SORT_NAME);
    }

    protected Map getComparators()
    {
        return comparators;
    }

    public PlDataFilter getCurrentFilter()
    {
        return current;
    }

    public void setCurrentFilter(PlDataFilter newCurrent)
    {
        current = newCurrent;
    }

    public int getCurrentType()
    {
        return currentType;
    }

    public void setCurrentType(int newCurrentType)
    {
        currentType = newCurrentType;
    }

    public ReferenceDataValueList getCurrentAllowedCriteria()
    {
        return currentAllowedCriteria;
    }

    public void setCurrentAllowedCriteria(ReferenceDataValueList newCriteria)
    {
        currentAllowedCriteria = newCriteria;
    }

    public ProviderGroupList getCurrentAllowedProviderGroups()
    {
        return currentAllowedProviderGroups;
    }

    public void setCurrentAllowedProviderGroups(ProviderGroupList newGroups)
    {
        currentAllowedProviderGroups = newGroups;
    }
    
    /**
     * Returns all filters
     */
    public PlDataFilterList getList(Session loginSession)
    throws PelteRoException
    {
        // Returns filters for every owner, unlike the department and personnel overloads, which
        // also narrow by type.
        return getAccessor(loginSession).findFiltersAll();
    }

    public PlDataFilterList getList(Session loginSession,
            Department dept, int type)
    throws PelteRoException
    {
        return getAccessor(loginSession).findFiltersByDepartment(dept, type);
    }

    public PlDataFilterList getList(Session loginSession,
            PKPersonnel user, int type)
    throws PelteRoException
    {
        return getAccessor(loginSession).findFiltersByPKPersonnel(user, type);
    }

    /**
     * Returns all criteria less disallowed criteria, with Location
     * criteria limited to the location hierarchy
     */
    public ReferenceDataValueList getAllowedCriteria(Session loginSession, SemanticStack ss)
    throws PelteRoException
    {
        // Order matters: build the full list, remove the disallowed entries, then trim Location
        // values. Example: VisitType A and B plus Location L1 and L2, with B disallowed and only
        // L1 on the hierarchy, gives A and L1 if L1 is allowable criteria.
        ReferenceDataValueList all = getAllCriteria(loginSession, ss);
        ReferenceDataValueList disallowed =
            getAccessor(loginSession).findDisallowedCriteria();
        // The return of subtractList is ignored; the reduced list is taken from all itself in the
        // next step.
        WebUtils.subtractList(all, disallowed);
        return filterLocationCriteria(loginSession, ss, all);
    }

    /**
     * Utility method to "clean up" the list of Location criteria
     * based on the current viewing location hierarchy.
     */
    private ReferenceDataValueList filterLocationCriteria(
        Session loginSession, SemanticStack ss,
        ReferenceDataValueList all)
    throws PelteRoException
    {
        LocationAccess locAccessor =
            Accessors.getInstance().getLocationAccess(loginSession);
        // Backend data for this session is needed for the hierarchy lookup.
        BEData beData = BERepository.getInstance().createBEData(loginSession);
        final LocationHierarchyList hierarchy =
            locAccessor.findLocationHierarchy(beData, ss);
        // A missing hierarchy is an error here rather than a case that keeps or drops every
        // Location value.
        if (null == hierarchy)
        {
            throw new PelteRoException(
                "PlDataFilterService.getAllowedCriteria: No location hierarchy returned from backend");
        }
        // Id of the Location code set; each value's set id is compared with it so that only
        // Location values are tested against the hierarchy.
        final long locCodeSetId =
            ReferenceDataSetManager.getInstance().lookupId("Location");
        // Taken outside the anonymous matcher so it can log without reaching the session again.
        final Log log = loginSession.getLog();
        // Matching values are collected into the fresh list passed in, and that list is what the
        // caller receives.
        return (ReferenceDataValueList)all.getMatchList(
            new ReferenceDataValueList(), new PKSyncObjectList.Match()
            {
                public boolean match(PKSyncObject obj)
                throws PelteRoException
                {
                    ReferenceDataValue rdv = (ReferenceDataValue)obj;
                    if (rdv.getReferenceDataSetId() != locCodeSetId)
                    {
                        // We only care about Location values
                        return true;
                    }
                    // A Location value's own id is used as the key for the Location object in the
                    // hierarchy.
                    Location loc =
                        (Location)hierarchy.getObjectById(rdv.getId());
                    if (null == loc)
                    {
                        // Filter out Locations for locations NOT on hierarchy
                        log.debugln (Log.WEB, 2,
                            "Location "+rdv.getId()+" is not in the location hierarchy");
                        // Values whose location is absent from the hierarchy are logged at debug
                        // level 2 and dropped.
                        return false;
                    }
                    // A Location on the hierarchy passes if it is allowable criteria
                    return LocationService.isAllowableCriteria(hierarchy, loc);
                }
            }
            );
    }

    /**
     * Returns the codes of a given code set, less disallowed criteria
     */
    public ReferenceDataValueList getAllowedCriteriaByType(Session loginSession,
        long codeSetId, SemanticStack ss)
    throws PelteRoException
    {
        ReferenceDataSetAccess rdsAccess =
            Accessors.getInstance().getReferenceDataSetAccess(loginSession);
        // Looks up a single code set for the given id and stack; unlike getAllowedCriteria, no
        // location hierarchy trimming is applied.
        ReferenceDataSet codeSet = rdsAccess.findCodeSetByCodeSetId(codeSetId, ss);
        ReferenceDataValueList codes = codeSet.getReferenceDataValueList();
        ReferenceDataValueList disallowed =
            getAccessor(loginSession).findDisallowedCriteria();
        // Removes the disallowed entries, whichever code set they come from, from this set's
        // values.
        WebUtils.subtractList(codes, disallowed);
        return codes;
    }
    /**
     * Returns a list of all provider groups
     */
    public ProviderGroupList getProviderGroupsAll(Session loginSession,
            SemanticStack ss)
    throws PelteRoException
    {
        ProviderGroupAccess groupAccess =
            Accessors.getInstance().
                getProviderGroupAccess(loginSession);
        return groupAccess.findProviderGroupsAll(ss);
    }

    public ProviderGroupList getProviderGroupsForUser(Session loginSession,
            PKPersonnel user, SemanticStack ss)
    throws PelteRoException
    {
        ProviderGroupAccess groupAccess = Accessors.getInstance().getProviderGroupAccess(loginSession);
        // Narrows to the groups linked to the given personnel, where getProviderGroupsAll returns
        // every group.
        ProviderGroupList gp = groupAccess.findProviderGroupsForPKPersonnel(user, ss);
        return gp;
    }
    
    /**
     * Returns a list of all provider groups, less disallowed provider groups
     */
    public ProviderGroupList getAllowedProviderGroups(Session loginSession,
            SemanticStack ss)
    throws PelteRoException
    {
        PlDataFilterAccess filterAccess =
            Accessors.getInstance().getPlDataFilterAccess(loginSession);
        ProviderGroupList all = getProviderGroupsAll(loginSession, ss);
        // The disallowed list is the same stored one for both overloads; it is not narrowed to the
        // user.
        ProviderGroupList disallowed = filterAccess.findDisallowedProviderGroups();
        WebUtils.subtractList(all, disallowed);
        return all;
    }

    public ProviderGroupList getAllowedProviderGroups(Session loginSession,
            PKPersonnel user, SemanticStack ss)
    throws PelteRoException
    {
        PlDataFilterAccess filterAccess =
            Accessors.getInstance().getPlDataFilterAccess(loginSession);
        // Starts from the user's own groups, so a group is returned only if it is linked to the
        // user and not disallowed.
        ProviderGroupList all = getProviderGroupsForUser(loginSession, user, ss);
        ProviderGroupList disallowed = filterAccess.findDisallowedProviderGroups();
        WebUtils.subtractList(all, disallowed);
        return all;
    }

    public static ReferenceDataValueList filterCriteriaByType(
            ReferenceDataValueList criteria, final long codeSetId)
    throws PelteRoException
    {
        // A null input gives an empty list rather than null.
        if (null == criteria)
        {
            return new ReferenceDataValueList();
        }
        // Keeps the values of one code set; for example, a mixed list of VisitType and Location
        // values with the VisitType set id yields just the VisitType values.
        return (ReferenceDataValueList)criteria.getMatchList(
            new ReferenceDataValueList(), new PKSyncObjectList.Match()
        {
            public boolean match(PKSyncObject obj)
            throws PelteRoException
            {
                ReferenceDataValue value = (ReferenceDataValue)obj;
                return value.getReferenceDataSetId() == codeSetId;
            }
        });
    }

    /**
     * Saves all criteria not in the allowed list as disallowed
     */
    public void saveAllowedCriteria(Session loginSession,
        ReferenceDataValueList criteria, SemanticStack ss)
    throws PelteRoException
    {
        // The full list is rebuilt at save time, so values added to the code sets later are absent
        // from the stored disallowed list and count as allowed. Example: all is A, B and C and the
        // allowed list is A, so B and C are saved as disallowed.
        ReferenceDataValueList result = getAllCriteria(loginSession, ss);
        WebUtils.subtractList(result, criteria);
        getAccessor(loginSession).saveDisallowedCriteria(result);
    }

    /**
     * Saves all provider groups not in the allowed list as disallowed
     */
    public void saveAllowedProviderGroups (Session loginSession,
            ProviderGroupList groups, SemanticStack ss)
    throws PelteRoException
    {
        // Measured against every provider group, not one user's groups, so any group missing from
        // the submitted list becomes disallowed for all.
        ProviderGroupList result = getProviderGroupsAll(loginSession, ss);
        WebUtils.subtractList(result, groups);
        getAccessor(loginSession).saveDisallowedProviderGroups(result);
    }

    /**
     * Utility to get the codes of all criteria code sets
     */
    private ReferenceDataValueList getAllCriteria(Session loginSession,
        SemanticStack ss)
    throws PelteRoException
    {
        ReferenceDataSetAccess accessor =
            Accessors.getInstance().getReferenceDataSetAccess(loginSession);
        // Every code set is fetched once; each criteria set below is then picked from this list by
        // id.
        ReferenceDataSetList codeSets = accessor.findCodeSetsAll(ss);
        ReferenceDataValueList all = new ReferenceDataValueList();
        ReferenceDataSet codeSet = null;
        long codeSetId = 0L;

        // Visit type criteria are left out when the filter_visittype feature is suppressed.
        if (!Services.isSuppressed("filter_visittype"))
        {
            codeSetId = ReferenceDataSetManager.getInstance().
                lookupId("VisitType");
            codeSet = codeSets.getReferenceDataSetById(codeSetId);
            all.addAll(codeSet.getReferenceDataValueList());
        }
            
        // Medical service criteria are left out when filter_medsvc is suppressed.
        if (!Services.isSuppressed("filter_medsvc"))
        {
            codeSetId = ReferenceDataSetManager.getInstance().
                lookupId("MedicalService");
            codeSet = codeSets.getReferenceDataSetById(codeSetId);
            all.addAll(codeSet.getReferenceDataValueList());
        }
            
        // Relationship types are included in every case.
        codeSetId = ReferenceDataSetManager.getInstance().
            lookupId("RelationshipTypes");
        codeSet = codeSets.getReferenceDataSetById(codeSetId);
        all.addAll(codeSet.getReferenceDataValueList());

        // With location groups configured, group values are used in place of the Location code
        // set, so the two are never both added.
        if (Configuration.AppMpiUseLocationGroups.getValue())
        {
            LocationGroupAccess lgAccess =
                Accessors.getInstance().getLocationGroupAccess(loginSession);
            ReferenceDataSet locationGroups =
                lgAccess.findLocationGroups(BERepository.getInstance().createBEData(loginSession), ss);
            all.addAll (locationGroups.getReferenceDataValueList());
        }
        else
        {
            codeSetId = ReferenceDataSetManager.getInstance().
                lookupId("Location");
            codeSet = codeSets.getReferenceDataSetById(codeSetId);
            all.addAll(codeSet.getReferenceDataValueList());
        }
        // Backend list types are added only when that configuration option is on.
        if (Configuration.AppMpiUseBackendListType.getValue())
        {
            codeSetId = ReferenceDataSetManager.getInstance().
                lookupId("BackendListType");
            codeSet = codeSets.getReferenceDataSetById(codeSetId);
            all.addAll(codeSet.getReferenceDataValueList());
        }

        return all;
    }

    /**
     * Returns true if the name is unique among the stock filters
     */
    public boolean isNameUniqueStock(Session loginSession, final String name,
            final long id, int type)
    throws PelteRoException
    {
        PlDataFilterList filter = getListStock(loginSession, type);
        // Checked against the stock filters of the given type only.
        return isNameUnique (filter, name, id);
    }

    /**
     * Returns true if the name is unique among the filters of a PKPersonnel
     */
    public boolean isNameUniqueUser(Session loginSession, PKPersonnel user,
            final String name, final long id, int type)
    throws PelteRoException
    {
        // Checked against the given personnel's filters of this type only.
        PlDataFilterList filter = getList(loginSession, user, type);
        return isNameUnique (filter, name, id);
    }

    /**
     * Utility method to return true if the name is unique
     */
    private boolean isNameUnique(PlDataFilterList filter, final String name,
        final long id)
        throws PelteRoException
    {
        // True when no other filter shares the name, ignoring case. Filters with a null name never
        // clash, and the one with the same id is skipped so a filter can keep its own name.
        // Example: an existing "Ward A" with id 5 lets "ward a" with id 5 pass but fails it with
        // id 0.
        return !filter.containsMatch(new PKSyncObjectList.Match()
        {
            public boolean match(PKSyncObject obj)
                throws PelteRoException
            {
                PlDataFilter filter = (PlDataFilter)obj;
                return (null != filter.getName() &&
                    filter.getName().equalsIgnoreCase (name) &&
                    id != filter.getId());
            }
        });
    }
    
    /**
     * Returns a stock list of filters by type
     */
    public PlDataFilterList getListStock(Session loginSession, int type)
    throws PelteRoException
    {
        return getAccessor(loginSession).findStockFilters(type);
    }
    
    /**
     * Get a filter by database id
     */
    public PlDataFilter getFilterById(Session loginSession, long id)
    throws PelteRoException
    {
        return getAccessor(loginSession).findFilterById(id);
    }

    public PlDataFilter getFilterById(Session loginSession, PKPersonnel user, long id)
    throws PelteRoException
    {
        return getAccessor(loginSession).findFilterById(user, id);
    }

    /**
     * Create a filter for the selected department
     */
    public PlDataFilter createFilter(Session loginSession, Department dept, int type)
    throws PelteRoException
    {
        return getAccessor(loginSession).createFilter(dept, type);
    }
    
    /**
     * Create a filter for the selected provider
     */
    public PlDataFilter createFilter(Session loginSession, PKPersonnel user, int type)
    throws PelteRoException
    {
        return getAccessor(loginSession).createFilter(user, type);
    }
    
    /**
     * Saves a modified filter
     */
    public void saveFilter(Session loginSession, PlDataFilter filter)
    throws PelteRoException
    {
        getAccessor(loginSession).saveFilter(filter);
    }
    
    /**
     * Deletes a filter
     */
    public void deleteFilter(Session loginSession, PlDataFilter filter)
    throws PelteRoException
    {
        getAccessor(loginSession).deleteFilter(filter);
    }
    
    /**
     * Returns data filter accessor
     */
    private PlDataFilterAccess getAccessor(Session loginSession)
    throws PelteRoException
    {
        // Fetched again on each call from the shared accessors instance for the given session; no
        // accessor is kept in the service.
        return Accessors.getInstance().
            getPlDataFilterAccess(loginSession);
    }

    /**
     * Returns the filters for a given provider and item type whose
     * owner type is not 3
     */
    public PlDataFilterList getStockFilters(Session loginSession,
            PKPersonnel currentUser, int typeHupl)
    throws PelteRoException
    {
        // Starts from the user's filters of the given type and keeps those whose owner type is not
        // Owner.TYPE_PERSONNEL, dropping the ones owned by a personnel record.
        PlDataFilterList list = getList(loginSession, currentUser, typeHupl);
        return (PlDataFilterList)list.getMatchList(new PlDataFilterList(),
                new PKSyncObjectList.Match()
        {
            public boolean match(PKSyncObject obj) throws PelteRoException
            {
                return ((PlDataFilter)obj).getOwnerType() != Owner.TYPE_PERSONNEL;
            }
        });
    }

}
