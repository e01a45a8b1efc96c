/*
 * Holds a staff member's data on top of Personnel: institution, position, an own preference list,
 * login-failure count, patient-list settings, an access level and a bit mask of system roles.
 * Preferences come in layers: getPreferenceListByOwnerType can merge the institution, position and
 * personnel lists, and the lockout checks, the default receive relationship and the handheld
 * preferences read that merged list. The typed get/set helpers read and write only the personnel's
 * own list, through getRawPref. Sync and web session times, handheld battery and memory levels and
 * the module set are fetched lazily through LogAccess or persistence clients and cached in fields.
 * Static comparators sort personnel by requires-attention, completeness, user name or position
 * name.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LogAccess;
import com.peltero.apps.DxKeeper;
import com.peltero.apps.Framework;
import com.peltero.apps.MPI;
import com.peltero.apps.PreferenceManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.Session;
import com.peltero.persistencemodel.PDepartmentPKPersonnelClient;
import com.peltero.persistencemodel.PHHDemographicsFieldClient;
import com.peltero.persistencemodel.PHHDxKeeperFieldClient;
import com.peltero.persistencemodel.PJBackOfficeAdminClient;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A Personnel with its institution, position, preferences and system roles.
 */

public class PKPersonnel extends Personnel implements Owner {

    /**
     * Backoffice access only
     */
    public static final int PATACCESSLEVEL_SUPER = 0;

    /**
     * Patient Access Admin
     */
    public static final int PATACCESSLEVEL_ADMIN = 1;

    /**
     * Patient Access Office
     */
    public static final int PATACCESSLEVEL_BACKOFFICE = 2;

    /**
     * Patient Access User
     */
    public static final int PATACCESSLEVEL_USER = 3;

    /**
     * Capable of working in Provider mode (can be logged into the backoffice)
     *
     */
    public static final int SYSROLE_PROVIDER = 0x1;

    /**
     * Capable of editing users in the backoffice
     */
    public static final int SYSROLE_EDITUSERS = 0x2;

    /**
     * Capable of editing Bill Charges for a user's department
     *
     */
    public static final int SYSROLE_EDITCHARGES = 0x4;

    /**
     * Capable of editing Department configuration info (most things not having
     * to do with Users or Patients)
     *
     */
    public static final int SYSROLE_EDITDEPARTMENTS = 0x8;

    /**
     * Default system role: SYSROLE_PROVIDER.
     *
     */
    public static final int SYSROLE_DEFAULT = SYSROLE_PROVIDER;

    public static final String SYSROLE_PROVIDER_NAME = "sysrole_Provider";
    public static final String SYSROLE_EDITUSERS_NAME = "sysrole_EditUsers";
    public static final String SYSROLE_EDITCHARGES_NAME = "sysrole_EditCharges";
    public static final String SYSROLE_EDITDEPARTMENTS_NAME = "sysrole_EditDepts";

    /**
     * Null means not yet loaded; getLastSyncTime fills it from LogAccess on first use and
     * clearLastSessionTimes resets it to force a re-read.
     */
    private PKTimestamp lastSyncTime = null;

    /**
     * Zero means not yet loaded, so getHHBatteryLevel asks LogAccess again on every call while the
     * stored level is 0.
     */
    private int hhBatteryLevel = 0;

    private int hhMemoryLevel = 0;

    private PKTimestamp lastWebSessionTime = null;

    /**
     * Set only through setComplete; calculateComplete computes the value but does not store it
     * here, so the caller must pass its result on.
     */
    private boolean complete = false;

    private Position position = new Position();

    private Institution institution = new Institution();

    /**
     * The personnel's own layer of preferences; setPreferenceList rejects null, and
     * calculateComplete treats a null list as incomplete.
     */
    private PreferenceList prefList = new PreferenceList(this);
    
    /**
     * Stored as a plain int; setPATAccessLevel accepts any value without checking it against the
     * PATACCESSLEVEL constants.
     */
    private int patAccessLevel = PKPersonnel.PATACCESSLEVEL_USER;

    /**
     * Kept at zero or above by setLoginFailures, which incrementLoginFailures also goes through.
     */
    private int loginFailures;

    //Starting PL stuff
    private LocationSet hplLocationSet = null;
    private PlProfile patListProfile = null;
    private String publicKey;
    private PKTimestamp publicKeyCreateTime;

    /**
     * Transient, so it is not serialized; after deserialization it is null and getModuleSet
     * rebuilds it on the next call.
     */
    private transient Set moduleSet = null;

    /*
     * Default access rights
     */
    private int systemRole = SYSROLE_DEFAULT;

    /**
     * Field initializers run for every constructor, so each new object starts with a fresh
     * Position, Institution and PreferenceList owned by this object.
     */
    public PKPersonnel () {
        super();
    }

    public PKPersonnel(String userName) {
        super(userName);
    }

    /**
     * Provides the PersonnelId number, which is the sync id.
     * @return the PersonnelId number
     */
    public long getPersonnelId() throws PelteRoInvalidIdException {
        return getSyncId();
    }

