/*
 * Represents one named preference whose value is stored as a string and converted on demand to
 * byte, int, long, boolean, long array or reference data lists. An optional PmBase metadata object
 * supplies module id, handheld data type, handheld value, flags and defaults, and each
 * metadata-based query falls back to a neutral answer when metadata is null. The owner is a type
 * from the Owner constants plus a positive id. The config id exposed to callers is the sync id
 * XORed with the module id, and setConfigId inverts that mapping.
 */
package com.peltero.datamodel;

import com.peltero.apps.AllergyKeeper;
import com.peltero.apps.NoteKeeper;
import com.peltero.apps.OrderStatus;
import com.peltero.apps.PmBase;
import com.peltero.apps.ResultKeeper;
import com.peltero.apps.RxKeeper;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.utils.Logic;
import com.peltero.utils.PKUtils;

import java.util.StringTokenizer;

public class Preference extends PKSyncObject implements PKAdmin {

    private String name;
    private String value;
    private int ownerType;
	/**
	 * Zero until setOwnerId succeeds; getOwnerId throws while it is zero.
	 */
	private long ownerId;
    /**
     * Comma separated display names that pair by position with the comma separated ids in value,
     * as read by getRdvListValue.
     */
    private String valueName;
	private PmBase metadata;

	/**
	 * Leaves name null. isIODaysData and isLabDaysData call name.equals, so they throw
	 * NullPointerException until setName is called.
	 */
	public Preference() {
	    super();
	}

	/**
	 * The null name is rejected with an unchecked IllegalArgumentException. setName reports the
	 * same case with PelteRoIllegalArgumentException.
	 */
	public Preference(PmBase metadata, String name, String value) {
	    super();
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		this.name = name;
		this.value = value;
		this.metadata = metadata;
	}

	public final void setName(String name) throws PelteRoIllegalArgumentException {
		if (name == null) {
			throw new PelteRoIllegalArgumentException("Preference name cannot be null");
		}
		this.name = name;
	}

	public final String getName () {
		return name;
	}
	public final void setValue(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

   public PmBase getMetadata() {
        return metadata;
    }

	public void setMetadata(PmBase metadata) {
		this.metadata = metadata;
	}

	/**
	 * Returns the value as sent to handheld users; the plain value
	 * when there is no metadata.
	 */
	public String getHHValue() throws PelteRoException {
		if (metadata == null) return getValue();
		else return metadata.getHHValue(this);
	}

	/**
	 * Stores the text as given; unlike getHHValue, it does not pass through metadata.
	 */
	public void setHHValue(String val) throws PelteRoException {
		value = val;
	}

    public String getHHDataType() {
		return metadata == null ? null : metadata.getHHDataType();
    }
    
    public long getOwnerId()throws PelteRoException {
        if(ownerId > 0L){
            return ownerId;
        }else{
          throw new PelteRoInvalidIdException("Preference.getOwnerId: Invalid OwnerId - must be >0");
        }
    }

	public int getOwnerType() {
		return ownerType;
	}

	/**
	 * Returns 0 when no metadata is attached, and that 0 also feeds getConfigId and the module
	 * checks below.
	 */
	public long getModuleId() {
		return metadata == null ? 0 : metadata.getModuleId();
	}

	/**
	 * Returns the sendToHH property of the metadata associated with this
	 * preference
	 * @return the sendToHH property of the metadata associated with this
	 * preference
	 */
	public boolean getSentToHH() {
		return metadata == null ? false : metadata.getSentToHH();
    }

    public String getValueName() {
		return valueName;
	}

    public void setOwnerId(long newOwnerId) throws PelteRoException {

		if(newOwnerId > 0L){
			ownerId = newOwnerId;

		}else{
			throw new PelteRoInvalidIdException("Preference.setOwnerId: OwnerId must be >0");
		}
	}

    public void setOwnerType(int newOwnerType) throws PelteRoException {

		// Accepts exactly six Owner constants. Any other int throws and leaves the current owner
		// type unchanged.
		if(newOwnerType == Owner.TYPE_INSTITUTION ||
                newOwnerType == Owner.TYPE_DEPARTMENT ||
                newOwnerType == Owner.TYPE_DEPARTMENT_JOIN ||
                newOwnerType == Owner.TYPE_POSITION_JOIN ||
                newOwnerType == Owner.TYPE_POSITION ||
                newOwnerType == Owner.TYPE_PERSONNEL){

            ownerType = newOwnerType;

        } else {
            throw new PelteRoIllegalArgumentException("Preference.setOwnerType: OwnerType must be Institution, Position or Personnel");
        }

    }
	public void setValueName(String newValueName) {
		valueName = newValueName;
	}
	
	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append("(Preference with: ");
		buf.append(super.toString());
		buf.append(" OwnerType: ");
		buf.append(ownerType);
		buf.append(" OwnerId: ");
		buf.append(ownerId);
		buf.append(" ValueName: ");
		buf.append(valueName);
		buf.append(")");

		return buf.toString();
	}

	
	/**
	 * The conditional operator binds more loosely than &&, so when metadata is present both the
	 * flag test and the personnel owner test must hold.
	 */
	public boolean getRequiredForHHUser () {
		return metadata == null ? false : metadata.isFlagSet(9) 
			   && metadata.getOwner() == Owner.TYPE_PERSONNEL;
	}
	
