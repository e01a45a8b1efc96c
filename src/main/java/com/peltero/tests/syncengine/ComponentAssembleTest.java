package com.peltero.tests.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

public class ComponentAssembleTest
{

	/**
	 * Returns false at the first component whose sync key is null or whose getter throws
	 * PelteRoException. An empty list returns true.
	 */
	public static boolean assertComponentsAssembled(ComponentList compList)
	{
	    Iterator iter = compList.iterator();
	    while (iter.hasNext()) {
		Component comp = (Component)iter.next();
		if (comp.getSyncKey() == null) return false;
		try {
		    // The values are read only to trigger any exception; each result is overwritten and
		    // dropped.
		    long id = comp.getPanelId();
		    id = comp.getPatientId();
		    id = comp.getEventCodeId();
		    id = comp.getSyncId();
		    PKTimestamp clin = null;
		    clin = comp.getClinicalSignificantTime();
		}
		catch (PelteRoException e) {
		    return false;
		}
	    }
	    return true;
	}
}
