/*
 * Presents one backend Vital record through the PkVital interface. Getters read the wrapped record
 * directly. Each setter calls checkWriteAccess first, so a refusal by the access policy stops the
 * call before the record changes. getPKSyncObject hands the same record to ObjectBase, so the
 * inherited id, changed and deleted accessors act on it too.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Vital;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkEventCode;
import com.peltero.pkapi.PkVital;
import com.peltero.utils.PKTimestamp;

public class DefPkVital extends ObjectBase implements PkVital
{
	/**
	 * The wrapped record; every accessor here reads or writes it.
	 */
	final Vital vital;
	public DefPkVital(Vital vital,Session asession, PkAccessPolicy policy)
	{
		super(asession,policy);
		this.vital=vital;
	}
	/**
	 * Package-private unwrap used when this vital has to be passed back to backend code.
	 */
	Vital fromPk()
	{return vital;}
	protected PKSyncObject getPKSyncObject()
	{return vital;}
	public Session getSession()
	{ return asession;}

	public double getNumericValue() throws PelteRoException
	{
		double result=vital.getNumericValue();
		return result;
	}

	public long getDefinitionId() throws PelteRoException
	{
		long result=vital.getDefinitionId();
		return result;
	}

	public void setDefinitionId(long defId) throws PelteRoException
	{
		// The access check runs before the write, so a refused call leaves the definition id
		// unchanged.
		checkWriteAccess();
		vital.setDefinitionId(defId);
	}

	public boolean hasEventCode() throws PelteRoException
	{
		boolean result=vital.hasEventCode();
		return result;
	}

	public long getEventCodeId() throws PelteRoException
	{
		long result=vital.getEventCodeId();
		return result;
	}

	public void setEventCodeId(long eventCodeId) throws PelteRoException
	{
		checkWriteAccess();
		vital.setEventCodeId(eventCodeId);
	}

	public PkEventCode getEventCode() throws PelteRoException
	{
		// The backend event code is wrapped as a Pk object that carries this vital's session and
		// policy.
		PkEventCode result=DefPkUtil.toPkEventCode(vital.getEventCode(),asession,policy);
		return result;
	}

	public void setEventCode(PkEventCode ec) throws PelteRoException
	{
		checkWriteAccess();
		// The Pk event code is unwrapped to its backend form before it is stored on the record.
		vital.setEventCode(DefPkUtil.fromPkEventCode(ec));
	}

	public long getPatientId() throws PelteRoException
	{
		long result=vital.getPatientId();
		return result;
	}

	public void setPatientId(long patientId) throws PelteRoException
	{
		checkWriteAccess();
		vital.setPatientId(patientId);
	}

	public String getUnits() throws PelteRoException
	{
		String result=vital.getUnits();
		return result;
	}

	public void setUnits(String units) throws PelteRoException
	{
		checkWriteAccess();
		vital.setUnits(units);
	}

	public String getValue() throws PelteRoException
	{
		String result=vital.getValue();
		return result;
	}

	public void setValue(String value) throws PelteRoException
	{
		checkWriteAccess();
		vital.setValue(value);
	}

	/**
	 * The timestamp object is returned exactly as the record holds it.
	 */
	public PKTimestamp getClinicalSignificantTime() throws PelteRoException
	{
		PKTimestamp result=vital.getClinicalSignificantTime();
		return result;
	}

	public void setClinicalSignificantTime(PKTimestamp clinsigtime) throws PelteRoException
	{
		checkWriteAccess();
		vital.setClinicalSignificantTime(clinsigtime);
	}

	public boolean getViewed() throws PelteRoException
	{
		boolean result=vital.getViewed();
		return result;
	}

	public void setViewed(boolean viewed) throws PelteRoException
	{
		checkWriteAccess();
		vital.setViewed(viewed);
	}

	public void setViewedVersion(String viewedVersion) throws PelteRoException
	{
		checkWriteAccess();
		vital.setViewedVersion(viewedVersion);
	}

	public String getViewedVersion() throws PelteRoException
	{
		String result=vital.getViewedVersion();
		return result;
	}

	public void setImportant(boolean important) throws PelteRoException
	{
		checkWriteAccess();
		vital.setImportant(important);
	}

	public boolean getImportant() throws PelteRoException
	{
		boolean result=vital.getImportant();
		return result;
	}

}
