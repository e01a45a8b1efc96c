/*
 * Medication order handler that hands CernerOrderHandler the configured RxKeeper event set and the
 * MedOrder.xml definition, and builds the ReadOrdersByIds detail request. The day windows come
 * from the user's merged preferences RxDaysData and RxDaysForwardData.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.QueryDefinition;

class CernerMedOrderHandler extends CernerOrderHandler
{
	/**
	 * Static, so it is read once when the class is initialized and each instance uses that value.
	 */
	private static String medOrderEventSet = Configuration.AppRxKeeperEventSet.getValue();

	public CernerMedOrderHandler() throws PelteRoException
	{
	    super("MedOrder",
	        MedOrderList.class,
	        new String[]{medOrderEventSet},
	        new QueryDefinition("MedOrder.xml"),
	        false);
	}

	// low level call to get full order detail
	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs bargs, PKList idList,
	    Object iterobjIgnored, SemanticStack ss) throws PelteRoException
	{
	    BackendRequest request = getBasicRequest(bsess, bargs, "ReadOrdersByIds");
	    // All three indicators are set to "true" so the response carries activity, summary and
	    // detail sections for each order.
	    request.setPathValue("Payload/EntityActivityIndicator", "true");
	    request.setPathValue("Payload/OrderSummaryIndicator", "true");
	    request.setPathValue("Payload/OrderDetailsIndicator", "true");
	    // Each id in idList becomes one repeated OrderId element under Payload/OrderIds.
	    addList(request, bsess, idList, null, "Payload/OrderIds/OrderId", LOG_AND_THROW);
	    request.setUrl(orderUrl);
	    return request;
	}

	protected int getDaysDataPref(BackendSession bsess) throws PelteRoException
	{
		// Read from the merged preference list on every call, so a preference change takes effect
		// on the next request.
		return bsess.getSession().getUser().getMergedPreferenceList().getIntPreference("RxDaysData");
	}

	protected int getDaysForwardDataPref(BackendSession bsess) throws PelteRoException
	{
		return bsess.getSession().getUser().getMergedPreferenceList().getIntPreference("RxDaysForwardData");
	}
}
