/*
 * Adapts the Cerner problem handler for Wellogic. The problems element goes under
 * Payload/Problems, and comments carry the user's personnel id, an ISO 8601 timestamp and a fixed
 * comment id. validateResponse tolerates "Duplicate Problem" for add and modify. For an add, a
 * failed validation becomes a high-priority alert for the user, saved in its own transaction, with
 * an empty reply list. A successful add is translated with Problem.xml and must yield exactly one
 * problem.
 */
package com.peltero.wellogic;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerProblemHandler;
import com.peltero.cerner.CernerXmlStatusValidator;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.ProblemList;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

public class WellogicProblemHandler extends CernerProblemHandler{

    public WellogicProblemHandler() throws PelteRoException {
        super();
    }
    
	/**
	 * Is called to add the Problems XML element.
	 * @param rootElement - parent for the Problems element. 
	 * @throws PelteRoException
	 */
	protected Element createProblemsElement(Element rootElement)
	    throws PelteRoException
	{
		return DOMHelper.createElement( rootElement, "Payload/Problems", false);
	}

	protected void addProblemComment(Element elem, 
			 String commentText, String userId)
			 throws PelteRoException
	{
		DOMHelper.setElementValue( elem, "Comment", false, commentText);
		DOMHelper.setElementValue( elem, "CommentPrsnl/PrsnlId", false, userId);
		// The date comes from a new PKTimestamp formatted as ISO 8601, and the comment id is
		// always the literal "1".
		DOMHelper.setElementValue( elem, "CommentDateTime", new PKTimestamp().toISO8601String());
		DOMHelper.setElementValue( elem, "ProblemCommentId", "1");		
	}
	
	 public void validateResponse(
		BackendSession bsess, BackendRequest request, BackendResponse response,
		BackendArgs bargs) 
		throws PelteRoException {
		
        BackendArgsDef.ProblemArgs args = (BackendArgsDef.ProblemArgs)bargs;
        // Stays null for other actions, so no error text is exempted from validation for them.
        String errorToIgnore = null;
        // add (1) or update (2)
        if (args.action == PROBLEM_ACTION_ADD ||
            args.action == PROBLEM_ACTION_MODIFY) {
            errorToIgnore = "Duplicate Problem";
        }
        
        boolean ok = CernerXmlStatusValidator.getInstance(true).validate(
            bsess.getSession().getLog(),
            request, response, 4L,
            errorToIgnore);

        // translate response and modify alerts as necessary
        if (args.action == PROBLEM_ACTION_ADD) {
            // Only the add action uses the ok flag; a false result is reported to the user as a
            // duplicate.
            if (!ok) {
                // Display alert on phone so the user knows that their problem
                // was not added.
                Transaction trans =
                    TransactionPool.getInstance().getTransaction();
                try {
                    // trans is set to null right after end, so the finally block aborts only when
                    // an exception interrupts the steps before end.
                    trans.start();
                    
                    // Create alert
                    AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(bsess.getSession());
                    Alert alert = alertAccess.createAlertForUser(trans, bsess.getSession().getUser());
                    alert.setLabel("Duplicate Problem.");
                    // get alert text
                    String desc = request.getPathValue("Payload/Problems/Problem/ProblemDescription");
                    if (desc==null)
					{
						// no description in the request, build one from the nomenclature
						long nomId = Long.parseLong(request.getPathValue("Payload/Problems/Problem/NomenclatureId"));
						PDiagnosisNomenclatureClient pdnc = new PDiagnosisNomenclatureClient();
						DiagnosisNomenclature nomen = pdnc.getByExternalId(trans,nomId);
						// For example, a nomenclature with code C and description D gives the text
						// "C: D".
						desc = nomen.getCode() + ": " + nomen.getDescription();
					}
                    // The patient id is parsed the same way, so a missing PersonId also aborts the
                    // transaction.
                    long patId = Long.parseLong(request.getPathValue("Payload/PersonId"));
                    
                    alert.setMessage("The problem: "+desc+
                        " is a duplicate, so it was not added to the backend.");
                    alert.setPriority(Alert.ALERT_PRIORITY_HIGH);
                    alert.setPatientId(patId);
                    alertAccess.saveAlert(trans,alert);
                    
                    // set the action reply list to indicate success!
                    args.actionReplyList = new ProblemList();
                    
                    trans.end();
                    trans = null;

                } finally {
                    if (trans != null) {
                        // an exception must have occured
                        trans.abort();
                    }
                }
            } else {
                // translate response to normal add problem response
                ProblemList list = new ProblemList();
                defaultTranslator(
                    bsess, request, response, "Problem.xml", list,false);
                // Any count other than one, including zero, throws with the request and response
                // text in the message.
                if (list == null || list.size() != 1) {
                    throw new PelteRoException(
                        "Invalid add problem reply:\n " + request + "\n" +
                        response);
                }
                args.actionReplyList = list;
            }
        }
    }
        
}
