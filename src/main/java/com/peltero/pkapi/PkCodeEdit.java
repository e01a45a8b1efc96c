/*
 * Declares a code editing rule: an edit type plus lists of CPT values, rules, exception values,
 * exception types and insurances, and a message. Each list can be read as a long array or as text,
 * and all but insurances also as an Iterator, while writes go through an array setter or a text
 * setter. The message text has a getter, but only its reference id can be set.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Iterator;

/**
 * Represents a code editing rule which provides validation against malformed or 
 * improper billing items.
 *
 */
public interface PkCodeEdit extends PkObject
{
	/**
	 * Returns long while the TYPE_ constants in PkCodeEditConst are int, so they widen on
	 * comparison; TYPE_CPT of 2 compares as 2L.
	 */
	public long getEditType() throws PelteRoException;	
	public long [] getCPTArray() throws PelteRoException;
	public String getCPTText() throws PelteRoException;
	public Iterator getCPTIterator() throws PelteRoException;
	public long [] getRuleArray() throws PelteRoException;
	public String getRuleText() throws PelteRoException;
	public Iterator getRuleIterator() throws PelteRoException;
	public long [] getExceptionValuesArray() throws PelteRoException;
	public String getExceptionValuesText() throws PelteRoException;
	public Iterator getExceptionValuesIterator() throws PelteRoException;
	public long [] getExceptionTypesArray() throws PelteRoException;
	public String getExceptionTypesText() throws PelteRoException;
	public Iterator getExceptionTypesIterator() throws PelteRoException;
	/**
	 * Insurances have no Iterator form, unlike the four lists above.
	 */
	public long [] getInsuranceArray() throws PelteRoException;
	public String getInsuranceText() throws PelteRoException;
	public long getMessageRef() throws PelteRoException;
	public String getMessage() throws PelteRoException;
	
	public void setEditType(long value) throws PelteRoException;
	/**
	 * Each list has both an array setter and a text setter, so the same list can be written in
	 * either form.
	 */
	public void setCPTArray(long [] value) throws PelteRoException;
	public void setCPTText(String value) throws PelteRoException;
	public void setRuleArray(long [] value) throws PelteRoException;
	public void setRuleText(String value) throws PelteRoException;
	public void setExceptionValuesArray(long [] value) throws PelteRoException;
	public void setExceptionValuesText(String value) throws PelteRoException;
	public void setExceptionTypesArray(long [] value) throws PelteRoException;
	public void setExceptionTypesText(String value) throws PelteRoException;
	public void setInsuranceArray(long [] value) throws PelteRoException;
	public void setInsuranceText(String value) throws PelteRoException;
	public void setMessageRef(long value) throws PelteRoException;
}
