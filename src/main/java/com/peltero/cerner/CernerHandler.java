package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.User;
import com.peltero.utils.Logic;
import com.peltero.wellogic.WellogicBackend;
import com.peltero.xmltranslator.DOMHelper;

import java.io.BufferedReader;
import java.io.FileReader;

import org.w3c.dom.Element;

/**
 * Base for Cerner XML handlers: personnel requests, canned response reading and security tags.
 */
public abstract class CernerHandler extends XmlHandler {

	/* Full path to the directory where canned response files are located.
	 */
	static final String cannedResponseDir =
		"C:\\development\\pkv2r5\\mobilizer\\etc\\pkConfig\\filetransport\\";                                         

	/* Constructor.
	 * @param chunkingSizeIn - number of items in the request.
	 */

	public CernerHandler(String objectTypeName,
			int chunkingSizeIn,
			Class listClass) 
	throws PelteRoException
	{
		// The chunk size is passed unchanged. Handlers that need one object per request pass 1.
		super(objectTypeName,
				chunkingSizeIn,
				listClass);

	}


	/** Create a ReadPatientManagerPrsnlList backend request, reading a list of PelteRo Personnel and Position.
	 *
	 * @param bsess - contains log, etc.
	 * @param bargs - which handler is being called, etc.
	 * @param personnelList - which resources are to be requested.
	 * @param positionList - user's position ids.
	 *
	 * @return a populated backend request.
	 */


	protected BackendRequest personnelRequest (
			BackendSession bsess, 
			BackendArgs bargs, 
			PersonnelList personnelList, 
			PositionList positionList) 

	throws PelteRoException
	{
		BackendRequest result = getBasicRequest (bsess, bargs, "ReadPatientManagerPrsnlList");
		Log log = bsess.getLog();

		// Get the "Payload" element
		Element filterNode = DOMHelper.createElement(result.getElement(), "Payload", false);

		// Create the PersonnelIds elements
		Logic.assertTrue(personnelList != null && personnelList.size() > 0);

		// personnelList must be non-null and non-empty, as asserted above. Each element goes under
		// PrsnlIds/PrsnlId in Payload.
		addListToElement (
		    filterNode, 
		    log, 
		    personnelList, 
		    "ReadPatientManagerPrsnlList", 
		    "PrsnlIds/PrsnlId", 
		    CONTINUE);

		// Create the Positions elements (if necessary)
		if ( positionList != null && positionList.size() > 0 ) {
			// Positions are optional. Nothing is written when the list is null or empty.
			addListToElement (
			    filterNode, 
			    log, 
			    positionList, 
			    "getPersonnelListRequest", 
			    "Positions/Position/Value", 
			    CONTINUE);
		}

		// Called after the element was edited directly through DOMHelper and addListToElement
		// rather than the path setters.
		result.elementChanged();

		return result;
	}


	/** Read a canned response file and return its contents as a string
	 */
	static String cannedResponseString(String filename) throws PelteRoException {

		/* Read it in as a file.
		 */
		String fullname = new StringBuffer()
		.append(cannedResponseDir)
		.append(filename)
		.toString();
		try {
			// The file name is appended straight to cannedResponseDir, so it must be relative.
			// readLine drops line terminators and lines are joined with nothing between them:
			// "a\nb" becomes "ab".
			BufferedReader br = new BufferedReader(new FileReader(fullname));
			String inputLine = null;
			StringBuffer sb = new StringBuffer();
			while ((inputLine = br.readLine()) != null)  {
				sb.append(inputLine);
			}
			br.close();
			return sb.toString();

		}
		catch (Exception e) {
			// Any failure, including a missing file, is wrapped in PelteRoException.
			throw new PelteRoException (e);
		}
	}

    /**   C E R N E R   A D D   S E C U R I T Y   T A G S
     *    =====================================
     *
     *    Add the user name, password and domain to the request, unless
     *    the backend is Wellogic or cookies are used for a non-WEB session.
     */
    public void addSecurityTags(
            BackendSession bsess,
            Session session,
            BackendRequest request,
            User user)
        throws PelteRoException
    {
    	
    	// Never adds credentials for a WellogicBackend. Otherwise adds them when cookies are off,
    	// or when the session type is exactly "WEB" (case-sensitive). A null type counts as not
    	// WEB.
    	if (!(bsess instanceof WellogicBackend) && 
    			(!BERepository.getInstance().isUseCookies() || 
    					((session.getType() != null) && session.getType().equals("WEB")))){
	        request.setExistingPathValue("Security/Username", user.getUserName());
	        request.setExistingPathValue("Security/Password", user.getPassword());
	        request.setExistingPathValue("Security/Domain", Mobilizer.getInstance().getDomain());
    	}
    }
}