    /**
     * Only super(that) copies state; position, institution, preferences, roles and the other
     * fields declared here keep their initial values rather than being taken from that.
     */
    public PKPersonnel (PKPersonnel that) {
        super(that);
    }

    public PKPersonnel(long id) {
        super(id);
    }

    public int getOwnerType() {
        return Owner.TYPE_PERSONNEL;
    }

    /**
     * Throws rather than returning null, so callers such as getInstitutionName and getTimeZone get
     * a checked exception instead of a NullPointerException.
     */
    public Institution getNonNullInstitution() throws PelteRoInvalidObjectException {
        if (institution == null) {
            throw new PelteRoInvalidObjectException("PKPersonnel: Institution is null");
        }
        return institution;
    }

    public Position getNonNullPosition() throws PelteRoInvalidObjectException {
        if (position == null) {
            throw new PelteRoInvalidObjectException("PKPersonnel: Position is null");
        }
        return position;
    }

    /**
     * Looks a preference up by name in the personnel's own list only, not the merged list, and
     * throws when either the list or the named preference is missing; all the typed get/set
     * helpers below go through it.
     */
    Preference getRawPref(String prefName) throws PelteRoInvalidObjectException {
        if (prefList == null) {
            throw new PelteRoInvalidObjectException("PKPersonnel.get"+prefName+": PreferenceList is null");
        }
        Preference pref = prefList.getPreferenceByName(prefName);
        if (pref == null) {
            throw new PelteRoInvalidObjectException("PKPersonnel.get"+prefName+": Preference is null");
        }
        return pref;
    }

    boolean getBooleanPref(String prefName) throws PelteRoInvalidObjectException {
        return getRawPref(prefName).getBooleanValue();
    }

    long getLongPref(String prefName) throws PelteRoInvalidObjectException {
        return getRawPref(prefName).getLongValue();
    }

    int getIntPref(String prefName) throws PelteRoInvalidObjectException {
        return getRawPref(prefName).getIntValue();
    }

    void setBooleanPref(String prefName, boolean bool)
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidObjectException {
        Preference pref = getRawPref(prefName);
        pref.setBooleanValue(bool);
    }

    /**
     * assertCond is the caller's validity test on l; when it is false the method throws before the
     * preference is fetched or changed. setHandheldId passes true, so any long is accepted there.
     */
    void setLongPref(String prefName, long l, boolean assertCond)
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidObjectException {
        if (!assertCond) {
            throw new PelteRoInvalidObjectException("PKPersonnel.set"+prefName+": value("+l+") is not valid");
        }
        Preference pref = getRawPref(prefName);
        pref.setLongValue(l);
    }

    /**
     * Same pattern as setLongPref: a false assertCond rejects i before any preference is touched.
     */
    void setIntPref(String prefName, int i, boolean assertCond)
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidObjectException {
        if (!assertCond) {
            throw new PelteRoInvalidObjectException("PKPersonnel.set"+prefName+": value("+i+") is not valid");
        }
        Preference pref = getRawPref(prefName);
        pref.setIntValue(i);
    }

    public boolean getAdminPersonnel() throws PelteRoInvalidObjectException {
        return getBooleanPref("AdminPersonnel");
    }

    public boolean getComplete() {
        return complete;
    }

    public long getHandheldId() throws PelteRoInvalidIdException,
            PelteRoInvalidObjectException {
        return getLongPref("HandheldId");
    }

    public boolean getHHPersonnel() throws PelteRoInvalidObjectException {
        return getBooleanPref("HHPersonnel");
    }

    public Institution getInstitution() {
        return institution;
    }

    /**
     * Cached after the first lookup; the Session is only used to obtain the LogAccess on that
     * first call.
     */
    public PKTimestamp getLastSyncTime(Session session)
            throws PelteRoException {
        if (lastSyncTime == null) {
            LogAccess logAccess = Accessors.getInstance().getLogAccess(session);
            lastSyncTime = logAccess.getLastSyncTime(this);
        }
        return lastSyncTime;
    }

    public boolean getPKActive() throws PelteRoInvalidObjectException {
        return getBooleanPref("PKActive");
    }

    /**
     * Counts come from the merged list, so a limit set at institution or position level applies
     * unless the personnel overrides it. Example: 3 attempts with a maximum of 3 gives 3 >= 3, so
     * the login is locked; a maximum of 0 locks it at any count.
     */
    public boolean isWebLoginLocked() throws PelteRoException {
        PreferenceList prefs = getMergedPreferenceList();
        int numAttempts = prefs.getIntPreference("WebLoginAttempts");
        int maxAttempts = prefs.getIntPreference("WebMaxLoginRetries");
        return numAttempts >= maxAttempts;
    }

