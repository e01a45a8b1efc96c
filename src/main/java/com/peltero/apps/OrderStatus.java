/*
 * Order module built on SastApplicationBase. initialize runs the base setup first, registers two
 * institution day-range preferences, and then checks the order configuration. listsToUpdate adds
 * three order lists to MPI's set, and the order type codes are read once from Configuration.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.OrderFieldDefinitionList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.utils.Configuration;

public class OrderStatus extends SastApplicationBase {
	public static final String MODULE_DEF = "OrderStatusModuleDef.xml";
	
	/* Preferences */
	public static final String PREF_OsDaysData = "OsDaysData";
	public static final String PREF_OsDaysForwardData = "OsDaysForwardData";
	
	public static final long MODULE_ID = 1886089075L;
	
	private static OrderStatus instance = new OrderStatus();
	
	/**
	 * Read from Configuration when the class loads; getOrderTypes returns this same array
	 * reference on every call.
	 */
	private static String[] orderTypes = Configuration.AppOrderStatusCodeSubSets.getValue();
	
	private OrderStatus() {
		// Passes null where NoteKeeper passes its days preference name; OsDaysData is registered
		// directly in initialize instead.
		super(MODULE_DEF, MODULE_ID, new OrderFieldDefinitionList(), null, 1810);
	}
	
	public static String[] getOrderTypes() {
		return orderTypes;
	}
	
	public void initialize() throws PelteRoException {
		super.initialize();
		registerPreference(
				new PmLong(Owner.TYPE_INSTITUTION,PREF_OsDaysData,1809L)
					.setMinMax(1,30)
					.setDefault(7L)
					.addFlag(PmBase.PF_REQUIRED));
		// Range 1..7 with a default of 7 and no PF_REQUIRED, so isOptional is true. OsDaysData, by
		// contrast, is 1..30, also defaults to 7, and is required.
		registerPreference(
			new PmLong(Owner.TYPE_INSTITUTION,PREF_OsDaysForwardData,1808L)
				.setMinMax(1,7)
				.setDefault(7L));
		Configuration.AppOrderStatus.checkRequiredSettings();
		Configuration.BackendServletOrder.checkRequiredSettings();
	}
	
	public static OrderStatus getInstance() {
		return instance;
	}

	public PKLists listsToUpdate() {
		// prepare and return collection of lists to update
		PKLists toUpdate = MPI.getInstance().listsToUpdate();
		toUpdate.insertList(new OrderList());
		toUpdate.insertList(new OrderDefinitionList());
		toUpdate.insertList(new OrderFieldDefinitionList());
		return toUpdate;
	}
	
}
