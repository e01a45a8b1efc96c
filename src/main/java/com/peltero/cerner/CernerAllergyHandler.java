/*
 * Reads allergies in two phases. The id phase sends ReadAllergiesByPersonIds for the patients in
 * args to the allergy URL and translates the reply through Allergy.xml. The detail phase builds no
 * request: createDetailRequest returns null, and translate copies the AllergyList passed as
 * iterobj into the output list. The constructor turns on empty details for missing ids and
 * translation of null requests.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.Configuration;

/**
 * CernerAllergy Handler. This handler does both BackendIdHandler and BackendDetailHandler.
 */
public class CernerAllergyHandler extends CernerHandler
    implements BackendIdHandler, BackendDetailHandler {

    static Class allergyListClass;

    private String allergyUrl;
    

    /**
     * Constructor for CernerAllergyHandler.
     */
    public CernerAllergyHandler(String allergyUrl) throws PelteRoException {
        // The list class is resolved by name once and reused from the static field afterwards.
        super("Allergy", 5000,
                allergyListClass == null ? (allergyListClass = classForName("com.peltero.datamodel.AllergyList"))
                        : allergyListClass);
        this.allergyUrl = allergyUrl;
        setReturnEmptyDetailsForMissingIds(true);
        setWantNullRequestTranslated(true);
        
    }
    
    public CernerAllergyHandler() throws PelteRoException {
        // Uses the configured allergy servlet as the target URL.
        this(XmlHandler.makeUrl(Configuration.BackendServletAllergy.getValue()));
    }

    /**
     * Creates the allergy id request for the patients; returns null when there are none.
     */
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
            throws PelteRoException {
        PatientList patientList = args.getPatientList();
        bsess.getLog();

        XmlHandler.nullCheck(patientList, "patientlist");

        // With no patients there is nothing to ask for, so no request is built and null is
        // returned.
        if (patientList.isEmpty()) {
           return null;
        }
            
            
        BackendRequest request = getBasicRequest(bsess, args, "ReadAllergiesByPersonIds");
        // Each patient becomes one Payload/PersonIds/PersonId element of the request.
        addList(request, bsess, patientList, "CernerAllergyHandler", "Payload/PersonIds/PersonId", LOG_AND_THROW);

        // Set hard coded payload values for Allergy id read
        request.setPathValue("Payload/Canceled", "true");
        // Every id request goes to the URL given to the constructor, rather than any default URL.
        request.setUrl(allergyUrl);
        return request;
    }

    /**
     * Don't create a detail request - wait for translation and create the subsequent list asking for
     * the Allergy details.
     */
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args,
            PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException {
        return null;
    }

    /**
     * @see BackendDetailHandler
     */
    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
            PKList outList, BackendArgs args, Object iterobj) throws PelteRoException {
        // The id phase translates the backend reply. The detail phase only copies the already-read
        // allergies, so iterobj must then be an AllergyList, or the cast throws
        // ClassCastException.
        if (args.isIdRequest()) {
            defaultTranslator(bsess, request, response,
                "Allergy.xml", outList, true);
        } else { // This was a detail request.
            outList.addAll((AllergyList) iterobj);
        }
    }

    /**
     * Same by-name class lookup as the other handlers, throwing NoClassDefFoundError when the
     * class is missing.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
