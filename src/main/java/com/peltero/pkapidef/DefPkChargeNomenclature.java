/*
 * Wraps a single ChargeNomenclature record for the pk API, pairing it with the session and access
 * policy handed to ObjectBase. Each getter reads straight from the wrapped record and returns its
 * value unchanged. Each setter first calls checkWriteAccess and only then writes to the record, so
 * a check that throws leaves the record untouched.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeNomenclature;

public class DefPkChargeNomenclature extends ObjectBase
				implements PkChargeNomenclature
{
	/**
	 * The wrapped record is final, so a wrapper always refers to the same record, and every read
	 * and write goes to it.
	 */
	final ChargeNomenclature chargenomenclature;

	public DefPkChargeNomenclature(ChargeNomenclature chargenomenclature,
								Session asession, PkAccessPolicy policy)
	{
		super(asession, policy);
		this.chargenomenclature = chargenomenclature;
	}
	
	/**
	 * Package-private unwrapping hook that hands back the exact record passed to the constructor,
	 * letting code in this package reach the storage object behind the interface.
	 */
	ChargeNomenclature fromPk()
	{
		return chargenomenclature;
	}
	
	/**
	 * Gives ObjectBase the wrapped record as its sync object; it is the same instance that fromPk
	 * returns.
	 */
	protected PKSyncObject getPKSyncObject()
	{
		return chargenomenclature;
	}
	
	public Session getSession()
	{
		return asession;
	}

    public int getMaxQuantity() throws PelteRoException
    {
		int result = chargenomenclature.getMaxQuantity();
		return result;
	}
	
    public void setMaxQuantity(int maxQuantity) throws PelteRoException
    {
		// The access check runs before the write, so a caller without write access cannot change
		// the record.
		checkWriteAccess();
		chargenomenclature.setMaxQuantity(maxQuantity);
	}
	
    public java.lang.String getGuideline() throws PelteRoException
    {
		String result = chargenomenclature.getGuideline();
		return result;
	}
	
    public void setGuideline(java.lang.String guideline) throws PelteRoException
    {
		checkWriteAccess();
		chargenomenclature.setGuideline(guideline);
	}
	
    public long getExternalId() throws PelteRoException
    {
		long result = chargenomenclature.getExternalId();
		return result;
	}
	
    public void setExternalId(long externalId) throws PelteRoException
    {
		checkWriteAccess();
		chargenomenclature.setExternalId(externalId);
	}
	
    public java.lang.String getCode() throws PelteRoException
    {
		String result = chargenomenclature.getCode();
		return result;
	}
	
    public void setCode(java.lang.String code) throws PelteRoException
    {
		checkWriteAccess();
		chargenomenclature.setCode(code);
	}
	
    public java.lang.String getDescription() throws PelteRoException
    {
		String result = chargenomenclature.getDescription();
		return result;
	}
	
    public void setDescription(java.lang.String description) throws PelteRoException
    {
		checkWriteAccess();
		chargenomenclature.setDescription(description);
	}
	
    public long getVocabulary() throws PelteRoException
    {
		long result = chargenomenclature.getVocabulary();
		return result;
	}
	
    public void setVocabulary(long vocabulary) throws PelteRoException
    {
		checkWriteAccess();
		chargenomenclature.setVocabulary(vocabulary);
	}
	
    /**
     * The vocabulary test is left to the record rather than compared here against getVocabulary.
     */
    public boolean isVocabulary(long vocabulary) throws PelteRoException
    {
		boolean result = chargenomenclature.isVocabulary(vocabulary);
		return result;
	}
	
}