    /**
     * Same rule as isWebLoginLocked, using the sync attempt count and the SyncMacLoginTries limit.
     */
    public boolean isSyncLoginLocked() throws PelteRoException {
        PreferenceList prefs = getMergedPreferenceList();
        int numAttempts = prefs.getIntPreference("SyncLoginAttempts");
        int maxAttempts = prefs.getIntPreference("SyncMacLoginTries");
        return numAttempts >= maxAttempts;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * An incomplete record returns true before any preference is read, so a missing RequiresAttn
     * preference cannot throw in that case. Otherwise the stored flag is read from the personnel's
     * own list, while the two lockout checks read the merged list.
     */
    public boolean getRequiresAttn() throws PelteRoException {
        if (!complete) {
            return true;
        }
        // Web login and sync login lockouts both set requires attention.
        return getBooleanPref("RequiresAttn") ||
                isWebLoginLocked() || isSyncLoginLocked();
    }

    public void setAdminPersonnel(boolean newAdminPersonnel) throws PelteRoInvalidObjectException, PelteRoIllegalArgumentException {
        setBooleanPref("AdminPersonnel",newAdminPersonnel);
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Creates a Position when none is set so the relationship always has an owner to be stored on.
     */
    public void setDeclarableAccountPrsnlRelationship(ReferenceDataValue reltn)
            throws PelteRoInvalidObjectException,
            PelteRoException {
        if (position == null) {
            position = new Position();
        }
        position.setDeclarableAccountPrsnlRelationship(reltn);
    }

    public void setHandheldId(long newHandheldId)
            throws PelteRoInvalidIdException,
            PelteRoInvalidObjectException,
            PelteRoIllegalArgumentException {
        setLongPref("HandheldId", newHandheldId, true);
    }

    public void setHHPersonnel(boolean newHHPersonnel) throws PelteRoInvalidObjectException, PelteRoIllegalArgumentException {
        setBooleanPref("HHPersonnel",newHHPersonnel);
    }

    /**
     * Null is rejected, which keeps getInstitutionId, setInstitutionId and the merged-list code
     * from reaching a null institution through this setter.
     */
    public void setInstitution(Institution newInstitution)
            throws PelteRoIllegalArgumentException {
        if (newInstitution != null) {
            institution = newInstitution;
        } else {
            throw new PelteRoIllegalArgumentException("Institution cannot be null");
        }
    }

    public void setPKActive(boolean newPKActive)
            throws PelteRoInvalidObjectException,
            PelteRoIllegalArgumentException {
        setBooleanPref("PKActive",newPKActive);
    }

    public void setPosition(Position newPosition)
            throws PelteRoIllegalArgumentException {
        if (newPosition != null) {
            position = newPosition;
        } else {
            throw new PelteRoIllegalArgumentException("Position cannot be null");
        }
    }

    public int getLoginFailures() {
        return loginFailures;
    }

    /**
     * Goes through setLoginFailures so the non-negative rule still holds; at Integer.MAX_VALUE the
     * increment wraps to a negative number and the setter throws, leaving the count unchanged.
     */
    public void incrementLoginFailures()
            throws PelteRoInvalidObjectException,
            PelteRoIllegalArgumentException {
        int failures = getLoginFailures();
        failures++;
        setLoginFailures(failures);
    }

    public void setLoginFailures(int newLoginFailures)
            throws PelteRoIllegalArgumentException {

        if (newLoginFailures >= 0) {
            loginFailures = newLoginFailures;
        } else {
            throw new PelteRoIllegalArgumentException("PKPersonnel.setLoginFailures: LoginFailures must be >= 0");
        }
    }

    /**
     * With ownerSpecificOnly true only the owner-specific missing preferences are created in the
     * personnel list; false asks the PreferenceManager for every missing preference. The
     * no-argument form uses false.
     */
    public void initPreferences(boolean ownerSpecificOnly)
            throws PelteRoException {
        if (ownerSpecificOnly) {
            PreferenceManager.getInstance().createMissingOwnerSpecificPreferences(prefList);
        } else {
            PreferenceManager.getInstance().createMissingPreferences(prefList);
        }
    }public void initPreferences()
            throws PelteRoException {
        initPreferences(false);
    }

    /**
     * Complete means the personnel has a preference list and its institution reports itself
     * complete; position is not checked. The result is returned, not stored.
     */
    public boolean calculateComplete()
            throws PelteRoInvalidObjectException {

        if (prefList == null) {
            return false;
        }
        if (!institution.calculateComplete()) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing for an incomplete record; otherwise it writes false to the stored RequiresAttn
     * preference. Lockouts and incompleteness are not stored here because getRequiresAttn computes
     * them on each read.
     */
    public void calculateRequiresAttn()
            throws PelteRoInvalidObjectException,
            PelteRoIllegalArgumentException {
        if (!complete) {
            return;
        }
        boolean reqAttn = false;
        setBooleanPref("RequiresAttn", reqAttn);
    }

    public boolean getBEActive() throws PelteRoInvalidObjectException {
        return getBooleanPref("BEActive");
    }

    public ReferenceDataValueList getDeclarableAccountPrsnlRelationshipList()
            throws PelteRoInvalidObjectException {
        return getNonNullPosition().getDeclarableAccountPrsnlRelationshipList();
    }

    /**
     * Converts the position's relationship list to an ArrayList, throwing when the position has no
     * list.
     */
    public ArrayList getDeclarableAccountPrsnlRelationships()
            throws PelteRoInvalidObjectException {
        ReferenceDataValueList list = getDeclarableAccountPrsnlRelationshipList();
        if (list == null) {
            throw new PelteRoInvalidObjectException("PKPersonnel.getDeclarableAccountPrsnlRelationships: Position is null");
        }
        return list.toArrayList();
    }

    /**
     * Read strictly from the merged list, so a value defined only at institution or position level
     * is still found.
     */
    public ReferenceDataValue getDefaultReceiveRelationship()
            throws PelteRoException,
            PelteRoInvalidIdException {
        return getMergedPreferenceList().getRdvPreferenceStrict("DefaultReceiveRelationship");
    }

    /**
     * A level of 0 is treated as not loaded, so LogAccess is queried again each time until a
     * nonzero level is stored; clearLastSessionTimes does not reset this cache.
     */
    public int getHHBatteryLevel(Session session)
            throws PelteRoException {
        if (hhBatteryLevel == 0) {
            LogAccess logAccess = Accessors.getInstance().getLogAccess(session);
            hhBatteryLevel = logAccess.getHHBatteryLevel(this);
        }
        return hhBatteryLevel;
    }

    /**
     * Same caching rule as getHHBatteryLevel, applied to the memory level.
     */
    public int getHHMemoryLevel(Session session)
            throws PelteRoException {
        if (hhMemoryLevel == 0) {
            LogAccess logAccess = Accessors.getInstance().getLogAccess(session);
            hhMemoryLevel = logAccess.getHHMemoryLevel(this);
        }
        return hhMemoryLevel;
    }

    /**
     * Builds the list sent to a handheld. It starts from the merged preferences flagged
     * getSentToHH, then appends synthetic preferences for location sort order, the patient-list
     * profile, the module list and the demographics and DxKeeper field lists. Each synthetic
     * preference takes its metadata from the PreferenceManager under the same name it is given.
     */
    public PreferenceList getHHPreferenceList(Session session)
            throws PelteRoIllegalArgumentException,
            PelteRoException {
        PreferenceList allPrefs = getPreferenceListByOwnerType(Owner.TYPE_ALL_OWNER_TYPES);
        Iterator iter = allPrefs.iterator();
        PreferenceList HHPrefs = new PreferenceList(this);
        while (iter.hasNext()) {
            Preference pref = (Preference) iter.next();
            if (pref.getSentToHH()) {
                HHPrefs.add(pref);
            }
        }
        //Get round order field
        Preference roundOrderPref = new Preference();
        roundOrderPref.setName("LocationSortOrder");
        roundOrderPref.setId(MPI.LOCATIONSORTORDERID);
        roundOrderPref.setMetadata(PreferenceManager.getInstance().getMetadata("LocationSortOrder"));
        HHPrefs.add(roundOrderPref);
        // now add the info to the preference.
        LocationList locList = null;
        if(patListProfile != null){
            LocationSet roundingOrder = patListProfile.getRoundingOrder();
            if(roundingOrder != null){
                locList = roundingOrder.getLocationList();
            }
        }
        if(null == locList){
            locList = new LocationList();
        }
        locList.sort(LocationList.COMPARATOR_SORTORDER);
        convertRDVLtoPref(roundOrderPref, locList);

        //Get PLProfile that is being used
        Preference profilePref = new Preference();
        profilePref.setName("PlProfile");
        profilePref.setId(MPI.PLPROFILEID);
        profilePref.setMetadata(PreferenceManager.getInstance().getMetadata("PlProfile"));
        // Without a profile the PlProfile preference is still added, just with no value set.
        if (patListProfile != null) {
            profilePref.setValue(String.valueOf(patListProfile.getId()));
        }

        HHPrefs.add(profilePref);

        //Create PreferenceList preference from Module List
        boolean first = true;
        String modListString = "";
        // The module set is null on non-multiuser sessions, which leaves modListString empty. The
        // second getModuleSet call below returns the set the first call cached in the field.
        Set moduleSet = getModuleSet(session);
        if (moduleSet != null) {
            Iterator i = getModuleSet(session).iterator();
            // Joins creator ids with commas and no trailing comma, e.g. two modules give
            // "id1,id2"; the order follows HashSet iteration and is not fixed.
            while(i.hasNext()) {
                String creatorId = (String) i.next();
                if (!first) {
                        modListString = modListString + ",";
                    } else {
                        first = false;
                    }
                modListString = modListString + creatorId;
            }
        }
        Preference moduleListPref = new Preference();
        moduleListPref.setName("ModuleList");
        moduleListPref.setId(Framework.MODLISTPREFID);
        moduleListPref.setMetadata(PreferenceManager.getInstance().getMetadata("ModuleList"));
        moduleListPref.setStringValue(modListString);

        HHPrefs.add(moduleListPref);

        //code to send demographic edit info over.
        //inner try - just for cleanup
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            Preference demoFieldsPref = new Preference();
            demoFieldsPref.setMetadata(PreferenceManager.getInstance().getMetadata("MPI.HHDemographics"));
            demoFieldsPref.setName("MPI.HHDemographics");
            demoFieldsPref.setId(MPI.HHDEMOGRAPHICSID);
            PHHDemographicsFieldClient demoClient = new PHHDemographicsFieldClient();
            ReferenceDataValueList hhList = demoClient.getDemographicsFieldList(trans, institution);
            // Sorting by sort order before conversion fixes the order of ids and names in the
            // preference's comma lists.
            hhList.sort(Sortable.COMPARATOR_SORTORDER);
            convertRDVLtoPref(demoFieldsPref, hhList);
            HHPrefs.add(demoFieldsPref);

            //code to send DxKeeper tags
            Preference hhDxKeeperPref = new Preference();
            hhDxKeeperPref.setMetadata(PreferenceManager.getInstance().getMetadata("HHFields"));
            hhDxKeeperPref.setName("HHFields");
            hhDxKeeperPref.setId(DxKeeper.HHFIELDSID);
            PHHDxKeeperFieldClient dxClient = new PHHDxKeeperFieldClient();
            ReferenceDataValueList hhdxList = dxClient.getDxKeeperFieldList(trans, institution);
            hhdxList.sort(Sortable.COMPARATOR_SORTORDER);
            convertRDVLtoPref(hhDxKeeperPref, hhdxList);
            HHPrefs.add(hhDxKeeperPref);
            trans.end();
            trans = null;
        }
        finally {
            if (trans != null) {
                trans.abort();
            }
        }

        return HHPrefs;
    }

    public ArrayList getHHPreferences(Session session)
            throws PelteRoIllegalArgumentException,
            PelteRoException {
        return getHHPreferenceList(session).toArrayList();
    }

    /**
     * Goes straight to the institution field without the null check that getNonNullInstitution
     * makes.
     */
    public long getInstitutionId() {
        return institution.getIdNoException();
    }

    public String getInstitutionName()
            throws PelteRoInvalidObjectException {
        return getNonNullInstitution().getName();
    }

    /**
     * Cached like getLastSyncTime and cleared by clearLastSessionTimes.
     */
    public PKTimestamp getLastWebSessionTime(Session session)
            throws PelteRoException {
        if (lastWebSessionTime == null) {
            LogAccess logAccess = Accessors.getInstance().getLogAccess(session);
            lastWebSessionTime = logAccess.getLastWebSessionTime(this);
        }
        return lastWebSessionTime;
    }

    /**
     * Only the two timestamps are cleared; battery, memory and module caches keep their values.
     */
    public void clearLastSessionTimes() {
        lastSyncTime = null;
        lastWebSessionTime  = null;
    }

    //Start PL methods

    public boolean useHPLLocationList()
            throws PelteRoException {
        // A PelteRoException from the merged lookup is printed and the method returns false
        // instead of passing the exception on.
        try {
            return getMergedPreferenceList().getBooleanPreference("UseHPLLocationList");
        } catch (PelteRoException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Written to the personnel's own preference, which then takes part in the merged read of
     * useHPLLocationList.
     */
    public void setUseHPLLocationList(boolean useLocationList) throws PelteRoException {
        setBooleanPref("UseHPLLocationList", useLocationList);
    }
    
    /**
     * Returns 0 when no location set is attached, so callers cannot tell "no set" from a set whose
     * id is 0.
     */
    public long getHPLLocationSetId() throws PelteRoInvalidIdException {
        if(hplLocationSet!=null){
            return hplLocationSet.getId();
        }else {
            return 0;
        }
    }

    /**
     * A new set gets an empty LocationList along with the id; an existing set keeps its list and
     * only its id changes.
     */
    public void setHPLLocationSetId(long id)
            throws PelteRoException {
        if (hplLocationSet == null) {
            hplLocationSet = new LocationSet();
            hplLocationSet.setId(id);
            hplLocationSet.setLocationList(new LocationList());
        } else {
            hplLocationSet.setId(id);
        }
    }

    public LocationSet getHPLLocationSet(){
        return hplLocationSet;
    }

    public void setHPLLocationSet(LocationSet locationSet) {
        this.hplLocationSet = locationSet;
    }

    /**
     * Returns 0 when no profile is attached.
     */
    public long getPlProfileId() throws PelteRoInvalidIdException {
        if (patListProfile != null)
            return patListProfile.getId();
        else
            return 0;
    }

    /**
     * Creates a bare PlProfile holding only the id when none exists; an existing profile has its
     * id replaced.
     */
    public void setPlProfileId(long id)
            throws PelteRoException {
        if (patListProfile == null) {
            patListProfile = new PlProfile();
            patListProfile.setId(id);
        }
        else
            patListProfile.setId(id);
    }

    public PlProfile getPlProfile() {
        return patListProfile;
    }

    public void setPlProfile(PlProfile patListProfile) {
        this.patListProfile = patListProfile;
    }

    //END PL stuff

    //****** UTILITY METHOD *********

    /**
     * Converts a RDVL to a Preference: the ids go into the string value and
     * the names into the value name, each joined with ",". A null name is
     * written as a space.
     *
     *@param pref                   the Preference to fill
     *@param refDataValList         the list to convert
     *@exception PelteRoException  if a value cannot be read
     */
    public void convertRDVLtoPref(Preference pref,
            ReferenceDataValueList refDataValList)
            throws PelteRoException {
        // Ids and names are built as two parallel comma lists. Example: entries (5, "Ward") and
        // (9, null) give ids "5,9" and names "Ward, ", with the null name written as a space so
        // the i-th name still lines up with the i-th id. An empty list leaves both strings empty.
        String ids = new String();
        String names = new String();
        int size = refDataValList.size();
        long Id;
        String name;

        //If list is empty then ids and names stay empty.
        if (size != 0) {
            Id = refDataValList.getReferenceDataValueByIndex(0).getId();
            ids = String.valueOf(Id);
            name = refDataValList.getReferenceDataValueByIndex(0).getName();
            if (name == null) {
                name = " ";
            }
            names = name;
        }

        // Starts at 1 because element 0 was written above without a leading comma; with size 0 or
        // 1 the loop body never runs.
        for (int i = 1; i < size; i++) {
            ids = ids + ",";
            Id = refDataValList.getReferenceDataValueByIndex(i).getId();
            ids = ids + String.valueOf(Id);
            names = names + ",";
            name = refDataValList.getReferenceDataValueByIndex(i).getName();
            if (name == null) {
                name = " ";
            }
            names = names + name;
        }
        //Move information back to pref.
        pref.setStringValue(ids);
        pref.setValueName(names);
    }

    public int getMemoryReqAttnThreshold()
            throws PelteRoException {
        return getNonNullInstitution().getMemoryReqAttnThreshold();
    }

    public ReferenceDataValueList getMPIColumn3FieldList()
            throws PelteRoException {
        return getNonNullInstitution().getMPIColumn3FieldList();
    }

    public ArrayList getMPIColumn3Fields()
            throws PelteRoException {
        return getMPIColumn3FieldList().toArrayList();
    }

    /**
     * Returns the stored field; nothing here looks up the access level from preferences.
     */
    public int getPATAccessLevel()
            throws PelteRoInvalidObjectException {
        return patAccessLevel;
    }

    /**
     * Reads the position directly, with no null check on the field.
     */
    public long getPositionId() throws PelteRoInvalidIdException {
        return position.getId();
    }

    public String getPositionName()
            throws PelteRoInvalidIdException,
            PelteRoInvalidObjectException {
        return getNonNullPosition().getName();
    }

    /**
     * Builds a new merged list on each call, so changes to the returned list do not alter the
     * layered source lists.
     */
    public PreferenceList getMergedPreferenceList()
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidObjectException {
        return (getPreferenceListByOwnerType(Owner.TYPE_ALL_OWNER_TYPES));
    }

    public PreferenceList getPreferenceList()
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidObjectException {
        return prefList;
    }

    /**
     * The three single-owner cases return that owner's live list, while TYPE_ALL_OWNER_TYPES
     * returns a new merged list; any other owner type throws.
     */
    public PreferenceList getPreferenceListByOwnerType(int OwnerType)
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidObjectException {
        switch (OwnerType) {
        case Owner.TYPE_INSTITUTION:
            if (institution != null)
                return institution.getPreferenceList();
            else
                throw new PelteRoInvalidObjectException("PKPersonnel.getPreferenceListByOwnerType: Institution is null");

        case Owner.TYPE_POSITION:
            if (position != null)
                return position.getPreferenceList();
            else
                throw new PelteRoInvalidObjectException("PKPersonnel.getPreferenceListByOwnerType: Position is null");

        case Owner.TYPE_PERSONNEL:
            return prefList;

        // Layers are applied in order institution, then position, then personnel. A position or
        // personnel preference whose name is already in the merged list is passed to add only when
        // its value is set, so an unset override does not reach the list; a name not yet present
        // is added either way.
        case Owner.TYPE_ALL_OWNER_TYPES:
            PreferenceList prefs = new PreferenceList(this);
            Preference posPref, personPref;
            Iterator iter;
            prefs.addAll(institution.getPreferenceList());
            iter = position.getPreferenceList().iterator();
            while (iter.hasNext()) {
                posPref = (Preference) iter.next();
                if (prefs.getPreferenceByName(posPref.getName()) != null) {
                    if (posPref.isValueSet()) {
                        prefs.add(posPref);
                    }
                } else {
                    prefs.add(posPref);
                }
            }
            iter = prefList.iterator();
            while (iter.hasNext()) {
                personPref = (Preference) iter.next();
                //Prefs see if the list has a pref with the given name
                //if so, replace it when the value is set, else add the pref anyway
                if (prefs.getPreferenceByName(personPref.getName()) != null) {
                    if (personPref.isValueSet()) {
                        prefs.add(personPref);
                    }
                } else {
                    prefs.add(personPref);
                }
            }
            return prefs;

        default:
            throw new PelteRoIllegalArgumentException("PKPersonnel:getPreferenceList: Level must be INSTITUTION,POSITION, or PERSONNEL");
        }
    }

    public int getTimeZone()
            throws PelteRoInvalidObjectException {
        return getNonNullInstitution().getTimeZone();
    }

    /**
     * Always throws; this type's id is the sync id returned by getPersonnelId.
     */
    public long getSyncUserId() {
        throw new RuntimeException("SyncUserId invalid for PKPersonnel or users - use SyncId");
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public PKTimestamp getPublicKeyCreateTime() {
        return publicKeyCreateTime;
    }

    public void setPublicKeyCreateTime(PKTimestamp time) {
        this.publicKeyCreateTime = time;
    }

    public void setBEActive(boolean newBEActive) throws PelteRoInvalidObjectException, PelteRoIllegalArgumentException {
        setBooleanPref("BEActive", newBEActive);
    }

    public void setDeclarableAccountPrsnlRelationshipList(ReferenceDataValueList reltns)
            throws PelteRoInvalidObjectException,
            PelteRoIllegalArgumentException {
        if (position == null) {
            position = new Position();
        }
        position.setDeclarableAccountPrsnlRelationshipList(reltns);
    }

    /**
     * Stores both the id, as a string, and the name on the personnel's own preference; getRawPref
     * throws when the personnel list lacks that preference, even if another layer defines it.
     */
    public void setDefaultReceiveRelationship(ReferenceDataValue newDefaultReceiveRelationship)
            throws PelteRoInvalidObjectException,
            PelteRoInvalidIdException,
            PelteRoIllegalArgumentException {
        if (newDefaultReceiveRelationship != null) {
            Preference pref = getRawPref("DefaultReceiveRelationship");
            long Id = newDefaultReceiveRelationship.getId();
            pref.setStringValue(String.valueOf(Id));
            pref.setValueName(newDefaultReceiveRelationship.getName());

        } else {
            throw new PelteRoIllegalArgumentException("PKPersonnel.setDefaultReceiveRelationship: DefaultReceiveRelationship cannot be null");
        }
    }

    /**
     * Changes the id of the current Institution object rather than attaching a different one.
     */
    public void setInstitutionId(long newInstitutionId) {
        institution.setIdNoException(newInstitutionId);
    }

    /**
     * No range check is made, so values outside the four PATACCESSLEVEL constants are stored as
     * given.
     */
    public void setPATAccessLevel(int newPATAccessLevel)
            throws PelteRoInvalidObjectException,
            PelteRoIllegalArgumentException {
        patAccessLevel = newPATAccessLevel;
    }

    public void setPositionId(long newPositionId)
            throws PelteRoInvalidIdException {
        position.setId(newPositionId);
    }

    public void addPreference(Preference pref)
            throws PelteRoIllegalArgumentException {
        prefList.add(pref);
    }

    public void setPreferenceList(PreferenceList prefList)
            throws PelteRoIllegalArgumentException {
        if (prefList != null) {
            this.prefList = prefList;
        } else {
            throw new PelteRoIllegalArgumentException("PKPersonnel.setPreferenceList: PrefenceList cannot be null");
        }
    }

    /**
     * The user id is the superclass id.
     */
    public void setUserId(long userId) throws PelteRoInvalidIdException {
        super.setId(userId);
    }
    
    /**
     * Long.parseLong throws NumberFormatException for null or non-numeric text, before the id is
     * changed.
     */
    public void setUserId(String userId) throws PelteRoInvalidIdException {
        long temp;
        temp = Long.parseLong(userId);
        super.setId(temp);
    }

    /**
     * Runs in the caller's transaction; the no-argument overload below opens its own.
     */
    public DepartmentList getDepartmentList(Transaction trans)
            throws PelteRoException {
        return new PDepartmentPKPersonnelClient().getDepartmentList(trans, this);
    }
    /**
     * Starts a fresh Transaction rather than taking one from the pool; trans is cleared after end,
     * so the finally block aborts only when getDepartmentList threw.
     */
    public DepartmentList getDepartmentList()
            throws PelteRoException {
        Transaction trans = null;
        DepartmentList result = null;
        try {
            trans = new Transaction();
            trans.start();
            result = getDepartmentList(trans);
            trans.end();
            trans = null;
        }
        finally {
            if (trans != null) {
                trans.abort();
            }
        }
        return result;
    }
    
    public Set getModuleSet(Session session)
            throws PelteRoException {
        return getModuleSet(session, false);
    }

    /**
     * Non-multiuser sessions get null and nothing is cached. Otherwise the set of module creator
     * ids is loaded once and reused until forceRecomputation is true; a null or empty module list
     * still caches an empty set, so it is not queried again.
     */
    public Set getModuleSet(Session session, boolean forceRecomputation)
            throws PelteRoException {
        if (!session.isMultiuserDevice()) {
        	return null;
        }
        if (forceRecomputation) {
            moduleSet = null;
        }
        if (moduleSet == null) {
            PModuleClient mClient = new PModuleClient();
            Transaction trans = TransactionPool.getInstance().getTransaction();
            ModuleList moduleList = null;
            try {
                moduleList = mClient.getIdList(trans, this, "WinCE");
                trans.end();
            } catch (PelteRoException e) {
                // A PelteRoException aborts the transaction and is rethrown, so moduleSet
                // stays null and the next call retries.
                trans.abort();
                throw e;
            }
            // The set is assigned only after the transaction ended, so a failed load never leaves
            // a partial set in the cache.
            moduleSet = new HashSet();
            if (moduleList != null && moduleList.size() > 0) {
                Module module;
                for (Iterator i = moduleList.iterator(); i.hasNext();) {
                    module = (Module) i.next();
                    moduleSet.add(module.getCreatorIdString());
                }
            }
        }
        return moduleSet;
    }

    public DepartmentList getBackOfficeDepartmentList(Transaction trans)
            throws PelteRoException {
        return new PJBackOfficeAdminClient().getDepartmentList(trans, this);
    }

    /**
     * getHHPersonnel can throw when the preference is missing; the catch prints ERROR in its place
     * so toString itself does not fail on that.
     */
    public String toString() {
        String s = "PKPersonnel with: " + super.toString() +
                " Complete: " + complete +
                " InstitutionId " + institution.getIdNoException() +
                " LastSyncTime: " + lastSyncTime +
                " LastWebSessionTime: " + lastWebSessionTime +
                " LoginFailures: " + loginFailures +
                " UserName: " +getUserName() +
                " Position "+position +
                " PLProfile: "+patListProfile;
        try {
            s = s + " HHPKPersonnel: " + getHHPersonnel();
        } catch (PelteRoInvalidObjectException e) {
            s = s + " HHPKPersonnel: ERROR";
        }
        return s;
    }
    
    /**
     * Same value as getSystemRoles.
     */
    public int getSystemRole() {
        return systemRole;
    }
    
    public int getSystemRoles() {
        return systemRole;
    }
    
    public void setSystemRole(int systemRole) {
        this.systemRole = systemRole;
    }
    /**
     * Sets the roles to the provider bit alone, which equals SYSROLE_DEFAULT.
     */
    public void resetSystemRoles() {
        this.systemRole = SYSROLE_PROVIDER;
    }
    /**
     * True only when every bit in systemRole is present. Example: roles 0x5 (provider and edit
     * charges) give true for 0x4, since 0x5 & 0x4 is 0x4, but false for 0x6, since 0x5 & 0x6 is
     * 0x4, not 0x6. An argument of 0 is always true.
     */
    public boolean hasSystemRole(int systemRole) {
    	return systemRole == (getSystemRoles() & systemRole);
    }
    /**
     * ORs the bits in, so adding a role already held changes nothing; 0x1 plus 0x8 gives 0x9.
     */
    public void addSystemRole(int systemRole) {
    	this.systemRole |= systemRole;
    }
    /**
     * Clears only the given bits: 0x7 with 0x2 removed gives 0x5; bits not held stay cleared.
     */
    public void removeSystemRole(int systemRole) {
		this.systemRole &= ~systemRole;
    }


    /**
     * Starts as an empty list; setNplList replaces it, while addNpl appends to whatever list is
     * current.
     */
    private NplList nplList = new NplList();

    /**
     * @exclude

     */
    public NplList getNplList() {
        System.out.println("Calling getNplList " + nplList.size());
        return this.nplList;
    }


    /**
     * @exclude

     */
    public void setNplList(NplList nplList) {
        this.nplList = nplList;
    }
    
    /**
     * @exclude
     */
    public void addNpl( Npl npl) throws PelteRoIllegalArgumentException {
        this.nplList.add(npl);
    }

    
    
    /**
     * Comparator.compare cannot throw checked exceptions, so a PelteRoException from
     * getRequiresAttn is printed and rethrown as a RuntimeException, which ends the sort. Both
     * arguments must be PKPersonnel or the cast throws ClassCastException.
     */
    public static final Comparator COMPARATOR_REQ_ATTN = new Comparator() {
        public int compare(Object o1, Object o2) {

            try {
                return PKUtils.compareBooleans(((PKPersonnel)o1).getRequiresAttn(),((PKPersonnel)o2).getRequiresAttn());
            } catch (PelteRoException ex) {
               ex.printStackTrace();
               throw new RuntimeException("Error comparing PKPersonnel Requires Attention");
            }
        }
    };

    /**
     * Compares the stored complete flags only; calculateComplete is not run.
     */
    public static final Comparator COMPARATOR_COMPLETE = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.compareBooleans(((PKPersonnel)o1).getComplete(),((PKPersonnel)o2).getComplete());
        }
    };

    /**
     * Compares user names through PKUtils.safeCompareIgnoreCase, so case differences do not change
     * the order.
     */
    public static final Comparator COMPARATOR_USERNAME = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.safeCompareIgnoreCase(((PKPersonnel)o1).getUserName(),((PKPersonnel)o2).getUserName());
        }
    };

    /**
     * getPositionName throws when a position is null; that case is turned into a RuntimeException
     * so it fits the Comparator signature.
     */
    public static final Comparator COMPARATOR_POSITION = new Comparator() {
        public int compare(Object o1, Object o2) {

            try {
                return PKUtils.safeCompareIgnoreCase(((PKPersonnel)o1).getPositionName(),((PKPersonnel)o2).getPositionName());
            } catch (PelteRoException ex) {
               throw new RuntimeException("Error comparing PKPersonnel Positions");
            }
        }
    };
}
