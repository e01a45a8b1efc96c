/*
 * Builds id and detail requests for personnel and translates replies with the Personnel.xml
 * mapping. The id request asks the ReadPatientManagerPrsnlListKey transaction for personnel whose
 * group class meaning is "PKPDA". The detail request, built by personnelRequest, pairs the
 * returned personnel with a position list holding only the current user's position.
 */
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
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;

/**
 * Cerner Personnel Backend Handler.
 * 
 */
public class CernerPersonnelHandler
	extends CernerHandler
	implements BackendIdHandler, BackendDetailHandler
{
	/**
	 * Personnel list class, resolved on first construction and reused by later instances.
	 */
	static Class personnelListClass;
	/**
	 * Constructor
	 */
	public CernerPersonnelHandler()
		throws PelteRoException
	{
		super("Personnel", 5000, personnelListClass == null ? (personnelListClass = loadClass("com.peltero.datamodel.PersonnelList")): personnelListClass);
		setXsltPropertyNames(3L, "ReadPatientManagerPrsnlList");
	}

	public BackendRequest createIdRequest(
		BackendSession bsess,
		BackendArgs args,
		Object iterobj)
		throws PelteRoException
	{
		// initial (request)
		final String reqName = "ReadPatientManagerPrsnlListKey";
		// Every call builds the same request, because iterobj and the args beyond the basic
		// request are not used.
		BackendRequest request = getBasicRequest(bsess, args, reqName);
		// add prsnl group class
		request.setPathValue("Payload/PrsnlGroupClass/Meaning", "PKPDA");
		return request;
	}

	public BackendRequest createDetailRequest(
		BackendSession bsess,
		BackendArgs args,
		PKList idlist,
		Object iterobj,
		SemanticStack ss)
		throws PelteRoException
	{
		PersonnelList personnelList = (PersonnelList) idlist;
		PositionList positionList;
		{
			// for now, we always only have the current position
			positionList = new PositionList();
			// The position list always holds one entry, whatever the user's getPosition returns.
			Position position = args.getUser().getPosition();
			positionList.add(position);
		}
		return personnelRequest(bsess, args, personnelList, positionList);
	}

	public void translate(
		BackendSession bsess,
		BackendRequest request,
		BackendResponse response,
		PKList list,
		BackendArgs args,
		Object iterobj)
		throws PelteRoException
	{
		// The same translator call is used for both id and detail replies, with false where the
		// patient detail translation passes true.
		defaultTranslator(bsess, request, response, "Personnel.xml", list, false);
	}

	/**
	 * ClassNotFoundException is wrapped in an Error because this runs inside the super() argument,
	 * and the constructor declares only PelteRoException.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return (Class.forName(className));
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
