/*
 * Declares finding billing routers by id or all at once, creating one, and saving or deleting one,
 * where save and delete return nothing.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkBillingRouterAccess
{
	public PkBillingRouter findBillingRouterById(long id) throws PelteRoException;
	public Collection findBillingRoutersAll() throws PelteRoException;

	public PkBillingRouter createBillingRouter() throws PelteRoException;
	public void saveBillingRouter(PkBillingRouter billingRouter) throws PelteRoException;
	public void deleteBillingRouter(PkBillingRouter billingRouter) throws PelteRoException;
}
