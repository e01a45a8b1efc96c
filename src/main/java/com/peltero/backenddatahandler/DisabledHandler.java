/*
 * Stands in for the backend handler of a disabled element. It implements the id, detail and action
 * handler interfaces, and each entry point (creating an id, detail or action request, translating,
 * and validating a response) throws a PelteRoException naming the handler's base name. Any use of
 * a disabled element therefore fails at once instead of reaching a backend.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

/**
 * DisabledHandler is a do-nothing implementation of BackendHandler that 
 * stands for a disabled element.  Method calls
 * on this object should never be called; they will always throw an exception.
 */
public class DisabledHandler
	extends AbstractBackendHandler
	implements BackendIdHandler, BackendDetailHandler, BackendActionHandler
{
	public DisabledHandler(String baseName) throws PelteRoException {
		// Passes Integer.MAX_VALUE and a null list class to the base handler; none of the methods
		// here uses a list.
		super(baseName, Integer.MAX_VALUE, null /*listClass*/);
	}	

	public BackendRequest createIdRequest(
			BackendSession bsess, BackendArgs bargs, Object iterobj) 
		throws PelteRoException 
	{
		// The message carries the base name: a handler named Vitals reports "BackendHandler
		// Vitals: has been disabled, should never be called".
		throw new PelteRoException("BackendHandler "+getBaseName()+": has been disabled, "+
				"should never be called");
	}

	public BackendRequest createDetailRequest(
			BackendSession bsess, BackendArgs bargs,  PKList idlist, Object iterobj, SemanticStack ss) 
		throws PelteRoException 
	{
		throw new PelteRoException("BackendHandler "+getBaseName()+": has been disabled, "+
				"should never be called");
	}
	
	public void translate(
			BackendSession bsess,
			BackendRequest request,
			BackendResponse response,
			PKList objlist, 
			BackendArgs args,
			Object iterobj) 			
		throws PelteRoException
	{
		throw new PelteRoException("BackendHandler "+getBaseName()+": has been disabled, "+
				"should never be called");
	}
	
	public BackendRequest createActionRequest(BackendSession bsess, BackendArgs args, PKList datalist, SemanticStack ss) 
		throws PelteRoException
	{
		throw new PelteRoException("BackendHandler "+getBaseName()+": has been disabled, "+
				"should never be called");
	}
	public void validateResponse(BackendSession bsess,
			BackendRequest request, 
			BackendResponse response,
			BackendArgs args) 
	throws PelteRoException
  {
	  	throw new PelteRoException("BackendHandler "+getBaseName()+": has been disabled, "+
				"should never be called");
  }
}
