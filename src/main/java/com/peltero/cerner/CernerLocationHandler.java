/*
 * Fetches location hierarchies from the backend, rooted at facilities, and keeps only locations
 * whose type is in the configured list. When no ids are given, createDetailIterator loads all
 * backend locations, takes the facilities as roots, splits them into LocationHierarchyList chunks
 * of getChunkingSize() and flags the args as chunked. createDetailRequest expects such a
 * LocationHierarchyList and builds a ReadLocationHierarchiesByValues XML message naming each root
 * id, addressed to the configured location servlet URL. translate parses the response with the
 * Location.xml query definition and passes it through removeLocations before adding it to the
 * caller's list.
 */
package com.peltero.cerner;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * This class uses the configuration variable "AppMpiLocationTypes".  It contains the
 * location types which are appropriate for our purposes.
 */
public class CernerLocationHandler extends CernerHandler
                                  implements BackendDetailHandler,
                                             AbstractBackendHandler.DetailIteratorCreator
{
	/**
	 * Built once in the constructor from BackendServletLocation and set on every detail request.
	 */
	private String locationUrl = null;
	/**
	 * Types a location must match, ignoring case, to survive removeLocations.
	 */
	private String[] locationTypes = null;

	public CernerLocationHandler()  throws PelteRoException
	{
		// The second argument is the default chunk size, so each detail request names up to 100
		// root facilities.
		super("Location", 100, LocationHierarchyList.class);

		locationUrl = XmlHandler.makeUrl(Configuration.BackendServletLocation.getValue());
		locationTypes = Configuration.AppMpiLocationTypes.getValue();
		setReturnEmptyDetailsForMissingIds(false);
	}

	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs bargs, PKList idlist,
                                        Object iterobj, SemanticStack ss) throws PelteRoException
	{
		// The id list must be a LocationHierarchyList, or this cast throws ClassCastException.
		LocationHierarchyList rootNodes = (LocationHierarchyList)idlist;
		String request = "<RequestMessage>";

		request += "<TransactionName>ReadLocationHierarchiesByValues</TransactionName>";
		request += "<Payload>";
		request += "<Locations>";

		// Each root adds one Location element carrying its id as LocationValue; an empty list
		// still yields an empty Locations element.
		Iterator iter = rootNodes.iterator();
		while (iter.hasNext())
		{
			Location loc = (Location)iter.next();
    		request += "<Location>";
    		request += "<LocationValue>" + loc.getId() + "</LocationValue>";
    		request += "</Location>";
		}
		request += "</Locations>";
		request += "<DataStatus><Meaning>AUTH</Meaning></DataStatus>";
		request += "</Payload>";
		request += "</RequestMessage>";
	    BackendRequest breq = new XmlMessage("ReadLocationHierarchiesByValues", 0, request);
	    breq.setUrl(locationUrl);
	    return breq;
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
		PKList list, BackendArgs args, Object iterobj) throws PelteRoException
	{
		// Only a LocationList is rejected here; any other PKList type goes through.
		if (list instanceof LocationList) throw new PelteRoException("wrong list type");

		// COLLECT INTO A SEPARATE LIST, PRUNE IT, THEN ADD THE REST TO THE OUTPUT LIST.
		LocationHierarchyList orig = new LocationHierarchyList();
	    QueryDefinition qd = new QueryDefinition("Location.xml");
	    ArrayList hier = qd.generateList(response.getElement(), true, new EmptyModifier());
	    orig.addAll(hier);
		// Pruning works on a separate list, so the caller's list receives only kept locations and
		// its existing entries are untouched.
		LocationHierarchyList pruned = removeLocations(bsess.getLog(), orig);
		list.addAll(pruned);
	}

	private LocationHierarchyList removeLocations(Log log, LocationHierarchyList locationHierList)
			throws PelteRoException
	{
		// REMOVE LOCATIONS OF UN-WANTED TYPES
		LocationHierarchyList pruned = new LocationHierarchyList();
		Iterator iter = locationHierList.iterator();
		while (iter.hasNext())
		{
			Location loc = (Location)iter.next();
			// A location without a type is logged and dropped before the comparison below, which
			// would otherwise call equalsIgnoreCase on null.
			if (loc.getType() == null)
			{
				log.debugln(Log.BACKEND, 1, "Location without type was discarded: " + loc);
				continue;
			}
			boolean keep = false;
			// Linear scan of the configured types; for example, with types {"FACILITY","BUILDING"}
			// a location of type "facility" is kept, and kept locations keep their input order.
			for (int i = 0; i < locationTypes.length; i++)
			{
				if (loc.getType().equalsIgnoreCase(locationTypes[i]))
				{
					keep = true;
					break;
				}
			}
			if (keep) pruned.add(loc);
		}
		return pruned;
	}

	public Iterator createDetailIterator(BackendSession bess, BackendArgs args, PKList idlist)
		throws PelteRoException
	{
		// FOR CERNER, THE "DETAIL" CALL IS THE ONE DOING THE REAL WORK
		Iterator returnValue = null;
		// Returns null whenever ids are supplied; the iterator is only built for a null or empty
		// id list.
		if (idlist != null && idlist.size() != 0) return returnValue;

		ArrayList ar = new ArrayList();
		LocationHierarchyList rootNodes = new LocationHierarchyList();
		SemanticStack ss = bess.getLog().getStack();
		LocationAccess locAccess = Accessors.getInstance().getLocationAccess(bess.getSession());
		LocationList locations = locAccess.findBELocationsAll(ss);

		LocationList facilities = locations.getFacilities();
		rootNodes.addAll(facilities);

		// SPLIT INTO SEGMENTS
		int i, chunk = getChunkingSize();
		Iterator iterator = rootNodes.iterator();
		while (iterator.hasNext())
		{
			LocationHierarchyList ll = new LocationHierarchyList();
			// The test i++ < chunk compares before incrementing, so the body runs at most chunk
			// times: 250 facilities with chunk 100 give lists of 100, 100 and 50, and no
			// facilities give an empty iterator.
			for (i = 0; i++ < chunk && iterator.hasNext(); )
			{
				ll.add((Location)iterator.next());
			}
			ar.add(ll);
		}
		returnValue = ar.iterator();
		args.setChunked(true);
		return returnValue;
	}
}
