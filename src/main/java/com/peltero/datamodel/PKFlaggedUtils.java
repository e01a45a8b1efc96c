package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

import java.util.Iterator;

public final class PKFlaggedUtils {

	/**
	 * Recalculates the viewed status of all events in the list.
	 */
	public static void recalculateViewedStatus(PKList list) throws PelteRoException {
	    // Every element must implement PKFlagged, or the cast throws ClassCastException.
	    for (Iterator i = list.iterator(); i.hasNext();) {
	    	PKFlagged event = (PKFlagged) i.next();
	        calculateViewedStatus(event);
	    }
	}

	/**
	 * Recalculates the viewed status of an event based on
	 * the syncKey associated with the event.  If the event's
	 * viewedVersion is null or empty, the viewed status is set to false.
	 */
	public static void calculateViewedStatus(PKFlagged o) throws PelteRoException {

		String viewedVersion = o.getViewedVersion();
		if ((viewedVersion == null) || ("".equals(viewedVersion))) {
			o.setViewed(false);
		} 
		else { 
			// This is reached only when a viewed version is set. If the sync key is null at this
			// point, the call throws instead of guessing.
			if (o.getSyncKey() == null) 
				throw new PelteRoException("Object has no sync key: " + o);
			if (o.getSyncKey().equals(viewedVersion)) {
				o.setViewed(true);
			} 
			else  {
				// A version mismatch means the object changed after it was viewed. Clearing the
				// viewed version makes later passes treat it as not viewed.
				o.setViewedVersion(null);
				o.setViewed(false);
				o.setChanged(true);
			}
		}
	}
}
