package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * A preference in PelteRo.
 */
public interface PkPreference extends PkObject {

    /** Set the name of the preference. */
    public void setName(String name) throws PelteRoException;

    /** Get the name of the preference. */
    public String getName() throws PelteRoException;

    /** Set the value of the preference. The value must be a string. */
    public void setValue(String value) throws PelteRoException;

    /**
     * Get the value of the preference. The type of the value can be determined
     * from getType().
     */
    public String getValue() throws PelteRoException;

    /**
     * Get the type of the value of the preference. The type will be one of
     * PREFERENCE_TYPE_* defined in PkPreferenceConst.
     */
    public int getType() throws PelteRoException;

    /**
     * Get the ID of the owner of this preference.
     */
    public long getOwnerId() throws PelteRoException;

    /**
     * Get the type of the owner of this preference.
     */
    public int getOwnerType() throws PelteRoException;

    /**
     * Get the module ID of this preference. The module ID identifies the object
     * this preference belongs to.
     */
    public long getModuleId() throws PelteRoException;

    /** Returns true if this preference was sent to the handheld.
     *
     * @throws PelteRoException
     */
    public boolean getSentToHH() throws PelteRoException;

    /** Get the name part of the value of the preference. Call isValueNameSet() first
     * to make sure that the value name is set.
     *
     * @throws PelteRoException
     */
    public String getValueName() throws PelteRoException;

    /** Set the ID of the owner of this preference.
     *
     * @param id
     * @throws PelteRoException
     */
    public void setOwnerId(long id) throws PelteRoException;

    /** Set the type of the owner of this preference.
     *
     * @param ownerType
     * @throws PelteRoException
     */
    public void setOwnerType(int ownerType) throws PelteRoException;

    /** Set the name part of the value of the preference.
     *
     * @param value
     * @throws PelteRoException
     */
    public void setValueName(String value) throws PelteRoException;

    /** Retrieves the value of the <i>requiredForHHUser</i> attribute,
     * true if preference is required for the handheld.
     *
     * @return boolean value indicating if preference is required for the handheld
     * @throws PelteRoException
     */
    public boolean getRequiredForHHUser() throws PelteRoException;

    /** Retrieves the value of the <i>requiredForAdminUser</i> attribute,
     * true if preference is required for the admin user.
     *
     * @return boolean value indicating if preference is required for the admin user
     * @throws PelteRoException
     */
    public boolean getRequiredForAdminUser() throws PelteRoException;

    /** Retrieves the value of the <i>requiredForInstitution</i> attribute,
     * true if the institution needs to have this preference defined.
     *
     * @return boolean value indicating if preference is required for the institution
     * @throws PelteRoException
     */
    public boolean getRequiredForInstitution() throws PelteRoException;

    /** Returns true if the value name of this preference is set.
     *
     * @throws PelteRoException
     */
    public boolean isValueNameSet() throws PelteRoException;

    /** Set the value of the preference as a string.
     *
     * @param value
     * @throws PelteRoException
     */
    public void setStringValue(String value) throws PelteRoException;

    /**
     * Reads the value as an array of longs. It is the counterpart of setLongArray. The typed
     * accessors below all work on the single value this preference holds, and getType() tells
     * which form applies.
     */
    public long[] getLongArray() throws PelteRoException;

    /**
     * Stores the value as an array of longs. Read it back through getLongArray().
     */
    public void setLongArray(long[] longArray) throws PelteRoException;

    /** Returns true if the value is actually set to something. This is
     * done so that we can differentiate a true <code>null</code> value from an
     * uninitialized value.
     *
     * @throws PelteRoException
     */
    public boolean isValueSet() throws PelteRoException;

    /**
     * Reads the value as a byte. It corresponds to PREFERENCE_TYPE_BYTE (2).
     */
    public byte getByteValue() throws PelteRoException;

    /**
     * Stores the value as a byte. getByteValue() reads it back.
     */
    public void setByteValue(byte b) throws PelteRoException;

    /**
     * Reads the value as a String. It is the counterpart of setStringValue(String).
     */
    public String getStringValue() throws PelteRoException;

    /**
     * Reads the value as a boolean. It corresponds to PREFERENCE_TYPE_BOOLEAN (1).
     */
    public boolean getBooleanValue() throws PelteRoException;

    /**
     * Reads the value as an int. It corresponds to PREFERENCE_TYPE_INT (3).
     */
    public int getIntValue() throws PelteRoException;

    /**
     * Reads the value as a long. It corresponds to PREFERENCE_TYPE_LONG (4).
     */
    public long getLongValue() throws PelteRoException;

    /**
     * Stores an int value. getIntValue() reads it back.
     */
    public void setIntValue(int value) throws PelteRoException;

    /**
     * Stores a long value. getLongValue() reads it back.
     */
    public void setLongValue(long l) throws PelteRoException;

    /**
     * Stores a boolean value. getBooleanValue() reads it back.
     */
    public void setBooleanValue(boolean b) throws PelteRoException;

    /** Returns the configuration ID of this preference.
     *
     * @throws PelteRoException
     */
    public long getConfigId() throws PelteRoException;

    /** Sets the configuration ID of this preference.
     *
     * @param configId
     * @throws PelteRoException
     */
    public void setConfigId(long configId) throws PelteRoException;

    /**
     * The classification tests below can each throw PelteRoException, so callers that filter
     * a collection of preferences must handle that for every element.
     */
    public boolean isOrderKeeperPreference() throws PelteRoException;

    public boolean isMedOrderKeeperPereference() throws PelteRoException;

    public boolean isNoteKeeperPereference() throws PelteRoException;

    public boolean isAllergyKeeperPereference() throws PelteRoException;

    public boolean isResultKeeperPereference() throws PelteRoException;

    public boolean isIODaysData() throws PelteRoException;

    public boolean isLabDaysData() throws PelteRoException;

    /**
     * isSastPref() and notSastPref() are separate methods. This interface does not make one the
     * negation of the other, so each implementation defines both.
     */
    public boolean isSastPref() throws PelteRoException;

    public boolean notSastPref() throws PelteRoException;

    /** Sets the preference value to its default.
     * @throws PelteRoException
     */
    public void setToDefault() throws PelteRoException;
}
