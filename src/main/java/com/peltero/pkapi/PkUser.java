/*
 * Declares read operations on a user account: status flags and counters, handheld levels,
 * institution, position and profile, sync and session times, and preference, department and module
 * collections. Through PkPersonnel and PkUserConst it also carries those members, including the
 * PAT access level constants. Collections and sets are raw types, so these declarations do not fix
 * their element types.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;
import java.util.Set;

/**
 * Read-side view of a user account. Every getter can throw PelteRoException, so callers must
 * handle it even for plain fields.
 */
public interface PkUser extends PkPersonnel, PkUserConst
{
    boolean getAdminPersonnel() throws PelteRoException;
    boolean getComplete() throws PelteRoException;
    long getHandheldId() throws PelteRoException, PelteRoException;
    boolean getHHPersonnel()throws PelteRoException;
    /**
     * Institution, position and profile each appear both as an object getter and as a separate id
     * getter further down; institution and position also have a name getter.
     */
    PkInstitution getInstitution()throws PelteRoException;
    PKTimestamp getLastSyncTime()throws PelteRoException;
    boolean getPKActive()throws PelteRoException;
    PkPosition getPosition() throws PelteRoException;
    boolean getRequiresAttn()throws PelteRoException;
    int getLoginFailures()throws PelteRoException;
    boolean getBEActive()throws PelteRoException;
    Collection getDeclarableAccountPrsnlRelationshipList() throws PelteRoException;
    PkReferenceDataValue getDefaultReceiveRelationship() throws PelteRoException;
    int getHHBatteryLevel() throws PelteRoException;
    int getHHMemoryLevel() throws PelteRoException;
    Collection getHHPreferenceList() throws PelteRoException;
    long getInstitutionId() throws PelteRoException;
    String getInstitutionName() throws PelteRoException;
    PKTimestamp getLastWebSessionTime() throws PelteRoException;
    long getPlProfileId() throws PelteRoException;
    /**
     * Only member written with an explicit public modifier, which changes nothing because
     * interface methods are public anyway.
     */
    public PkPlProfile getPlProfile() throws PelteRoException;
    int getMemoryReqAttnThreshold() throws PelteRoException;
    Collection getMPIColumn3FieldList() throws PelteRoException;
    int getPATAccessLevel() throws PelteRoException;
    long getPositionId() throws PelteRoException;
    String getPositionName() throws PelteRoException;
    Collection getMergedPreferenceList() throws PelteRoException;
    Collection getPreferenceList() throws PelteRoException, PelteRoException;
    /**
     * ownerType is a bare int; neither this interface nor PkUserConst declares values for it.
     */
    Collection getPreferenceListByOwnerType(int ownerType) throws PelteRoException;
    int getTimeZone() throws PelteRoException;
    String getUserName()throws PelteRoException;
    String getPublicKey() throws PelteRoException;
    /**
     * Department lists come with and without a PkTransaction argument, while the back-office list
     * below has only the transaction form.
     */
    Collection getDepartmentList(PkTransaction trx)throws PelteRoException;
    Collection getDepartmentList() throws PelteRoException;
    Set getModuleSet() throws PelteRoException;
    /**
     * Overload of getModuleSet taking forceRecomputation; the form without it takes no arguments.
     */
    Set getModuleSet(boolean forceRecomputation) throws PelteRoException;
    Collection getBackOfficeDepartmentList(PkTransaction trx) throws PelteRoException;
}