	public boolean getRequiredForAdminUser () {
		return metadata == null ? false : metadata.isFlagSet(17) && 
			metadata.getOwner() == Owner.TYPE_PERSONNEL;
	}
	
	public boolean getRequiredForInstitution() {
		// This method and getRequiredForPosition both test PF_REQUIRED and differ only in the
		// owner type that the metadata must report.
		return metadata == null ? false : metadata.isFlagSet(PmBase.PF_REQUIRED) &&
			metadata.getOwner() == Owner.TYPE_INSTITUTION;
	} 

	public boolean getRequiredForPosition() {
		return metadata == null ? false : metadata.isFlagSet(PmBase.PF_REQUIRED) &&
			metadata.getOwner() == Owner.TYPE_POSITION;
	}

	public final boolean isValueNameSet() {
		return valueName != null;
	}
	

	public final void setStringValue(String newValue) throws PelteRoIllegalArgumentException { 
		value = newValue;
	}

	/**
	 * Treats the value and valueName as comma separated lists,
	 * with the values in the same order as the valueNames.
	 */
	public ReferenceDataValueList getRdvListValue() throws PelteRoException {
		ReferenceDataValueList refList = new ReferenceDataValueList();

		// Without both strings set, the result is an empty list, never null.
		if(isValueSet() && isValueNameSet()){
			StringTokenizer idtokens = new StringTokenizer(getValue(), ",");
			StringTokenizer nametokens = new StringTokenizer(valueName, ",");
			while(idtokens.hasMoreTokens()){
				ReferenceDataValue ref = new ReferenceDataValue();
                // StringTokenizer skips empty tokens, so "3,,7" yields ids 3 and 7. A non-numeric
                // id makes Long.parseLong throw NumberFormatException, which is not caught here.
                ref.setId(Long.parseLong(idtokens.nextToken()));
				// Extra names are ignored, and missing ones leave later entries unnamed: value
				// "3,7" with valueName "A" gives id 3 named A and id 7 with no name.
				if(nametokens.hasMoreTokens()) ref.setName(nametokens.nextToken());
				refList.add(ref);
			}

			return refList;

		} else {
			return refList;
		}
	}

    /**
     * Parsing and its failure behavior are those of PKUtils.parseLongArray; setLongArray writes
     * the comma separated form back.
     */
    public long [] getLongArray() {
        return PKUtils.parseLongArray(getValue());
    }
	public void setLongArray(long[] array) {
		value = PKUtils.getCommaSeparatedList(array);
	}

	/**
	 * Has no effect, since getHHDataType always reads from metadata.
	 */
	public void setHHDataType(String newHHDataType) {
	}

