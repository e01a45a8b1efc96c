/*
 * Department record with a name, label, active flag, an edit-enforcement flag, and a billing
 * router id whose router is fetched lazily through Accessors and dropped whenever the id changes.
 * Its preferences live in a PreferenceList created with this department as owner; the setter
 * refuses null, so getPreferenceList never returns null. Three static comparators order
 * departments by name or label, through PKUtils.safeCompareIgnoreCase, or by active flag.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.apps.PreferenceManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * A department, routed to a billing router, with its own preferences.
 */
public class Department extends PKSyncObject implements Owner
{
    private String name;
    private String label;
    /**
     * Defaults to false, so a new department counts as inactive until setActiveStatus(true) is
     * called.
     */
    private boolean activeStatus;
    /**
     * Defaults to true, unlike activeStatus, so broad enforcement is on unless turned off.
     */
    private boolean enforceEditsBroadly = true;
    private long billingRouterId;
    /**
     * Built at construction with this department as owner, so a list exists before any setter runs
     * and initPreferences has something to fill.
     */
    private PreferenceList prefs = new PreferenceList(this);

    /**
     * Caches the billing router and stays null until getBillingRouter first runs.
     */
    private BillingRouter billingRouter = null;

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String newLabel)
    {
        label = newLabel;
    }

    public boolean getActiveStatus()
    {
        return activeStatus;
    }

    public void setActiveStatus(boolean active)
    {
        activeStatus = active;
    }

    public boolean getEnforceEditsBroadly()
    {
        return enforceEditsBroadly;
    }

    public void setEnforceEditsBroadly(boolean enforce)
    {
        enforceEditsBroadly = enforce;
    }

    public long getBillingRouterId()
    {
        return billingRouterId;
    }

    /**
     * Clears the cached billing router, so the next getBillingRouter looks up the new id.
     */
    public void setBillingRouterId(long newBillingRouterId)
    {
        billingRouterId = newBillingRouterId;
        billingRouter = null;
    }

    /**
     * Looks up the billing router from billingRouterId on first call and caches the result.
     */
    public BillingRouter getBillingRouter() throws PelteRoException
    {
        if (null == billingRouter)
        {
            // The accessor is requested with a null argument. If the lookup returns null the cache
            // stays null, so the next call queries again.
            billingRouter = Accessors.getInstance().getBillingRouterAccess(null).findBillingRouterById(billingRouterId);
        }
        return billingRouter;
    }

    public PreferenceList getPreferenceList()
    {
        return prefs;
    }

    public void setPreferenceList(PreferenceList newprefs) throws PelteRoIllegalArgumentException
    {
        // Rejecting null keeps prefs non-null for getPreferenceList and initPreferences.
        if (newprefs != null)
            this.prefs = newprefs;
        else
            throw new PelteRoIllegalArgumentException("Department.setPreferenceList: PreferenceList cannot be null");
    }

    /**
     * Create any preferences that are missing from the PreferenceList.
     */
    public void initPreferences() throws PelteRoException
    {
        PreferenceManager.getInstance().createMissingPreferences(prefs);
    }

    // owner type for departments
    public int getOwnerType()
    {
        return TYPE_DEPARTMENT;
    }

    /**
     * Both arguments must be Department instances, or the cast throws ClassCastException.
     */
    public static final Comparator COMPARATOR_NAME = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.safeCompareIgnoreCase(((Department)o1).getName(),
                                                 ((Department)o2).getName());
        }
    };

    public static final Comparator COMPARATOR_LABEL = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.safeCompareIgnoreCase(((Department)o1).getLabel(),
                                                 ((Department)o2).getLabel());
        }
    };

    /**
     * Orders only by the active flag through PKUtils.compareBooleans; departments with equal flags
     * compare as equal, with no tie-break on name.
     */
    public static final Comparator COMPARATOR_ACTIVE = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.compareBooleans(((Department)o1).getActiveStatus(),
                                           ((Department)o2).getActiveStatus());
        }
    };
}
