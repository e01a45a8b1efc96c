/*
 * Builds the request that reads allergies for the patients in the arguments, addressed to the
 * allergy servlet named in configuration.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerAllergyHandler;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.Configuration;

public class CodigentAllergyHandler extends CernerAllergyHandler {

	public CodigentAllergyHandler() throws PelteRoException {
	}
	
	public BackendRequest createIdRequest(
		BackendSession bsess,
		BackendArgs args,
		Object iterobj) throws PelteRoException
	   {
		   PatientList patientList = args.getPatientList();
		   bsess.getLog();
		   XmlHandler.nullCheck(patientList, "patientlist");
		   // An empty patient list produces null instead of a request.
		   if (patientList.isEmpty())
		   {
			   return null;
		   }
		   // The ReadAllergyRequest message is created first, then the patient ids and the URL are
		   // added to it.
		   BackendRequest request = getBasicRequest(bsess, args, "ReadAllergyRequest");
		   // Each patient in the list contributes an id under Payload/PersonId.
		   addList(request, bsess, patientList, "CernerAllergyHandler", "Payload/PersonId", LOG_AND_THROW);
		   // The servlet address is read from configuration on every call.
		   request.setUrl(XmlHandler.makeUrl(Configuration.BackendServletAllergy.getValue()));
		   return request;
	  }

	
}
