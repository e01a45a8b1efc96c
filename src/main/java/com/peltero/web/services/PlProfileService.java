/*
 * Wraps a profile accessor to find, list, create, save and delete profiles owned by a provider or
 * by a department, and holds one current profile for callers. Each operation gets the accessor
 * from the session on every call. Name uniqueness is checked in two ways: the provider overload
 * checks that provider's profiles, and the department overload checks all stock profiles while
 * ignoring the department it is given. Names are compared case-sensitively, and the profile with
 * the same id is skipped.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PlProfileAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PlProfileList;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a service layer around the
 * {@link com.peltero.datamodel.PlProfile} object
 * and backend service provider.
 */
public class PlProfileService extends GenericService
{
    public static final String SORT_NAME = "N";

    /**
     * Shared by all instances and returned through getComparators; name is the single sort key.
     */
    private static Map comparators = new HashMap();
    static
    {
        comparators.put(SORT_NAME, PlProfile.COMPARATOR_NAME);
    }

    /**
     * The profile being viewed or edited; no lookup sets it, so only setCurrentProfile changes it.
     */
    private PlProfile currentProfile;

    public PlProfileService()
    {
        // New instances sort by profile name.
        setSortOrder(SORT_NAME);
    }
    protected Map getComparators()
    {
        return comparators;
    }

    public PlProfile getCurrentProfile()
    {
        return currentProfile;
    }
    public void setCurrentProfile(PlProfile newCurrentProfile)
    {
        currentProfile = newCurrentProfile;
    }

    /**
     * Gets a profile of a given provider by id
     */
    public PlProfile getProfileById(Session loginSession, PKPersonnel user, long id)
    throws PelteRoException
    {
        return getAccessor(loginSession).findProfileById(user, id);
    }

    public PlProfile getProfileById(Session loginSession, Department dept, long id)
    throws PelteRoException
    {
        return getAccessor(loginSession).findProfileById(dept, id);
    }

    public PlProfileList getList(Session loginSession, PKPersonnel user)
            throws PelteRoException
    {
        return getAccessor(loginSession).findProfilesByUser(user);
    }

    public PlProfileList getList(Session loginSession, Department dept)
            throws PelteRoException
    {
        return getAccessor(loginSession).findProfilesByDept(dept);
    }

    public PlProfile createProfile(Session loginSession, PKPersonnel user)
            throws PelteRoException
    {
        return getAccessor(loginSession).createPlProfile(user);
    }

    public PlProfile createProfile(Session loginSession, Department dept)
            throws PelteRoException
    {
        return getAccessor(loginSession).createPlProfile(dept);
    }

    public void saveProfile(Session loginSession, PlProfile profile)
            throws PelteRoException
    {
        getAccessor(loginSession).savePlProfile(profile);
    }

    /**
     * Removes a profile from the database.
     */
    public void deleteProfile(Session loginSession, PlProfile profile)
    throws PelteRoException
    {
        getAccessor(loginSession).deletePlProfile(profile);
    }

    /**
     * Returns true if the name is unique among the user's profiles.
     */
    public boolean isNameUnique(Session loginSession, PKPersonnel user,
            String name, long id)
        throws PelteRoException
    {
        // Compares against every profile of the user, whatever its type.
        return isNameUnique(getList(loginSession, user), name, id);
    }

    /**
     * Returns true if the name is unique among the stock profiles.
     */
    public boolean isNameUnique(Session loginSession, Department dept,
            String name, long id)
        throws PelteRoException
    {
        // The department argument is not used; every stock profile is checked.
        return isNameUnique(getStockProfiles(loginSession), name, id);
    }

    /**
     * Gets a list of stock profiles
     */
    private PlProfileList getStockProfiles(Session loginSession)
        throws PelteRoException
    {
        return getAccessor(loginSession).findAllStockProfiles();
    }

    /**
     * Utility method to return true if the name is unique
     */
    private boolean isNameUnique(PlProfileList profiles, final String name,
        final long id)
        throws PelteRoException
    {
        // Unlike filter names, this test is case-sensitive: "Night" and "night" do not clash. A
        // match on the same id is ignored so a profile being renamed does not clash with itself.
        return !profiles.containsMatch(new PKSyncObjectList.Match()
        {
            public boolean match(PKSyncObject obj)
                throws PelteRoException
            {
                PlProfile profile = (PlProfile)obj;
                return profile.getName().equals(name) &&
                    profile.getId() != id;
            }
        });
    }

    private PlProfileAccess getAccessor(Session loginSession)
            throws PelteRoException
    {
        // A new lookup for each call, tied to the given session.
        return
            Accessors.getInstance().getPlProfileAccess(loginSession);
    }

}
