/*
 * Exposes a ChargeHeaderDefinition through PkChargeHeaderDefinition: its field name, type, default
 * values, value set, sort order and short-list settings. Every setting is a one-to-one delegate.
 * Getters return the wrapped value unchanged, and setters call checkWriteAccess first. Most
 * numeric settings are carried as raw long codes that this wrapper neither validates nor converts.
 * isRequired and getShortListPreferenceName have no setters, so they can only be read through this
 * wrapper.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeHeaderDefinition;

public class DefPkChargeHeaderDefinition extends ObjectBase implements PkChargeHeaderDefinition {
   /**
    * Final wrapped definition, also given to the base class as the sync object, so changes made
    * through the setters land on that same instance.
    */
   final ChargeHeaderDefinition chargeheaderdefinition;

   public DefPkChargeHeaderDefinition(
         ChargeHeaderDefinition chargeheaderdefinition, Session asession,
         PkAccessPolicy policy) {
      super(asession, policy);
      this.chargeheaderdefinition = chargeheaderdefinition;
   }

   ChargeHeaderDefinition fromPk() {
      return chargeheaderdefinition;
   }

   @Override
   protected PKSyncObject getPKSyncObject() {
      return chargeheaderdefinition;
   }

   @Override
   public Session getSession() {
      return asession;
   }

	@Override
	public boolean getSuppressed() throws PelteRoException {
     final boolean result;
     result = chargeheaderdefinition.getSuppressed();
     return result;

	}

	/**
	 * Write access is checked before the value reaches the wrapped definition, and every setter in
	 * this class follows that order.
	 */
	@Override
	public void setSuppressed(boolean suppressed) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setSuppressed(suppressed);

	}

	@Override
	public void setFieldName(String fieldName) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setFieldName(fieldName);

	}

	@Override
	public String getFieldName() throws PelteRoException {
     final String result;
     result = chargeheaderdefinition.getFieldName();
     return result;

	}

	/**
	 * Sort order is an int for header definitions, whereas charge diagnoses use a long.
	 */
	@Override
	public void setSortOrder(int sortOrder) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setSortOrder(sortOrder);

	}

	@Override
	public int getSortOrder() throws PelteRoException {
     final int result;
     result = chargeheaderdefinition.getSortOrder();
     return result;

	}

	/**
	 * fieldType, valueSetId, fieldForWhat, noneOkay, meaning, shortListBehavior and allowFreeText
	 * are all passed as raw long values with no range check here. Any value a long can hold
	 * therefore reaches the wrapped definition.
	 */
	@Override
	public void setFieldType(long fieldType) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setFieldType(fieldType);

	}

	@Override
	public long getFieldType() throws PelteRoException {
     final long result;
     result = chargeheaderdefinition.getFieldType();
     return result;

	}

	/**
	 * The initial and subsequent default values are separate strings, and each setter here touches
	 * only its own value.
	 */
	@Override
	public void setInitialDefaultValue(String initialDefaultValue)
		throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setInitialDefaultValue(initialDefaultValue);

	}

	@Override
	public String getInitialDefaultValue() throws PelteRoException {
     final String result;
     result = chargeheaderdefinition.getInitialDefaultValue();
     return result;

	}

	@Override
	public void setSubsequentDefaultValue(String subsequentDefaultValue)
		throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setSubsequentDefaultValue(subsequentDefaultValue);

	}

	@Override
	public String getSubsequentDefaultValue() throws PelteRoException {
     final String result;
     result = chargeheaderdefinition.getSubsequentDefaultValue();
     return result;

	}

	@Override
	public void setValueSetId(long valueSetId) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setValueSetId(valueSetId);

	}

	@Override
	public long getValueSetId() throws PelteRoException {
     final long result;
     result = chargeheaderdefinition.getValueSetId();
     return result;

	}

	@Override
	public void setFieldForWhat(long fieldForWhat) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setFieldForWhat(fieldForWhat);

	}

	@Override
	public long getFieldForWhat() throws PelteRoException {
     final long result;
     result = chargeheaderdefinition.getFieldForWhat();
     return result;

	}

	/**
	 * noneOkay is a long, not a boolean, and is passed through unchanged.
	 */
	@Override
	public void setNoneOkay(long noneOkay) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setNoneOkay(noneOkay);

	}

	@Override
	public long getNoneOkay() throws PelteRoException {
     final long result;
     result = chargeheaderdefinition.getNoneOkay();
     return result;

	}

	/**
	 * This reads whatever the wrapped definition reports; the wrapper does not derive it from
	 * noneOkay or any other setting.
	 */
	@Override
	public boolean isRequired() throws PelteRoException {
     final boolean result;
     result = chargeheaderdefinition.isRequired();
     return result;

	}

	@Override
	public void setMeaning(long meaning) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setMeaning(meaning);

	}

	@Override
	public long getMeaning() throws PelteRoException {
     final long result;
     result = chargeheaderdefinition.getMeaning();
     return result;

	}

	@Override
	public void setShortListBehavior(long shortListBehavior)
		throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setShortListBehavior(shortListBehavior);

	}

	@Override
	public long getShortListBehavior() throws PelteRoException {
     final long result;
     result = chargeheaderdefinition.getShortListBehavior();
     return result;

	}

	/**
	 * The array is handed over as given, and getShortListItems returns whatever array the wrapped
	 * definition gives back. This wrapper makes no copy of its own, so a caller holding the array
	 * should not assume it is isolated.
	 */
	@Override
	public void setShortListItems(long[] shortList) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setShortListItems(shortList);

	}

	@Override
	public long[] getShortListItems() throws PelteRoException {
     final long[] result;
     result = chargeheaderdefinition.getShortListItems();
     return result;

	}

	/**
	 * The preference name comes only from the wrapped definition and has no matching setter.
	 */
	@Override
	public String getShortListPreferenceName() throws PelteRoException {
     final String result;
     result = chargeheaderdefinition.getShortListPreferenceName();
     return result;

	}

	/**
	 * allowFreeText is a long code rather than a boolean, unlike isFreeText on charge diagnoses.
	 */
	@Override
	public void setAllowFreeText(long allowFreeText) throws PelteRoException {
      checkWriteAccess();
      chargeheaderdefinition.setAllowFreeText(allowFreeText);

	}

	@Override
	public long getAllowFreeText() throws PelteRoException {
     final long result;
     result = chargeheaderdefinition.getAllowFreeText();
     return result;

	}



}
