/*
 * Wraps one storage Institution behind PkInstitution for a given session and access policy. Scalar
 * getters return the institution's values directly. List and reference-data getters wrap their
 * results through UtilBase.toPkCollection or DefPkUtil, using this session and policy. Every
 * setter runs the inherited write check before writing through. The collection setters first
 * convert their Pk collection to a storage list, so that conversion runs ahead of the check. None
 * of these methods use the cache helpers seen in the access classes.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkPreference;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.pkapi.PkTransaction;

import java.util.Collection;

public class DefPkInstitution extends ObjectBase implements PkInstitution {

    /**
     * The single institution record behind this wrapper. All getters read it and all setters write
     * it.
     */
    final Institution institution;

    public DefPkInstitution(
        Institution institution,
        Session asession,
        PkAccessPolicy policy)
    {
	super(asession, policy);
	this.institution = institution;
    }

    Institution fromPk() {
	return institution;
    }

    /**
     * Gives ObjectBase the same institution that fromPk returns.
     */
    protected PKSyncObject getPKSyncObject() {
	return institution;
    }

    public Session getSession() {
	return asession;
    }

    public String getName() throws PelteRoException {

	String result = institution.getName();
	return result;
    }

    public String getPublicKey() throws PelteRoException {

	String result = institution.getPublicKey();
	return result;
    }

    public void setPublicKey(String publicKey) throws PelteRoException {

	checkWriteAccess();
	institution.setPublicKey(publicKey);
    }

    public String getPrivateKey() throws PelteRoException {

	String result = institution.getPrivateKey();
	return result;
    }

    public void setPrivateKey(String privateKey) throws PelteRoException {

	checkWriteAccess();
	institution.setPrivateKey(privateKey);
    }

    public int getPinExpiration() throws PelteRoException {

	int result = institution.getPinExpiration();
	return result;
    }

    public int getPinLength() throws PelteRoException {

	int result = institution.getPinLength();
	return result;
    }

    public void setName(String newName) throws PelteRoException {

	checkWriteAccess();
	institution.setName(newName);
    }

    /**
     * The admit-day and discharge-day settings are separate values, and neither has a getter in
     * this class.
     */
    public void setActiveAccountAdmitDays(int days) throws PelteRoException {

	checkWriteAccess();
	institution.setActiveAccountAdmitDays(days);
    }

    public void setActiveAccountDischargeDays(int days) throws PelteRoException {

	checkWriteAccess();
	institution.setActiveAccountDischargeDays(days);
    }

    public void setPinExpiration(int newPinExpiration) throws PelteRoException {

	checkWriteAccess();
	institution.setPinExpiration(newPinExpiration);
    }

    public void setPinLength(int newPinLength) throws PelteRoException {

	checkWriteAccess();
	institution.setPinLength(newPinLength);
    }

    public Collection getModuleList(PkTransaction trans, String clientType) throws PelteRoException {

        // The transaction is unwrapped, and the session and clientType are passed on to the
        // institution's getModuleList. The collection it returns is converted to Pk form with this
        // session and policy.
        Collection result = UtilBase.toPkCollection(institution.getModuleList(DefPkUtil.fromPkTransaction(trans), asession, clientType), asession, policy);
	return result;
    }

    public boolean calculateComplete() throws PelteRoException {

	// Delegates to the institution's calculateComplete. getComplete below reads the flag through a
	// different call, and setComplete writes it directly.
	boolean result = institution.calculateComplete();
	return result;
    }

    public boolean getComplete() throws PelteRoException {

	boolean result = institution.getComplete();
	return result;
    }

    public Collection getHHMappableFieldList() throws PelteRoException {

        Collection result = UtilBase.toPkCollection(institution.getHHMappableFieldList(), asession, policy);
	return result;
    }

    public int getLabDaysData() throws PelteRoException {

	int result = institution.getLabDaysData();
	return result;
    }

    public int getLabMaxInstance() throws PelteRoException {

	int result = institution.getLabMaxInstance();
	return result;
    }

    public int getMemoryReqAttnThreshold() throws PelteRoException {

	int result = institution.getMemoryReqAttnThreshold();
	return result;
    }

    public Collection getMPIColumn3FieldList() throws PelteRoException {

        Collection result = UtilBase.toPkCollection(institution.getMPIColumn3FieldList(), asession, policy);
	return result;
    }

    public PkReferenceDataValue getPanelThirdColumn() throws PelteRoException {

	// A single reference value is wrapped with this session and policy, and setPanelThirdColumn
	// unwraps it back to storage form.
	PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(institution.getPanelThirdColumn(), asession, policy);
	return result;
    }

    public Collection getPreferenceList() throws PelteRoException {

	// Preferences come back as a converted collection. To change them, use setPreference for one
	// entry or setPreferenceList for a whole collection.
	Collection result = UtilBase.toPkCollection(institution.getPreferenceList(), asession, policy);
	return result;
    }

    public int getTimeZone() throws PelteRoException {

	int result = institution.getTimeZone();
	return result;
    }

    /**
     * The battery threshold has only a setter here, whereas the memory threshold has both a getter
     * and a setter.
     */
    public void setBatteryReqAttnThreshold(int newBatteryReqAttnThreshold) throws PelteRoException {

	checkWriteAccess();
	institution.setBatteryReqAttnThreshold(newBatteryReqAttnThreshold);
    }

    public void setComplete(boolean complete) throws PelteRoException {

	checkWriteAccess();
	institution.setComplete(complete);
    }

    public void setHHMappableField(PkReferenceDataValue newHHMappableField) throws PelteRoException {

	// Takes one value and unwraps it to storage form. setHHMappableFieldList below takes a whole
	// collection instead.
	checkWriteAccess();
	institution.setHHMappableField(DefPkUtil.fromPkReferenceDataValue(newHHMappableField));
    }

    public void setHHMappableFieldList(Collection newHHMappableFields) throws PelteRoException {

	// Conversion runs before checkWriteAccess, so any exception from it is reported ahead of an
	// access-check failure.
	ReferenceDataValueList newHHMappableFieldList = DefPkUtil.toReferenceDataValueList(newHHMappableFields);
	checkWriteAccess();
	institution.setHHMappableFieldList(newHHMappableFieldList);
    }

    public void setLabDaysData(int daysData) throws PelteRoException {

	checkWriteAccess();
	institution.setLabDaysData(daysData);
    }

    public void setLabMaxInstance(int maxInstance) throws PelteRoException {

	checkWriteAccess();
	institution.setLabMaxInstance(maxInstance);
    }

    public void setMemoryReqAttnThreshold(int newMemoryReqAttnThreshold) throws PelteRoException {

	checkWriteAccess();
	institution.setMemoryReqAttnThreshold(newMemoryReqAttnThreshold);
    }

    public void setMPIColumn3FieldList(Collection mpiFields) throws PelteRoException {

	// Same order as setHHMappableFieldList: the collection is converted first and then the write
	// is checked.
	ReferenceDataValueList mpiFieldList = DefPkUtil.toReferenceDataValueList(mpiFields);
	checkWriteAccess();
	institution.setMPIColumn3FieldList(mpiFieldList);
    }

    public void setPanelThirdColumn(PkReferenceDataValue thirdColumn) throws PelteRoException {

	checkWriteAccess();
	institution.setPanelThirdColumn(DefPkUtil.fromPkReferenceDataValue(thirdColumn));
    }

    public void setPreference(PkPreference pref) throws PelteRoException {

	checkWriteAccess();
	institution.setPreference(DefPkUtil.fromPkPreference(pref));
    }

    public void setPreferenceList(Collection newprefs) throws PelteRoException {

	// Like the other collection setters, this converts to a PreferenceList before the write check
	// and hands the whole list to the institution in one call.
	PreferenceList newPrefList = DefPkUtil.toPreferenceList(newprefs);
	checkWriteAccess();
	institution.setPreferenceList(newPrefList);
    }

    /**
     * The parameter name gives the unit as hours past GMT. The int goes to storage unchanged, and
     * getTimeZone reads it back as an int.
     */
    public void setTimeZone(int hoursPastGMT) throws PelteRoException {

	checkWriteAccess();
	institution.setTimeZone(hoursPastGMT);
    }

}
