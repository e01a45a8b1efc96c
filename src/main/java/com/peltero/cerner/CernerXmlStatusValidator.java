package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.XmlStatusValidator;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Turns the Status element of a back-end reply into pass, log-and-continue, ignore or throw. Bits
 * of errorTypeMask choose the outcome: 1 makes NoData fail, 2 makes Warning fail, and 4
 * (five-argument validate only) turns off the log-and-continue branch.
 */
public class CernerXmlStatusValidator implements XmlStatusValidator{
	
	// CAUTION: Do not call the constructor directly; use getInstance()!!!
	private static CernerXmlStatusValidator instanceWarn = new CernerXmlStatusValidator(true);
	private static CernerXmlStatusValidator instanceNoWarn = new CernerXmlStatusValidator(false);
	private boolean warn;
	
	private CernerXmlStatusValidator(boolean warn) {
		this.warn = warn;
	}
	
	//Returns an instance that warns about 'Warning' status
	public static CernerXmlStatusValidator getInstance(){
		return getInstance(true);
	}

	public static CernerXmlStatusValidator getInstance(boolean warn){
		if (warn){
			return instanceWarn;
		} else {
			return instanceNoWarn;
		}
	}

	/**
	 Validates the response without an error to ignore.
	*/
	public void validate(Log log, BackendRequest request, BackendResponse response, long errorTypeMask) throws PelteRoException{
		validate(log, request, response, errorTypeMask, null);
	}
	
	/**
	 * Returns true for Success or a tolerated Warning/NoData, and false only for an Error whose
	 * reply text contains errorToIgnore. Any other case throws, including a missing status.
	 * Example: mask 2 with Warning throws, while mask 4 with Warning skips both middle branches
	 * and throws too.
	 */
	public boolean validate(Log log, BackendRequest request, BackendResponse response, long errorTypeMask, String errorToIgnore)
		throws PelteRoException{
		String XMLH = "XMLToObjectConverter";
		Element root = response.getElementReadOnly();
		String status = DOMHelper.getElementValue(root, "Status");
		boolean result = false;
		if ("Success".equalsIgnoreCase(status)){
			result = true;  // OK
		} else if (("Warning".equalsIgnoreCase(status) && (errorTypeMask & 2L) > 0) ||
				    ("NoData".equalsIgnoreCase(status) && (errorTypeMask & 1L) > 0)) {
			// operation failed
			throw new PelteRoCriticalException(errorTypeMask+ XMLH +
				" error in the response to the request: " + status);
		} else if (("Warning".equalsIgnoreCase(status) || ("NoData".equalsIgnoreCase(status)))
					&& (errorTypeMask & 4L) == 0) {
			// ok I'll get the data without this warning
			if (warn){
				log.warning(new RuntimeException("Warning"), XMLH,
						"Warning getting data from back end. Request is " + request + "\nReply is: " + response.getString());
			}
			result = true;
		} else if ("Error".equalsIgnoreCase(status) && errorToIgnore != null &&
				   response.getString().indexOf(errorToIgnore) > -1){
			// errorToIgnore is matched anywhere in the whole reply text, not only in the status
			// value; a null errorToIgnore means every Error throws.
			log.warning(XMLH, errorToIgnore + " error ignored. Request is " + request + "\nReply is: " + response.getString());
			result = false;
		} else {
			// status not found in XML? shouldn't happen
			throw new PelteRoCriticalException(XMLH +
					" status not found in the response to the request: " + status);
		}
		return result;
	}
	
	/**
	 *	Reads the status tag and validates it against errorTypeMask.
	 * 	@param log log to output any messages
	 *  @param request original request, used for logging debug info
	 *  @param root root element of the response from back-end to validate
	 * 	@param errorTypeMask mask with set bits for errors to validate against
	 *  @exception PelteRoCriticalException if the status fails against specified mask
	 */
	public void validate(Log log, String request, Element root, long errorTypeMask)
		throws PelteRoException{
		String XMLH = "XMLToObjectConverter";
		// Unlike the five-argument form, this one ignores bit 4 and has no ignore branch, so a
		// Warning or NoData not failed by the mask always passes.
		String status = DOMHelper.getElementValue(root, "Status");
		if ("Success".equalsIgnoreCase(status)){
			return;  // OK
		} else if (("Warning".equalsIgnoreCase(status) && (errorTypeMask & 2L) > 0) ||
			    ("NoData".equalsIgnoreCase(status) && (errorTypeMask & 1L) > 0)) {
			// operation failed
			throw new PelteRoCriticalException(errorTypeMask+ XMLH +
				" error in the response to the request: " + status);
		} else if ("Warning".equalsIgnoreCase(status) || ("NoData".equalsIgnoreCase(status))){
			// ok I'll get the data without this warning
			if (warn){
				log.warning(XMLH, "Warning getting data from back end. Request is " + request + "\nReply is :" + generateResponse(root));
			}
		} else {
			// unknown status in the response
			throw new PelteRoCriticalException(XMLH +
					" bad status found in the response to the request: " + status);
		}
	}
	
	/**
	 * A serialization failure is returned as text, so building a log message never throws
	 * IOException.
	 */
	private String generateResponse(Element root){
		String s = null;
		try {
			s = DOMHelper.element2String(root, false);
		}catch (IOException ioe){
			s = ioe.toString();
		}
		return s;
	}
	
}