	public final boolean isValueSet() {
		return value != null;
	}


	/**
	 * Null, non-numeric or out-of-range text, such as "200", is reported as
	 * PelteRoInvalidObjectException.
	 */
	public byte getByteValue() throws PelteRoInvalidObjectException {
		try {
			return Byte.parseByte(value);

		} catch (NumberFormatException ex) {
			throw new PelteRoInvalidObjectException(ex);
		}
	}

	public void setByteValue(byte intValue) {
		value = String.valueOf(intValue);
	}

	public String getStringValue() throws PelteRoInvalidObjectException {
		return value;
	}
	
	/**
	 * can be used with 'false'/'true' and 0/1.
	 * does not throw NFE.
	 * @return false unless value is 'true' or '1'
	 */
	public boolean getBooleanValue() throws PelteRoInvalidObjectException {
	    // Null falls through to Boolean.valueOf, which returns false. Boolean.valueOf ignores
	    // case, so "TRUE" gives true, while "yes" or "2" gives false.
	    if ("0".equals(value)) return false;
	    if ("1".equals(value)) return true;
		return Boolean.valueOf(value);
	}

	/**
	 * Null and non-numeric text both surface as PelteRoInvalidObjectException, because
	 * Integer.parseInt throws NumberFormatException for null too.
	 */
	public int getIntValue() throws PelteRoInvalidObjectException{
		try {
			return Integer.parseInt(value);

		} catch (NumberFormatException ex) {
			throw new PelteRoInvalidObjectException(ex);
		}
	}

	public long getLongValue() throws PelteRoInvalidObjectException {
		try {
			return Long.parseLong(value);
			
		} catch (NumberFormatException ex) {
			throw new PelteRoInvalidObjectException(ex);
		}
	}

	public void setIntValue(int intValue) {
		value = String.valueOf(intValue);
	}

	public void setLongValue(long longValue) {
		value = String.valueOf(longValue);
	}

	/**
	 * Writes 1 or 0 rather than true or false, and getBooleanValue reads either form back.
	 */
	public void setBooleanValue(boolean booleanValue) {
		if (booleanValue) {
			value = "1";
		} else {
			value = "0";
		}
	}

	/**
	 * Example: module id 5 and sync id 12 give 5 ^ 12 = 9, and setConfigId(9) stores 9 ^ 5 = 12.
	 * The module id must stay the same between the two calls, or the stored sync id differs.
	 */
	public long getConfigId() throws PelteRoException {
		return getModuleId() ^ getSyncId();
	}

	/**
	 * Stores the sync id, undoing the XOR with the module id that getConfigId applies.
	 */
	public void setConfigId(long configId) throws PelteRoException {
		setSyncId(configId ^ getModuleId());
	}

	public boolean isOrderKeeperPreference() {
		return getModuleId() == OrderStatus.MODULE_ID;
	}

	public boolean isMedOrderKeeperPereference() {
		return getModuleId() == RxKeeper.MODULE_ID;
	}

	public boolean isNoteKeeperPereference() {
		return getModuleId() == NoteKeeper.MODULE_ID;
	}

	public boolean isAllergyKeeperPereference() {
		return getModuleId() == AllergyKeeper.MODULE_ID;
	}

	public boolean isResultKeeperPereference() {
		return getModuleId() == ResultKeeper.MODULE_ID;
	}

	public boolean isIODaysData() {
		// Matches the exact, case-sensitive name, as isLabDaysData does.
		if (name.equals("IODaysData")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isLabDaysData() {
		if (name.equals("LabDaysData")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSastPref() {
		if (metadata == null) {
			return false;
		}
		return metadata.isFlagSet(PmBase.PF_SAST);
	}

	public boolean notSastPref() {
		return !isSastPref();
	}

	/**
	 * Requires metadata to be set first. The default is applied by metadata.defaultPref, which
	 * receives this preference.
	 */
	public void setToDefault() {
		Logic.assertTrue(metadata != null, "no metadata");
		metadata.defaultPref(this);
	}
}
