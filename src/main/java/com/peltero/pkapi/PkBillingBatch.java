/*
 * Declares a billing batch as a PkObject that ties a department and a billing router to a
 * collection of charge transactions, and gives it a name, a transaction count and creator details.
 * The department and the router can each be set either as an object or as an id, and every
 * accessor throws the checked PelteRoException.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkBillingBatch extends PkObject
{
	public void setDepartment(PkDepartment department) throws PelteRoException;
	public void setDepartmentId(long departmentId) throws PelteRoException;
	public PkDepartment getDepartment() throws PelteRoException;
	public long getDepartmentId() throws PelteRoException;

	public void setBillingRouter(PkBillingRouter billingRouter) throws PelteRoException;
	public void setBillingRouterId(long billingRouterId) throws PelteRoException;
	public PkBillingRouter getBillingRouter() throws PelteRoException;
	public long getBillingRouterId() throws PelteRoException;

	/**
	 * The Collection is raw, so the compiler checks no element type and callers must cast what
	 * they read back.
	 */
	public void setChargeTransactionList(Collection chargeTransactions) throws PelteRoException;
	public Collection getChargeTransactionList() throws PelteRoException;

	public String getName() throws PelteRoException;
	public void setName(String name) throws PelteRoException;

	public long getTransactionCount() throws PelteRoException;
	public void setCreatedById(long CreatedById) throws PelteRoException;
	public long getCreatedById() throws PelteRoException;
	public void setCreatedByName(String CreatedByName) throws PelteRoException;
	public String getCreatedByName() throws PelteRoException;
	public void setTransactionCount(long transactionCount) throws PelteRoException;
}
