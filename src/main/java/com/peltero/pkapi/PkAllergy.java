/*
 * Describes one allergy record linked to a patient and an account by id, with substance, general,
 * onset and cancel dates, and important, verified and viewed flags. Coded attributes such as
 * severity, reaction class and status are PkReferenceDataValue objects. Comments, reactions and
 * generic fields are held as untyped Collections, each with a whole-list setter and a single-item
 * add. getDynamicValue reads a value by association name.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * This interface represents an allergy object.
 *  
 */
public interface PkAllergy extends PkObject {

	public void setImportant(boolean value) throws PelteRoException;

	public boolean getImportant() throws PelteRoException;

	public boolean getViewed() throws PelteRoException;
	public void setViewed(boolean value) throws PelteRoException;

	/**
	 * The viewed version is a string kept beside the boolean viewed flag, each with its own
	 * setter.
	 */
	public void setViewedVersion(String value) throws PelteRoException;
	public String getViewedVersion() throws PelteRoException;

	public void setAccountId(long accountId) throws PelteRoException;
	public long getAccountId()throws PelteRoException;

	public long getPatientId()throws PelteRoException;
	public void setPatientId(long patientId)throws PelteRoException;

	public void setDate(PKTimestamp date) throws PelteRoException;
	public PKTimestamp getDate() throws PelteRoException;

	/**
	 * Read-only here: no setter is declared for this time, unlike the other timestamps.
	 */
	public PKTimestamp getClinicalSignificantTime() throws PelteRoException;

	/**
	 * returns true if this is newer than the given number of days
	 */
	public boolean isNewerThan(int days) throws PelteRoException;

	public Collection getFieldList() throws PelteRoException;
	
	public void setFieldList(Collection fieldList) throws PelteRoException;	

	public void addField(PkFieldInstance field) throws PelteRoException;

	public void addFields(Collection list) throws PelteRoException;

	/**
	 * Returns a plain string keyed by association name rather than a typed value.
	 */
	public String getDynamicValue(String associationName) throws PelteRoException;
	
	public void setSubstance(String substance) throws PelteRoException;
	public String getSubstance() throws PelteRoException;
	
	public void setSeverity(PkReferenceDataValue severity) throws PelteRoException;
	public PkReferenceDataValue getSeverity() throws PelteRoException;
	
	public void setOnsetDate(PKTimestamp date) throws PelteRoException;
	public PKTimestamp getOnsetDate() throws PelteRoException;
	
	public void setCreatedBy(String createdBy) throws PelteRoException;
	public String getCreatedBy() throws PelteRoException;
	
	public void setCancelDate(PKTimestamp date) throws PelteRoException;
	public PKTimestamp getCancelDate() throws PelteRoException;

	/**
	 * Named isIsVerified because the JavaBeans is-prefix is applied to a boolean property called
	 * isVerified.
	 */
	public void setIsVerified(boolean value) throws PelteRoException;
	public boolean isIsVerified() throws PelteRoException;
	
	public void setReactionClass(PkReferenceDataValue value) throws PelteRoException;
	public PkReferenceDataValue getReactionClass() throws PelteRoException;
	
	
	public void setStatus(PkReferenceDataValue value) throws PelteRoException;
	public PkReferenceDataValue getStatus() throws PelteRoException;
	
	public void setCommentList(Collection list) throws PelteRoException;
	public Collection getCommentList() throws PelteRoException;	
	/**
	 * Adds one comment, while setCommentList takes a whole Collection; reactions below follow the
	 * same pattern.
	 */
	public void addComment(PkComment comment) throws PelteRoException;
	
	public void setReactionList(Collection list) throws PelteRoException;
	public Collection getReactionList() throws PelteRoException;	
	public void addReaction(PkReaction reaction) throws PelteRoException;
	
	public String getReportedBy() throws PelteRoException;
	public void setReportedBy(String value) throws PelteRoException;
	
	/**
	 * A second field collection getter, separate from getFieldList, with no setter of its own.
	 */
	public Collection getAllergyFieldList() throws PelteRoException;
	
	public String getType() throws PelteRoException;
	public void setType(String value) throws PelteRoException;

}
