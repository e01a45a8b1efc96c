/*
 * Declares a billing router with a name, a description, router info text and a long type, and
 * inherits TYPE_PRINTER and TYPE_FILE from PkBillingRouterConst, whose long values match getType
 * and setType.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkBillingRouter extends PkObject, PkBillingRouterConst
{
	public String getName() throws PelteRoException;
	public String getDescription() throws PelteRoException;
	public String getRouterInfo() throws PelteRoException;
	public void setName(String name) throws PelteRoException;
	public void setDescription(String description) throws PelteRoException;
	public void setRouterInfo(String routerInfo) throws PelteRoException;
	public long getType() throws PelteRoException;
	public void setType(long type) throws PelteRoException;
}
