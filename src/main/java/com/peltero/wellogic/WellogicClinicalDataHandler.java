/*
 * Base for clinical data handlers that fetch per-patient records in two steps. createIdRequest
 * builds a key request listing the patients, createDetailRequest builds a detail request listing
 * the chosen ids, and translate maps either response using a query definition file. Subclasses
 * supply the request names, the detail payload path and both definition file names through the
 * abstract methods.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;

public abstract class WellogicClinicalDataHandler extends CernerHandler
	implements BackendIdHandler, BackendDetailHandler
{
	
	public WellogicClinicalDataHandler(String baseName, 
		int defaultChunkingSize, Class listClass) 
	throws PelteRoException
	{
		super(baseName, defaultChunkingSize, listClass);
	}
	
	public BackendRequest createIdRequest(BackendSession bsess,
		BackendArgs args, Object iterObj)
	throws PelteRoException
	{
		PatientList patientList = args.getPatientList();
		bsess.getLog();
		XmlHandler.nullCheck(patientList, "patientlist");
		// An empty patient list returns null instead of a request. The list is passed to
		// XmlHandler.nullCheck before this test.
		if (patientList.isEmpty())
		{
			return null;
		}
		BackendRequest request = getBasicRequest(bsess, args, getKeyRequestName());
		// Adds each patient under Payload/PersonIds/PersonId, passing the concrete handler's class
		// name and LOG_AND_THROW as the failure mode.
		addList(request, bsess, patientList, this.getClass().getName(), 
			"Payload/PersonIds/PersonId", LOG_AND_THROW);
		
		return request;
	}

	
	abstract String getKeyRequestName();

	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args,
		PKList idlist, Object iterObj, SemanticStack ss)
	throws PelteRoException
	{
		BackendRequest request = getBasicRequest(bsess, args, getDetailRequestName());
		// Uses the same building steps as the id request, but lists the given ids under the
		// subclass's payload path and has no empty-list shortcut.
		addList(request, bsess, idlist, this.getClass().getName(), getDetailPayloadPath(), 
			LOG_AND_THROW);
		return request;		
	}

	abstract String getDetailPayloadPath();

	abstract String getDetailRequestName();

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
		PKList list, BackendArgs args, Object iterobj)
	throws PelteRoException
	{
		// The request kind selects the definition file: id requests use getIdQueryDefinitionName
		// and all others use getDetailQueryDefinitionName.
		if (args.isIdRequest())
		{
			defaultTranslator(bsess, request, response, getIdQueryDefinitionName(), list, true);
		}
		else
		{
			defaultTranslator(bsess, request, response, getDetailQueryDefinitionName(), list, true);
		}
	}

	abstract String getDetailQueryDefinitionName();

	abstract String getIdQueryDefinitionName();
}
