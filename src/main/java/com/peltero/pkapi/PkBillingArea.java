/*
 * Describes a billing area that belongs to a department, with a name, an abbreviated name, an area
 * number and a billing batch schedule.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkBillingArea extends PkObject {

	public String getName()throws PelteRoException;
	public String getAbbrevName()throws PelteRoException;
	
	/**
	 * Only the department id has a setter; the PkDepartment object itself is read-only here.
	 */
	public PkDepartment getDepartment()throws PelteRoException;
	
	public PkBillingBatchSchedule getBillingBatchSchedule()throws PelteRoException;
	public void setBillingBatchSchedule(PkBillingBatchSchedule schedule)throws PelteRoException;

	// READ/WRITE PROPERTIES
	public long getDepartmentId()throws PelteRoException;
	public void setName(String name)throws PelteRoException;	
	public void setAbbrevName(String abbrevName)throws PelteRoException;	
	public void setDepartmentId(long id)throws PelteRoException;
	public String getBillingAreaNumber()throws PelteRoException;
	public void setBillingAreaNumber(String number)throws PelteRoException;	

}
