/*
 * Holds one header field of a charge transaction: a field id that names the header definition it
 * fills, plus a coded value id and free text. The definition itself is not stored.
 * getChargeHeaderDefinition looks it up by field id in the header definition list held by the
 * parent transaction, so the parent must be set first.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

public class ChargeTransactionHeaderValue extends ChargeTransactionChild {

	public final static long BILLINGPROVIDER = 2,
			REFERRINGPROVIDER = 3,
			SECONDARYPROVIDER = 6,
			ORDERINGPROVIDER = 7,
			BILLINGAREA = 8,
			SERVICESITE = 5;

	/**
	 * Lists the four provider field ids. Billing area and service site are left out.
	 */
	public final static long ALLPROVIDERS[] = new long[]{
			BILLINGPROVIDER,
			REFERRINGPROVIDER,
			ORDERINGPROVIDER,
			SECONDARYPROVIDER,
	};

	/**
	 * Starts at -1 to mean unset. setFieldId accepts only values above 0, so once a field id is
	 * assigned it cannot be set back to -1.
	 */
	private long fieldId = -1;
	private long fieldValueId = 0;
	private String fieldValueText = null;

	public ChargeTransactionHeaderValue() {
		super();
	}

	/**
	 * Copies the id, sync user and the three field values from a common header. The parent
	 * transaction stays unset, so setChargeTransaction must be called before the id getters or the
	 * definition lookup are used.
	 */
	public ChargeTransactionHeaderValue(ChargeCommonHeader cch) throws PelteRoException {
		setId( cch.getId());
		setSyncUserId(cch.getSyncUserId());
		fieldId = cch.fieldId;
		fieldValueId = cch.fieldValueId;
		fieldValueText = cch.fieldValueText;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long id) throws PelteRoIllegalArgumentException {
		if (id <= 0)
			throw new PelteRoIllegalArgumentException("ChargeTransactionHeaderValue.setFieldID fieldID should be >0 ");
		fieldId = id;
	}

	public void setFieldValueId(long id) {
		fieldValueId = id;
	}

	public long getFieldValueId() {
		return fieldValueId;
	}

	public void setFieldValueText(String val) throws PelteRoIllegalArgumentException {
		fieldValueText = val;
	}


	public String getFieldValueText() {
		return fieldValueText;
	}

	/**
	 * Goes through the parent transaction's header definition list and returns the entry whose id
	 * equals fieldId.
	 */
	public ChargeHeaderDefinition getChargeHeaderDefinition() throws PelteRoException {
		ChargeTransaction cht = getChargeTransaction();
		ChargeHeaderDefinitionList chtl = cht.getChargeHeaderDefinitionList(true);

		return (ChargeHeaderDefinition)chtl.getObjectById(fieldId);
	}


}
