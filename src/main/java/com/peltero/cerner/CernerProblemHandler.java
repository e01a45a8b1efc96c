/*
 * Builds Cerner requests that read, add, modify and unlink patient problems, and turns the XML
 * replies into Problem objects. An id request lists problem keys for the patients in the args'
 * patient list, and a detail request fetches the problems for a list of ids. translate maps either
 * reply through Problem.xml; after a detail reply it also gives each problem relationship a
 * generated id and drops duplicates. Action requests are chosen by the ProblemArgs action code,
 * and validateResponse then checks the status. For an add, it either raises a duplicate-problem
 * alert or puts the one added problem in actionReplyList.
 */
package com.peltero.cerner;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.backenddatahandler.BackendActionHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.datamodel.ProblemRelationshipList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CernerProblemHandler extends CernerHandler implements BackendIdHandler, BackendDetailHandler,
BackendActionHandler {
    
    /**
     * The list class is loaded by name on the first construction and cached in the static
     * problemListClass, so later instances reuse it.
     */
    public CernerProblemHandler() throws PelteRoException {
        super("Problem", 5000, (problemListClass == null ? (problemListClass = loadClass("com.peltero.datamodel.ProblemList"))
                : problemListClass));
    }
    
    public BackendRequest createIdRequest(BackendSession session, BackendArgs cargs, Object iterobj)
    throws PelteRoException {
        final PatientList patientList = cargs.getPatientList();
        // The patient list must be present, because its patients are the keys written into the
        // request below.
        XmlHandler.nullCheck(patientList, "patientlist");
        BackendRequest request = getBasicListRequest(session,
                cargs,
                patientList,
                "ReadPelteRoProblemsKey",
                "Payload/PersonIds/PersonId");
        // Only non-canceled problems are asked for, because the CanceledIndicator filter is set to
        // NonCanceled.
        request.setPathValue("Payload/CanceledIndicator", "NonCanceled");
        return request;
    }
    
    public BackendRequest createDetailRequest(BackendSession session, BackendArgs cargs, PKList idlist,
            Object iterobj, SemanticStack ss) throws PelteRoException {
        // Each id in idlist goes into the request under Payload/ProblemIds/ProblemId.
        return detailRequest(session,
                cargs,
                idlist,
                "ReadPelteRoProblems",
                "Payload/ProblemIds/ProblemId");
        
    }
    
    public void translate(BackendSession session, BackendRequest request, BackendResponse response,
            PKList problemList, BackendArgs args, Object iterobj) throws PelteRoException {
        // Id and detail replies share the same Problem.xml mapping; only the relationship clean-up
        // below depends on the request kind.
        checkAndTranslate(session, request, response, new QueryDefinition("Problem.xml"), false, 0,
                0L, problemList);
        
        // assign ids to the problem relationships and drop duplicates
        if (args.isDetailRequest()) {
            // The session log is passed on so the id generator can use it while assigning
            // relationship ids.
            Log log = session.getSession().getLog();
            updateProblemRelationship(log, (ProblemList) problemList);
        }
    }
    
    private void updateProblemRelationship(Log log, ProblemList problemList)
    throws PelteRoException {
        // For each problem, a new relationship list is built and then replaces the old one, so the
        // translated list is edited in place.
        Iterator iter = problemList.iterator();
        while (iter.hasNext()) {
            Problem problem = (Problem) iter.next();
            ProblemRelationshipList newPrList = new ProblemRelationshipList();
            ProblemRelationshipList currentPrList = problem.getProblemRelationshipList();
            Iterator iterPrList = currentPrList.iterator();
            while (iterPrList.hasNext()) {
                ProblemRelationship pr = (ProblemRelationship) iterPrList.next();
                // A relationship whose type id cannot be read (getTypeId throws
                // PelteRoInvalidIdException) is left out of the new list.
                try {
                    pr.getTypeId();
                } catch (PelteRoInvalidIdException e) {
                    continue;
                }
                // The id comes from the global UniqueIdGenerator, derived from the relationship
                // object, and is set before the duplicate check.
                long targetId = UniqueIdGenerator.getGlobalInstance().getUniqueId(log, pr);
                pr.setId(targetId);
                if (!newPrList.contains(pr)) {
                    newPrList.add(pr);
                }
            }
            // A problem whose relationships were all skipped ends up with an empty list, not a
            // null one.
            problem.setProblemRelationshipList(newPrList);
        }
    }
    
    //=============== Actions ==================================
    
    public BackendRequest createActionRequest(BackendSession session, BackendArgs cargs, PKList datalist,
            SemanticStack ss) throws PelteRoException {
        // The cast requires ProblemArgs; any other args type fails here with a ClassCastException.
        int action = ((BackendArgsDef.ProblemArgs) cargs).action;
        
        final ProblemList problist = (ProblemList) datalist;
        switch (action) {
            case PROBLEM_ACTION_ADD:
                return getWritePersonProblemsRequest(session, cargs, problist);
            case PROBLEM_ACTION_MODIFY:
                return getModifyProblemRequest(session, cargs, problist);
            case PROBLEM_ACTION_REMOVE_RELATIONSHIP: // remove the relation
                // Removing a relationship works on exactly one problem, so a list of 0 or 2
                // problems throws.
                if (problist.size() != 1) {
                    throw new PelteRoIllegalArgumentException(
                            new StringBuffer().append("Can only modify one problem's relationship - size: ").append(
                                    problist.size()).toString());
                }
                return getInactivateProblemPrsnlRelationshipRequest(session, cargs, (Problem) problist
                        .getObjectByIndex(0));
            default:
                // Any action code not handled above is rejected, and its number is included in the
                // message.
                throw new PelteRoIllegalArgumentException(new StringBuffer().append(
                        "Problem Action not supported: ").append(action).toString());
        }
    }
    
    public void validateResponse(BackendSession session, BackendRequest request, BackendResponse response,
            BackendArgs cargs) throws PelteRoException {
        final BackendArgsDef.ProblemArgs args = (BackendArgsDef.ProblemArgs) cargs;
        String errorToIgnore = null;
        
        // For add and modify, a Duplicate Problem status is handed to the validator as the error
        // to ignore.
        if (args.action == PROBLEM_ACTION_MODIFY || args.action == PROBLEM_ACTION_ADD) {
            errorToIgnore = "Duplicate Problem";
        }
        
        // For an add, a false result is handled below as a duplicate, and the user is alerted
        // instead of getting a reply.
        boolean ok = CernerXmlStatusValidator.getInstance(true).validate(session.getSession().getLog(), request,
                response, 0L, errorToIgnore);
        if (args.action == PROBLEM_ACTION_ADD) {
            if (!ok) {
                // The alert is saved in a pooled transaction; trans is cleared only after end(),
                // so any exception before that makes the finally block abort it.
                Transaction trans = TransactionPool.getInstance().getTransaction();
                try {
                    trans.start();
                    final AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(session.getSession());
                    Alert alert = alertAccess.createAlertForUser(trans, session.getSession().getUser());
                    alert.setLabel("Duplicate Problem.");
                    // The alert text uses the description sent in the request. If there was none,
                    // it is built as "code: description" from the nomenclature row whose external
                    // id was sent as NomenclatureId.
                    String desc = request.getPathValue("Payload/Problems/Problem/ProblemDescription");
                    if (desc == null) {
                        long nomId = Long.parseLong(request
                                .getPathValue("Payload/Problems/Problem/NomenclatureId"));
                        PDiagnosisNomenclatureClient pdnc = new PDiagnosisNomenclatureClient();
                        DiagnosisNomenclature nomen = pdnc
                                .getByExternalId(trans, nomId);
                        desc = new StringBuffer().append(nomen.getCode()).append(": ").append(
                                nomen.getDescription()).toString();
                    }
                    // The patient id is read back from the request's PersonId, which
                    // getWritePersonProblemsRequest wrote.
                    long patId = Long.parseLong(request.getPathValue("Payload/PersonId"));
                    alert.setMessage(new StringBuffer().append("The problem: ").append(desc).append(
                            " is a duplicate, so it was not added to the backend.").toString());
                    alert.setPriority(Alert.ALERT_PRIORITY_HIGH);
                    alert.setPatientId(patId);
                    alertAccess.saveAlert(trans, alert);
                    
                    // An empty reply list tells the caller that no problem was added.
                    args.actionReplyList = new ProblemList();
                    trans.end();
                    trans = null;
                } finally {
                    if (trans != null) {
                        trans.abort();
                    }
                }
                
            } else {
                // Our update necessitates the addition of the problem to the
                // reply list
                ProblemList list = new ProblemList();
                // On success the reply is translated with Problem.xml, and exactly one problem
                // must come back; otherwise the request and response are put in the exception
                // text.
                defaultTranslator(session, request, response, "Problem.xml", list, false);
                if (list == null || list.size() != 1) {
                    throw new PelteRoException(new StringBuffer().append("Invalid add problem reply:\n ")
                            .append(request).append("\n").append(response).toString());
                }
                args.actionReplyList = list;
            }
        }
    }
    
    // =================================================================
    
    /**
     * Get the BackendRequest for AddProblems service.
     *
     * @param bsess
     *            The BackendSession object.
     * @param args
     *            The BackendArgs object.
     * @param problemList
     *            The list of problems; must contain exactly one problem.
     *
     * @throws PelteRoException
     *             if there is any problem completing this request.
     */
    
    protected BackendRequest getWritePersonProblemsRequest(BackendSession bsess, BackendArgs args,
            ProblemList problemList) throws PelteRoException {
        // Adding works on a single problem; any other list size is rejected before a request is
        // built.
        if (problemList.size() != 1) {
            throw new PelteRoException("AddProblems: problem list must have exactly one element");
        }
        String transName = "AddProblems";
        
        User currentUser = bsess.getSession().getUser();
        // NewProblemIndicator is always sent as true for an add.
        String newProblemIndicator = "true";
        
        Problem problem = (Problem) problemList.iterator().next();
        
        BackendRequest request = getBasicRequest(bsess, args, transName);
        Element rootElement = request.getElement();
        
        DOMHelper.setElementValue(rootElement, "Payload/NewProblemIndicator", false, newProblemIndicator);
        
        // Appending an empty string turns the long patient id into its decimal text, for example
        // 42 becomes "42".
        DOMHelper.setElementValue(rootElement, "Payload/PersonId", false, new StringBuffer().append(
                problem.getPatientId()).append("").toString());
        
        // The problem goes under Payload/Problems; problemProperties then adds the Problem child.
        Element problemsElement = DOMHelper.createElement(rootElement, "Payload/Problems", false);
        problemProperties(problemsElement, problem, currentUser);
        return request;
    }
    
    /**
     * Unlike an add, a modify sends neither NewProblemIndicator nor PersonId, and it places the
     * problem under the element from createProblemsElement.
     */
    protected BackendRequest getModifyProblemRequest(BackendSession bsess, BackendArgs args, ProblemList problemList) throws PelteRoException {
        if (problemList.size() != 1) {
            throw new PelteRoException("AddProblems: problem list must have exactly one element");
        }
        final String transName = "ModifyProblem";
        final User currentUser = bsess.getSession().getUser();
        
        final Problem problem = (Problem) problemList.iterator().next();
        
        BackendRequest request = getBasicRequest(bsess, args, transName);
        Element rootElement = request.getElement();
        
        Element problemsElement = createProblemsElement(rootElement);
        problemProperties(problemsElement, problem, currentUser);
        return request;
    }
    
    
    /**
     * Returns the Payload element that modify and inactivate requests write into; subclasses can
     * override it to place the content elsewhere.
     */
    protected Element createProblemsElement(Element rootElement) throws PelteRoException {
        return DOMHelper.createElement(rootElement, "Payload", false);
    }
    
    protected BackendRequest getInactivateProblemPrsnlRelationshipRequest(BackendSession session, BackendArgs cargs,
            Problem problem) throws PelteRoException {
        String transName = "InactivateProblemPrsnlReltn";
        User currentUser = session.getSession().getUser();
        
        // Exactly one relationship must be attached, and that relationship's type is the one
        // inactivated.
        if (problem.getProblemRelationships().size() != 1) {
            throw new PelteRoException("only one relationship may be submitted");
        }
        ProblemRelationship probRel = (ProblemRelationship) problem.getProblemRelationships().get(0);
        
        BackendRequest request = getBasicRequest(session, cargs, transName);
        Element rootElement = request.getElement();
        
        Element probRelElement = createProblemsElement(rootElement);
        DOMHelper.setElementValue(probRelElement, "ProblemId", false, new StringBuffer().append(
                problem.getId()).append("").toString());
        // The current user, not a stored value, is sent as the relation's personnel id.
        DOMHelper.setElementValue(probRelElement, "ProblemPrsnlRelation/ProblemRelationPrsnlId", false,
                new StringBuffer().append(currentUser.getId()).append("").toString());
        DOMHelper.setElementValue(probRelElement, "ProblemPrsnlRelation/ProblemRelation/Value", false,
                new StringBuffer().append(probRel.getTypeId()).append("").toString());
        
        return request;
    }
    
    /**
     * Writes one Problem element. Coded ids are written only when nonzero, and dates only when
     * present with a Cerner string form, so zero or null fields are left out of the request.
     */
    private void problemProperties(Element problemElement, Problem tempProblem,
            User currentUser) throws PelteRoException {
        PKTimestamp tempCal = null;
        String tempString = null;
        long tempLong = 0;
        problemElement = DOMHelper.createElement(problemElement, "Problem", true);
        // Private problems are sent without a ProblemId.
        if (!tempProblem.getPrivate()) {
            DOMHelper.setElementValue(problemElement, "ProblemId", false, new StringBuffer().append(tempProblem.getId())
                    .append("").toString());
        }
        
        // A nonzero nomenclature id takes priority and the description is then not sent. With no
        // nomenclature id, the description is used. A private problem with neither throws, while a
        // non-private one is sent with neither element.
        tempLong = tempProblem.getExternalNomenclatureId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "NomenclatureId",
                    true,
                    new StringBuffer().append(tempLong).append("").toString());
        } else {
            tempString = tempProblem.getDescription();
            if (tempString == null && tempProblem.getPrivate()) {
                throw new PelteRoException(
                        "Private problem with neither nomenclature id set nor problem discription set can not be submitted ");
            }
            if (tempString != null) {
                DOMHelper.setElementValue(problemElement, "ProblemDescription", true, tempString);
            }
        }
        
        tempCal = tempProblem.getResolveDate();
        if (tempCal != null && tempCal.toCernerString() != null) {
            DOMHelper.setElementValue(problemElement, "ActualResolutionDateTime", true, tempCal.toCernerString());
        }
        tempLong = tempProblem.getClassificationId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "Classification/Value",
                    false,
                    new StringBuffer().append(tempLong).append("").toString());
        }
        
        tempLong = tempProblem.getPersistenceStatusId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "Persistence/Value",
                    false,
                    new StringBuffer().append(tempLong).append("").toString());
        }
        
        tempLong = tempProblem.getConfirmationStatusId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "ConfirmationStatus/Value",
                    false,
                    new StringBuffer().append(tempLong).append("").toString());
        }
        
        tempLong = tempProblem.getLifeCycleStatusId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "LifeCycleStatus/Value",
                    false,
                    new StringBuffer().append(tempLong).append("").toString());
        }
        
        tempCal = tempProblem.getOnsetDate();
        if (tempCal != null && tempCal.toCernerString() != null) {
            DOMHelper.setElementValue(problemElement, "OnsetDateTime", true, tempCal.toCernerString());
        }
        
        tempLong = tempProblem.getRankingStatusId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "Ranking/Value",
                    false,
                    new StringBuffer().append(tempLong).append("").toString());
        }
        
        tempLong = tempProblem.getCertaintyStatusId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "Certainty/Value",
                    false,
                    new StringBuffer().append(tempLong).append("").toString());
        }
        
        tempLong = tempProblem.getCourseId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "Course/Value",
                    false,
                    new StringBuffer().append(tempLong).append("").toString());
        }
        
        tempLong = tempProblem.getCancelReasonId();
        if (tempLong != 0) {
            DOMHelper.setElementValue(problemElement,
                    "CancelReason/Value",
                    false,
                    new StringBuffer().append(tempLong).append("").toString());
        }
        
        // Relationships and comments are added last, inside the same Problem element.
        addProblemRelationship(problemElement, tempProblem, currentUser);
        addProblemComment(problemElement, tempProblem, currentUser);
    }
    
    
    private void addProblemRelationship(Element problemElement, Problem problem, User currentUser)
    throws PelteRoException {
        ProblemRelationshipList prRelList = problem.getProblemRelationshipList();
        // An empty relationship list adds no ProblemPrsnlRelations element at all. Once the list
        // has entries, the container is created even if every entry is skipped below.
        if (prRelList.isEmpty()) {
            return;
        }
        Element problemRelationship = DOMHelper
        .createElement(problemElement, "ProblemPrsnlRelations", false);
        
        Iterator tempRelListIterator = prRelList.iterator();
        ProblemRelationship tempRel = null;
        long tempLong = 0;
        while (tempRelListIterator.hasNext()) {
            tempRel = (ProblemRelationship) tempRelListIterator.next();
            // Relationships whose id cannot be read, or whose type id is negative, are not sent.
            try {
                tempLong = tempRel.getId();
            } catch (PelteRoException pe) {
                continue;
            }
            
            if (tempRel.getTypeId() < 0) {
                continue;
            }
            Element relationshipElement = DOMHelper.createElement(problemRelationship,
                    "ProblemPrsnlRelation",
                    true);
            // Each sent relationship names the current user as its personnel member, together with
            // the relationship's type id.
            DOMHelper.setElementValue(relationshipElement, "ProblemRelationPrsnlId", true, new StringBuffer()
                    .append(currentUser.getId()).append("").toString());
            DOMHelper.setElementValue(relationshipElement,
                    "ProblemRelation/Value",
                    true,
                    new StringBuffer().append(tempRel.getTypeId()).append("").toString());
        }
        
    }
    
    private void addProblemComment(Element problemElement, Problem problem, User currentUser) throws PelteRoException {
        CommentList commentList = problem.getCommentList();
        // With no comments, no ProblemComments element is written.
        if (commentList.isEmpty()) {
            return;
        }
        // Every comment is sent with the current user's id as its author, whoever wrote it.
        String userId = String.valueOf(currentUser.getId());
        Element problemComments = DOMHelper.createElement(problemElement, "ProblemComments", false);
        for (Iterator iter = commentList.iterator(); iter.hasNext();) {
            Comment comment = (Comment) iter.next();
            Element elem = DOMHelper.createElement(problemComments, "ProblemComment", true);
            String commentText = comment.getText();
            addProblemComment(elem, commentText, userId);
        }
        
    }
    
    /**
     * Writes one comment's text and author id; it is protected so subclasses can change the
     * comment layout.
     */
    protected void addProblemComment(Element elem, String commentText, String userId) throws PelteRoException {
        DOMHelper.setElementValue(elem, "Comment", false, commentText);
        DOMHelper.setElementValue(elem, "CommentPrsnlId", false, userId);
    }
    static Class problemListClass;
    
    /**
     * A missing class becomes a NoClassDefFoundError, which callers such as the constructor need
     * not declare.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
