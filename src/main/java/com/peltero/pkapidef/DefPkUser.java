/*
 * Wraps a datamodel PKPersonnel as a PkUser and forwards every read to that wrapped object.
 * Results come back in one of three ways: primitives and strings are returned as given, single
 * related objects are wrapped by DefPkUtil, and lists or sets are converted element by element by
 * UtilBase, always with this session and policy. Some reads also pass the session into the
 * datamodel call. The two setters, for full and last name, call checkWriteAccess before changing
 * the wrapped record.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkPlProfile;
import com.peltero.pkapi.PkPosition;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;

import java.util.Collection;
import java.util.Set;

public class DefPkUser extends ObjectBase implements PkUser
{
	/**
	 * The same record is handed back by fromPk for unwrapping and by getPKSyncObject to
	 * ObjectBase.
	 */
	final com.peltero.datamodel.PKPersonnel user;

	public DefPkUser(com.peltero.datamodel.PKPersonnel user, Session asession, PkAccessPolicy policy) 
	{
		super(asession, policy);
		this.user = user;
	}

	com.peltero.datamodel.PKPersonnel fromPk()
	{
		return user;
	}

	protected PKSyncObject getPKSyncObject()
	{
		return user;
	}

	public Session getSession()
	{
		return asession;
	}


	public boolean getAdminPersonnel()
		throws PelteRoException
	{
		boolean result = user.getAdminPersonnel();
		return result;
	}

	public boolean getComplete()
		throws PelteRoException
	{
		boolean result = user.getComplete();
		return result;
	}

	public long getHandheldId()
		throws PelteRoException, PelteRoException
	{
		long result = user.getHandheldId();
		return result;
	}

	public boolean getHHPersonnel()
		throws PelteRoException
	{
		boolean result = user.getHHPersonnel();
		return result;
	}

	public PkInstitution getInstitution()
		throws PelteRoException
	{
		// The related institution is wrapped with this wrapper's session and policy, so writes
		// made through it go through the same policy.
		PkInstitution result = DefPkUtil.toPkInstitution(user.getInstitution(), asession, policy);
		return result;
	}

	public com.peltero.utils.PKTimestamp getLastSyncTime()
		throws PelteRoException
	{
		// Unlike the plain field getters, this call hands the session to the datamodel, as do
		// getLastWebSessionTime, the handheld battery and memory getters, getHHPreferenceList and
		// both getModuleSet overloads.
		com.peltero.utils.PKTimestamp result = user.getLastSyncTime(asession);
		return result;
	}

	public boolean getPKActive()
		throws PelteRoException
	{
		boolean result = user.getPKActive();
		return result;
	}

	public PkPosition getPosition()
		throws PelteRoException
	{
		PkPosition result = DefPkUtil.toPkPosition(user.getPosition(), asession, policy);
		return result;
	}

	public boolean getRequiresAttn()
		throws PelteRoException
	{
		boolean result = user.getRequiresAttn();
		return result;
	}

	public int getLoginFailures()
		throws PelteRoException
	{
		int result = user.getLoginFailures();
		return result;
	}

	public boolean getBEActive()
		throws PelteRoException
	{
		boolean result = user.getBEActive();
		return result;
	}

	public Collection getDeclarableAccountPrsnlRelationshipList()
		throws PelteRoException
	{
		// The datamodel list is converted element by element into Pk wrappers under this session
		// and policy.
		Collection result = UtilBase.toPkCollection(user.getDeclarableAccountPrsnlRelationshipList(), asession, policy);
		return result;
	}

	public PkReferenceDataValue getDefaultReceiveRelationship()
		throws PelteRoException
	{
		PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(user.getDefaultReceiveRelationship(), asession, policy);
		return result;
	}

	public int getHHBatteryLevel()
		throws PelteRoException
	{
		int result = user.getHHBatteryLevel(asession);
		return result;
	}

	public int getHHMemoryLevel()
		throws PelteRoException
	{
		int result = user.getHHMemoryLevel(asession);
		return result;
	}

	public Collection getHHPreferenceList()
		throws PelteRoException
	{
		// The session is used twice: once for the datamodel query and once for wrapping each
		// returned element.
		Collection result = UtilBase.toPkCollection(user.getHHPreferenceList(asession), asession, policy);
		return result;
	}

	public long getInstitutionId()
		throws PelteRoException
	{
		// Read straight from the record, without building the institution wrapper that
		// getInstitution returns.
		long result = user.getInstitutionId();
		return result;
	}

	public String getInstitutionName()
		throws PelteRoException
	{
		String result = user.getInstitutionName();
		return result;
	}

	public com.peltero.utils.PKTimestamp getLastWebSessionTime()
		throws PelteRoException
	{
		com.peltero.utils.PKTimestamp result = user.getLastWebSessionTime(asession);
		return result;
	}

	public long getPlProfileId()
		throws PelteRoException
	{
		long result = user.getPlProfileId();
		return result;
	}

	public PkPlProfile getPlProfile()
		throws PelteRoException
	{
		PkPlProfile result = DefPkUtil.toPkPlProfile(user.getPlProfile(), asession, policy);
		return result;
	}

	public int getMemoryReqAttnThreshold()
		throws PelteRoException
	{
		int result = user.getMemoryReqAttnThreshold();
		return result;
	}

	public Collection getMPIColumn3FieldList()
		throws PelteRoException
	{
		Collection result = UtilBase.toPkCollection(user.getMPIColumn3FieldList(), asession, policy);
		return result;
	}

	public int getPATAccessLevel()
		throws PelteRoException
	{
		int result = user.getPATAccessLevel();
		return result;
	}

	public long getPositionId()
		throws PelteRoException
	{
		long result = user.getPositionId();
		return result;
	}

	public String getPositionName()
		throws PelteRoException
	{
		String result = user.getPositionName();
		return result;
	}

	public Collection getMergedPreferenceList()
		throws PelteRoException
	{
		Collection result = UtilBase.toPkCollection(user.getMergedPreferenceList(), asession, policy);
		return result;
	}

	public Collection getPreferenceList()
		throws PelteRoException, PelteRoException
	{
		Collection result = UtilBase.toPkCollection(user.getPreferenceList(), asession, policy);
		return result;
	}

	public Collection getPreferenceListByOwnerType(int ownerType)
		throws PelteRoException
	{
		// The owner type is passed through unchanged; this wrapper applies no range check to it.
		Collection result = UtilBase.toPkCollection(user.getPreferenceListByOwnerType(ownerType), asession, policy);
		return result;
	}

	public int getTimeZone()
		throws PelteRoException
	{
		int result = user.getTimeZone();
		return result;
	}

	public String getUserName()
		throws PelteRoException
	{
		String result = user.getUserName();
		return result;
	}

	public String getPublicKey()
		throws PelteRoException
	{
		String result = user.getPublicKey();
		return result;
	}

	public Collection getDepartmentList(PkTransaction trans)
		throws PelteRoException
	{
		// The caller's PkTransaction is unwrapped to a repository Transaction so the department
		// query runs inside it; the no-argument overload below calls the datamodel without a
		// transaction.
		Collection result = UtilBase.toPkCollection(user.getDepartmentList(DefPkUtil.fromPkTransaction(trans)), asession, policy);
		return result;
	}

	public Collection getDepartmentList()
		throws PelteRoException
	{
		Collection result = UtilBase.toPkCollection(user.getDepartmentList(), asession, policy);
		return result;
	}

	public Set getModuleSet()
		throws PelteRoException
	{
		// UtilBase.toPkSet is used instead of toPkCollection so the result stays a Set.
		Set result = UtilBase.toPkSet(user.getModuleSet(asession), asession, policy);
		return result;
	}

	public Set getModuleSet(boolean forceRecomputation)
		throws PelteRoException
	{
		// The flag is forwarded unchanged; the no-argument overload above leaves that choice to
		// the datamodel's own overload.
		Set result = UtilBase.toPkSet(user.getModuleSet(asession, forceRecomputation), asession, policy);
		return result;
	}

	public Collection getBackOfficeDepartmentList(PkTransaction trans)
		throws PelteRoException
	{
		// Same transaction unwrapping as getDepartmentList, but for the back-office department
		// list.
		Collection result = UtilBase.toPkCollection(user.getBackOfficeDepartmentList(DefPkUtil.fromPkTransaction(trans)), asession, policy);
		return result;
	}

	public String getFirstName()
		throws PelteRoException
	{
		String result = user.getFirstName();
		return result;
	}

	public String getUPIN()
		throws PelteRoException
	{
		String result = user.getUPIN();
		return result;
	}

	public String getHospitalIdentifier()
		throws PelteRoException
	{
		String result = user.getHospitalIdentifier();
		return result;
	}

	public String getFullName()
		throws PelteRoException
	{
		String result = user.getFullName();
		return result;
	}

	public void setFullName(String newFullName)
		throws PelteRoException
	{
		// If the access check throws, the stored full name is left unchanged.
		checkWriteAccess();
		user.setFullName(newFullName);
	}

	public String getLastName()
		throws PelteRoException
	{
		String result = user.getLastName();
		return result;
	}

	public void setLastName(String newLastName)
		throws PelteRoException
	{
		checkWriteAccess();
		// Same guard as setFullName: the last name changes only after checkWriteAccess returns
		// normally.
		user.setLastName(newLastName);
	}

	public String getMiddleName()
		throws PelteRoException
	{
		String result = user.getMiddleName();
		return result;
	}

	public String getPrefix()
		throws PelteRoException
	{
		String result = user.getPrefix();
		return result;
	}

	public String getSuffix()
		throws PelteRoException
	{
		String result = user.getSuffix();
		return result;
	}
}
