/*
 * A clinical event holding a note date and an end date-time, account and parent event ids, a view
 * level, and status, format and author as PkReferenceDataValue objects. The body can be set as
 * text or as a binary-body String, with separate setters for a single-document variant. Attached
 * fields appear both as a raw Collection of field instances and as a long array of field ids, with
 * links in a second long array.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

public interface PkNote extends PkClinicalEvent{
	
	public void setDate(PKTimestamp date)throws PelteRoException;
	public PKTimestamp getDate()throws PelteRoException;
	/**
	 * The field-id array and the field Collection have separate setters, so setting one does not
	 * by signature touch the other.
	 */
	public void setFieldIdArray(long [] fieldIdArray) throws PelteRoException;
	public long []getFieldIdArray() throws PelteRoException;
	public long [] getLinkArray () throws PelteRoException;
	public void setLinkArray (long [] link) throws PelteRoException;
    public boolean isNewerThan(int days) throws PelteRoException;

	/**
	 * A boolean validity check is declared beside the set definition id getter and setter.
	 */
	public boolean isSetDefIdValid() throws PelteRoException;
	public long getSetDefId() throws PelteRoException;
	public void setSetDefId(long setDefId) throws PelteRoException;	
	
	public Collection getFieldList() throws PelteRoException;
	public void setFieldList(Collection fields) throws PelteRoException;
	
	public PKTimestamp getEventEndDateTime() throws PelteRoException;
	public void setEventEndDateTime(PKTimestamp eventEndDateTime) throws PelteRoException;
	public void setAccountId(long accountId) throws PelteRoException;
	public long getAccountId() throws PelteRoException;
	
	public void setStatus(PkReferenceDataValue status) throws PelteRoException;
	public PkReferenceDataValue getStatus() throws PelteRoException;
	public String getStatusValue() throws PelteRoException;

	public void addField(PkFieldInstance fieldInstance) throws PelteRoException;
	public void addFields(Collection list) throws com.peltero.central.PelteRoException;  	
	
	/**
	 * The event set id has no setter here.
	 */
	public long getEventSetId () throws PelteRoException;
	
    /**
     * The type here is a String, unlike the int type on PkModule and PkNomenclatureCategory.
     */
    public void setType(String type) throws PelteRoException;
    public String getType() throws PelteRoException;
    
    public void setViewLevel(long id) throws PelteRoException;
    public long getViewLevel() throws PelteRoException;
    
    public void setParentEventId (long parentId) throws PelteRoException;
    public long getParentEventId () throws PelteRoException;

    public void setFormat(PkReferenceDataValue refValue) throws PelteRoException;
    public PkReferenceDataValue getFormat() throws PelteRoException;
   
    /**
     * The binary body can only be set; only the text body has a getter.
     */
    public void setBinaryBody(String binaryBody) throws PelteRoException ;
    public void setBody(String body) throws PelteRoException ;
    public String getBody() throws PelteRoException;
    
    public boolean getDisabled() throws PelteRoException;
    public void setDisabled(boolean disabled) throws PelteRoException;

	/**
	 * makeCacheKey takes no arguments and returns a String, beside a plain getter and setter for a
	 * stored key.
	 */
	public String makeCacheKey() throws PelteRoException;
	public String getCacheKey() throws PelteRoException;
	public void setCacheKey(String cacheKey) throws PelteRoException;

	public String getDynamicValue(String key) throws PelteRoException;

	public void setAuthor(PkReferenceDataValue author)  throws PelteRoException;
	public PkReferenceDataValue getAuthor()  throws PelteRoException;
	
	/**
	 * The single-document body setters also have no getters.
	 */
	public void setSingleDocumentBinaryBody(String singleDocBinaryBody) throws PelteRoException ;
	public void setSingleDocumentBody(String singleDocBody) throws PelteRoException ;
	
}
