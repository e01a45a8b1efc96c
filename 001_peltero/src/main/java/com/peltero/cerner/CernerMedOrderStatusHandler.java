package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

/**
 * Builds requests through CernerHandler, but translate adds nothing. The statuses come from the
 * OrderStatus code set (DefaultBackend.getMedOrderStatusIdList), so no request is sent.
 */
public class CernerMedOrderStatusHandler extends CernerHandler implements BackendIdHandler, BackendDetailHandler
{
	public CernerMedOrderStatusHandler(String baseName, int defaultChunkingSize, Class listClass)
		throws PelteRoException
	{
		super(baseName, defaultChunkingSize, listClass);
	}

	/**
	 * The response is ignored, so the output list is left unchanged.
	 */
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
		PKList list, BackendArgs args, Object iterobj) throws PelteRoException
	{
	}

	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
	{
		return null;
	}

	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idList,
		Object iterobj, SemanticStack ss)
	{
		return null;
	}
}
