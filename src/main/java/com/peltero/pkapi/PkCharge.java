/*
 * Declares a charge as a PkChargeTransactionChild carrying a quantity, nomenclature detail, header
 * values, modifiers, diagnoses, free text and a reference number. Modifiers and diagnoses can each
 * be handled as objects in a raw Collection or as ids, either as a long[] or as a packed String.
 * Diagnoses also carry an int order that is set and read per diagnosis through setDiagnosisOrder
 * and getDiagnosisOrder.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkCharge extends PkChargeTransactionChild
{
	public Collection getChargeHeaderValueList() throws PelteRoException;
	public long[] getOther() throws PelteRoException;
	public long getQuantity() throws PelteRoException;
	/**
	 * Header values can be set one at a time or as a whole raw Collection.
	 */
	public void setChargeHeaderValue(PkChargeHeaderValue headerValue) throws PelteRoException;
	public void setChargeHeaderValueList(Collection headerValues) throws PelteRoException;
	public void setModifierText(String modifierText) throws PelteRoException;
	public void setOther(long[] other) throws PelteRoException;
	public void setQuantity(long quantity) throws PelteRoException;
	/**
	 * The free-text state is read back as a boolean but is set by passing a String.
	 */
	public boolean isFreeText() throws PelteRoException;
	public void setFreeText(String freeText) throws PelteRoException;
	/**
	 * The charge detail and the nomenclature id have separate accessors, one taking a
	 * PkChargeNomenclature and the other a long.
	 */
	public PkChargeNomenclature getChargeDetail() throws PelteRoException;
	public void setChargeDetail(PkChargeNomenclature chargeDetail) throws PelteRoException;
	public long getNomenclatureId() throws PelteRoException;
	public void setNomenclatureId(long nomenclatureId) throws PelteRoException;
	public void setDescription(String description) throws PelteRoException;
	public String getDescription() throws PelteRoException;
	public String getCode() throws PelteRoException;
	
	public void addModifier(PkModifierNomenclature modifier) throws PelteRoException;
	
	public void setModifierIds(long[] modifierIds)  throws PelteRoException;
	public long[] getModifierIds() throws PelteRoException;

	public void setPackedModifierIds(String packedIds) throws PelteRoException;
	public String getPackedModifierIds() throws PelteRoException;

	public void setModifierList(Collection modifiers)  throws PelteRoException;
	public Collection getModifierList() throws PelteRoException;

	public Collection getDiagnosisList() throws PelteRoException;
	public boolean containsDiagnosis(PkChargeDiagnosis diag) throws PelteRoException;
	public void addDiagnosis(PkChargeDiagnosis diag) throws PelteRoException;
	public void removeDiagnosis(PkChargeDiagnosis diag) throws PelteRoException;
	/**
	 * The order is an int here, while PkChargeDiagnosis declares its own sort order as a long.
	 */
	public void setDiagnosisOrder(PkChargeDiagnosis diag, int order) throws PelteRoException;
	public int getDiagnosisOrder(PkChargeDiagnosis diag) throws PelteRoException;

	public long[] getDiagnosisIds() throws PelteRoException;
	public void setDiagnosisIds(long[] diagnosisIds) throws PelteRoException;
	public String getPackedDiagnosisIds() throws PelteRoException;
	public void setPackedDiagnosisIds(String packedIds) throws PelteRoException;

	public void setReferenceNumber(String refNum) throws PelteRoException;
	public String getReferenceNumber() throws PelteRoException;
}
