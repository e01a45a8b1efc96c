/*
 * Wraps a storage Preference so it can be read and changed through the PkPreference interface
 * under a session and access policy. Almost every getter passes the call straight to the wrapped
 * preference, while getType derives its value through UtilBase.toPreferenceType. Each setter, and
 * setToDefault, calls checkWriteAccess first, so a check that throws stops the call before the
 * wrapped preference is modified. The wrapped object is fixed at construction and is also given to
 * the base class through getPKSyncObject.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Preference;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPreference;

public class DefPkPreference
    extends ObjectBase
    implements PkPreference
{

	@SuppressWarnings("unused")
	public DefPkPreference(Preference preference, Session asession, PkAccessPolicy policy)
	{
		super(asession,policy);
		// All reads and writes go to this one instance; the assignment makes no copy.
		this.preference=preference;
	}

	/**
	 * Returns the exact Preference given to the constructor, for package code that needs the
	 * storage object.
	 */
	Preference fromPk()
	{
		return preference;
	}

    /**
     * Hands the wrapped preference to the base class as its sync object, so whatever ObjectBase
     * does with it acts on the same instance these accessors change.
     */
    protected PKSyncObject getPKSyncObject()
    {
        return preference;
    }


    public Session getSession()
    {
        return asession;
    }


    public void setName(String name)
        throws PelteRoException
    {
        // The check must come before the write: if it throws, the wrapped preference keeps its old
        // name.
        checkWriteAccess();
        preference.setName
            (name);
    }

    public  String getName()
        throws PelteRoException
    {
        String result = preference.getName
            ();
        return result;
    }

    public void setValue(String value)
        throws PelteRoException
    {
        checkWriteAccess();
        preference.setValue
            (value);
    }

    public  String getValue()
        throws PelteRoException
    {
        String result = preference.getValue
            ();
        return result;
    }

    public  int getType()
        throws PelteRoException
    {
        // Unlike the other getters, the type is computed by UtilBase.toPreferenceType from the
        // whole preference rather than read from one property.
        int result = UtilBase.toPreferenceType
            (preference);
        return result;
    }




    public long getOwnerId
        ()
        throws PelteRoException
    {
        long result = preference.getOwnerId
            ();
        return result;
    }



    public int getOwnerType
        ()
        throws PelteRoException
    {
        int result = preference.getOwnerType
            ();
        return result;
    }



    public long getModuleId
        ()
        throws PelteRoException
    {
        long result = preference.getModuleId
            ();
        return result;
    }



    public boolean getSentToHH
        ()
        throws PelteRoException
    {
        boolean result = preference.getSentToHH
            ();
        return result;
    }



    public String getValueName
        ()
        throws PelteRoException
    {
        String result = preference.getValueName
            ();
        return result;
    }



    public void setOwnerId
        (
        long newOwnerId
        )
        throws PelteRoException
    {
        // Changing the owner is guarded in the same way as changing the value.
        checkWriteAccess();
        preference.setOwnerId
            (newOwnerId);
    }



    public void setOwnerType
        (
        int newOwnerType
        )
        throws PelteRoException
    {
        checkWriteAccess();
        preference.setOwnerType
            (newOwnerType);
    }



    public void setValueName
        (
        String newValueName
        )
        throws PelteRoException
    {
        checkWriteAccess();
        preference.setValueName
            (newValueName);
    }



    public boolean getRequiredForHHUser
        ()
        throws PelteRoException
    {
        boolean result = preference.getRequiredForHHUser
            ();
        return result;
    }



    public boolean getRequiredForAdminUser
        ()
        throws PelteRoException
    {
        boolean result = preference.getRequiredForAdminUser
            ();
        return result;
    }



    public boolean getRequiredForInstitution
        ()
        throws PelteRoException
    {
        boolean result = preference.getRequiredForInstitution
            ();
        return result;
    }



    public boolean isValueNameSet
        ()
        throws PelteRoException
    {
        boolean result = preference.isValueNameSet
            ();
        return result;
    }



    public void setStringValue
        (
        String newValue
        )
        throws PelteRoException
    {
        // Guarded like setValue; the two write through separate methods of the wrapped preference.
        checkWriteAccess();
        preference.setStringValue
            (newValue);
    }



    public long[] getLongArray
        ()
        throws PelteRoException
    {
        // The array is returned exactly as the wrapped preference gives it; this method makes no
        // copy.
        long[] result = preference.getLongArray
            ();
        return result;
    }



    public void setLongArray
        (
        long[] array
        )
        throws PelteRoException
    {
        // The array is passed on as given, only after the write check succeeds.
        checkWriteAccess();
        preference.setLongArray
            (array);
    }



    public boolean isValueSet
        ()
        throws PelteRoException
    {
        boolean result = preference.isValueSet
            ();
        return result;
    }



    public byte getByteValue
        ()
        throws PelteRoException
    {
        byte result = preference.getByteValue
            ();
        return result;
    }



    public void setByteValue
        (
        byte intValue
        )
        throws PelteRoException
    {
        // Same write check as the other typed setters before the byte is stored.
        checkWriteAccess();
        preference.setByteValue
            (intValue);
    }



    public String getStringValue
        ()
        throws PelteRoException
    {
        String result = preference.getStringValue
            ();
        return result;
    }



    public boolean getBooleanValue
        ()
        throws PelteRoException
    {
        boolean result = preference.getBooleanValue
            ();
        return result;
    }



    public int getIntValue
        ()
        throws PelteRoException
    {
        int result = preference.getIntValue
            ();
        return result;
    }



    public long getLongValue
        ()
        throws PelteRoException
    {
        long result = preference.getLongValue
            ();
        return result;
    }



    public void setIntValue
        (
        int intValue
        )
        throws PelteRoException
    {
        checkWriteAccess();
        preference.setIntValue
            (intValue);
    }



    public void setLongValue
        (
        long longValue
        )
        throws PelteRoException
    {
        checkWriteAccess();
        preference.setLongValue
            (longValue);
    }



    public void setBooleanValue
        (
        boolean booleanValue
        )
        throws PelteRoException
    {
        checkWriteAccess();
        preference.setBooleanValue
            (booleanValue);
    }



    public long getConfigId
        ()
        throws PelteRoException
    {
        long result = preference.getConfigId
            ();
        return result;
    }



    public void setConfigId(long configId)
        throws PelteRoException
    {
        checkWriteAccess();
        preference.setConfigId
            (configId);
    }



    public boolean isOrderKeeperPreference()
        throws PelteRoException
    {
        // The keeper and data-kind tests from here on are read-only, so none of them calls
        // checkWriteAccess.
        boolean result = preference.isOrderKeeperPreference();
        return result;
    }



    public boolean isMedOrderKeeperPereference()
        throws PelteRoException
    {
        boolean result = preference.isMedOrderKeeperPereference();
        return result;
    }



    public boolean isNoteKeeperPereference()
        throws PelteRoException
    {
        boolean result = preference.isNoteKeeperPereference();
        return result;
    }



    public boolean isAllergyKeeperPereference()
        throws PelteRoException
    {
        boolean result = preference.isAllergyKeeperPereference();
        return result;
    }



    public boolean isResultKeeperPereference()
        throws PelteRoException
    {
		boolean result = preference.isResultKeeperPereference();
		return result;
	}



    public boolean isIODaysData()
        throws PelteRoException
    {
        boolean result = preference.isIODaysData();
        return result;
    }

    public boolean isLabDaysData()
        throws PelteRoException
    {
        boolean result = preference.isLabDaysData();
        return result;
    }

    public boolean isSastPref()
        throws PelteRoException
    {
        boolean result = preference.isSastPref();
        return result;
    }


    public boolean notSastPref()
        throws PelteRoException
    {
        // Delegated on its own rather than computed as the negation of isSastPref, so its answer
        // comes from the wrapped preference alone.
        boolean result = preference.notSastPref();
        return result;
    }



    public void setToDefault()
        throws PelteRoException
    {
        // Resetting to the default counts as a write, so it goes through the same access check as
        // the setters.
        checkWriteAccess();
        preference.setToDefault();
    }


	/**
	 * Final, so one wrapper always fronts the same storage preference.
	 */
	final Preference preference;

}
