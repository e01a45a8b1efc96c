/*
 * Status handler whose name, default chunk size and list class come from its caller, and whose
 * translate adds nothing, so any response leaves the output list unchanged.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;

public class CernerMedOrderStatusHandler extends CernerHandler
{
	public CernerMedOrderStatusHandler(String baseName, int defaultChunkingSize, Class listClass)
		throws PelteRoException
	{
		super(baseName, defaultChunkingSize, listClass);
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
		PKList list, BackendArgs args, Object iterobj) throws PelteRoException
	{
	}
}
